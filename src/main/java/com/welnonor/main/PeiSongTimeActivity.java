/*
 * Builds a list of half-hour delivery slots from the opening and closing times kept in shared
 * preferences, and returns the slot the user taps. init wires the list and its click handler, then
 * getData fills the shared list and marks the slot whose index came in the "position" extra. A tap
 * clears every selected flag, marks the tapped row and finishes with result code 102, carrying the
 * row's name, trueTime and index.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnonor.adapters.PeiSongTimeAdapter;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.model.PeiSongTimeModel;
import com.welnonor.utils.SharedPreferencesUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeiSongTimeActivity extends BaseActivity implements View.OnClickListener {
	ListView vlistview;
	PeiSongTimeAdapter peiSongTimeAdapter;
	List<PeiSongTimeModel> list = new ArrayList<PeiSongTimeModel>();
	/**
	 * Index of the slot to preselect, read from the launching intent; with no extra it is 0, so
	 * the first slot gets marked.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_peisongtime);
		init();
	}

	private void init() {
		hideFooter();
		setTitleStr("配送时间");
		getLeftBtn().setOnClickListener(this);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		vlistview = (ListView) findViewById(R.id.vlistview);
		peiSongTimeAdapter = new PeiSongTimeAdapter(PeiSongTimeActivity.this,
				list);
		vlistview.setAdapter(peiSongTimeAdapter);
		vlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setSelected(0);
				}
				// Here position is the tapped row's index, not the field; it is sent back so the
				// caller can reopen this screen with the same slot marked.
				list.get(position).setSelected(1);
				peiSongTimeAdapter.notifyDataSetChanged();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("name", list.get(position).getName());
				returnIntent.putExtra("trueTime",
						list.get(position).getTrueTime());
				returnIntent.putExtra("position", position);
				setResult(102, returnIntent);
				finish();
			}
		});
		getData();
	}

	private void getData() {
		String openTime = SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.openTime, "");
		String closeTime = SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.closeTime, "");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat df1 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long startTime = 0;
		long endTime = 0;
		Date date = new Date();
		try {
			// Today's date plus the stored HH:mm and ":00" gives an absolute time, e.g. "09:00"
			// becomes today 09:00:00. If either parse fails, endTime stays 0, so neither loop
			// below adds a slot and the list stays empty.
			startTime = sdf.parse(df.format(date) + " " + openTime + ":00")
					.getTime();
			endTime = sdf.parse(df.format(date) + " " + closeTime + ":00")
					.getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		long i;
		if (date.getTime() > startTime) {// 当前时间超过营业开始时间，'今日'从当前时间开始
			i = date.getTime();
		} else {// 当前时间未超过营业开始时间，'今日'从营业开始时间开始
			i = startTime;
		}

		// Steps in 30-minute (1,800,000 ms) slots until closing; e.g. open 09:00, close 21:00, now
		// 14:10 gives 14:10-14:40 through 20:40-21:10, and no today slots once closing has passed.
		for (; i < endTime; i = i + 1000 * 60 * 30) {
			PeiSongTimeModel model = new PeiSongTimeModel();
			if (list.isEmpty()) {
				model.setName("26分钟内送达");
				model.setTrueTime(sdf.format(date));
				model.setSelected(0);
			}
			Date dttemp = new Date(i);
			model.setName("今日\t" + df1.format(dttemp) + "-"
					+ df1.format(i + 1000 * 60 * 30));
			model.setTrueTime(sdf.format(dttemp));
			model.setSelected(0);
			list.add(model);
		}
		// Tomorrow covers the full opening hours, using the same bounds shifted by 24 hours, so
		// 09:00 to 21:00 yields 24 slots from 09:00-09:30 to 20:30-21:00.
		for (i = startTime + 24 * 60 * 60 * 1000; i < 24 * 60 * 60 * 1000
				+ endTime; i = i + 1000 * 60 * 30) {
			PeiSongTimeModel model = new PeiSongTimeModel();
			Date dttemp = new Date(i);
			model.setName("明日\t" + df1.format(dttemp) + "-"
					+ df1.format(i + 1000 * 60 * 30));
			model.setTrueTime(sdf.format(dttemp));
			model.setSelected(0);
			list.add(model);
		}
		// Marks the slot passed in by the caller as selected, when the list still has it.
		if (position < list.size()) {
			list.get(position).setSelected(1);
		}
		peiSongTimeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
