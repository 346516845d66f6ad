/*
 * Drives SeachActivity. search types a keyword and taps the search button, and products reads the
 * live list behind the header and footer wrapper. The test checks the blank-input toast from both
 * the button and the keyboard action, paging a 23-match search, the no-data view for a keyword
 * with no match, and that a new activity lists the saved keywords, newest first, where tapping one
 * runs that search again.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonor.adapters.ProductAdapter;
import com.welnonor.listviews.VListView;
import com.welnonor.main.R;
import com.welnonor.main.SeachActivity;
import com.welnonor.model.ProductModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Search by keyword, its pages, the no-data view and the saved hot keywords. */
public class SearchJobTest extends AppTestBase {

	private static List<ProductModel> products(SeachActivity a) {
		VListView list = a.findViewById(R.id.vlistview);
		return ((ProductAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).list;
	}

	private static void search(SeachActivity a, String keyword) {
		((EditText) a.findViewById(R.id.TextSearch)).setText(keyword);
		click(a, R.id.btnSearch);
	}

	@Test
	public void searchPagesNoDataAndHotKeywords() {
		storeShop("1", "1", "西溪花园");
		SeachActivity a = Robolectric.setupActivity(SeachActivity.class);
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.hotsearch_item_layout)).getChildCount());
		// A lone space gets the same toast as empty input.
		search(a, " ");
		assertEquals("输入不能为空", lastToast());
		EditText input = a.findViewById(R.id.TextSearch);
		input.setText("");
		// The keyboard's search action must run the same empty-input check as the button.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("输入不能为空", lastToast());

		search(a, "牛奶"); // 23 products of shop 1
		List<ProductModel> shown = products(a);
		// Pages hold 20, so the first load shows 20 of the 23 matches.
		waitFor(() -> shown.size() == 20);
		// The hot-keyword panel is hidden once results show.
		assertEquals(View.GONE, a.findViewById(R.id.hotseach_layout).getVisibility());
		for (ProductModel p : shown) {
			assertTrue(p.getName().contains("牛奶"));
		}
		VListView list = a.findViewById(R.id.vlistview);
		footer(list).performClick();
		waitFor(() -> shown.size() == 23);
		footer(list).performClick();
		waitFor(() -> "没有更多数据".equals(lastToast()));
		pullDown(list);
		waitFor(() -> shown.size() == 20);

		search(a, "榴莲");
		waitFor(() -> a.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// The no-data text includes the keyword that found nothing.
		assertTrue(((TextView) a.findViewById(R.id.nodata_textView)).getText().toString().contains("榴莲"));

		SeachActivity again = Robolectric.setupActivity(SeachActivity.class);
		LinearLayout row = (LinearLayout) ((LinearLayout) again.findViewById(R.id.hotsearch_item_layout)).getChildAt(0);
		// Both keywords were saved, in a single row with the most recent first.
		assertEquals(2, row.getChildCount());
		assertEquals("榴莲", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("牛奶", ((TextView) row.getChildAt(1)).getText().toString());
		// Tapping a saved keyword searches for it, which fills a first page of 20 again.
		row.getChildAt(1).performClick();
		List<ProductModel> found = products(again);
		waitFor(() -> found.size() == 20);
	}
}
