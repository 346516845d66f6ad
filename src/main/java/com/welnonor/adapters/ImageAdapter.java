/*
 * Feeds a looping banner. Each of the near-endless positions is mapped to a BannerImgModel, whose
 * image is loaded from the base image URL plus its path. A tap opens MyWebView with that banner's
 * link.
 */
package com.welnonor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnonor.basehttp.HttpUrl;
import com.welnonor.imageloaders.AnimateFirstDisplayListener;
import com.welnonor.main.MyWebView;
import com.welnonor.main.R;
import com.welnonor.model.BannerImgModel;
import com.welnonor.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The empty default is replaced by the constructor argument; getCount calls isEmpty on it, so
	 * a null argument throws there.
	 */
	List<BannerImgModel> list = new ArrayList<BannerImgModel>();
	private Context mContext;

	public ImageAdapter(Context context,List<BannerImgModel> data) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list= data;
	}

	@Override
	public int getCount() {
		
		// A near-endless count lets the banner keep scrolling forward; real items repeat by
		// position modulo list size. With no banners there is nothing to show.
		return list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position instead of the model, so callers must map it to a banner
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The view is inflated with a null parent, so layout params from the XML root are not
			// applied.
			convertView = mInflater.inflate(R.layout.home_activity_flow_view_item, null);
			
		}
		// Example: with 5 banners, position 12 shows item 2.
		int index = (position % list.size());
		final BannerImgModel item = list.get(index);
		ImageView img = (ImageView) convertView.findViewById(R.id.imgView);
		ImageLoader.getInstance().displayImage(
				HttpUrl.BaseHttpImageUrl() + item.getImageUrl(),
				img,
				Constants.getDisplayImageOptions(mContext, R.drawable.img_default),
				new AnimateFirstDisplayListener());
		// The listener is replaced on each bind, so a recycled view opens the link of the banner
		// it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent startMyWebView = new Intent(mContext, MyWebView.class);
				startMyWebView.putExtra("link", item.getLink());
				mContext.startActivity(startMyWebView);
			}
		});
		return convertView;
	}

}
