/*
 * Builds rows for HotReplyBean entries, each showing a time, three counters, a question, an answer
 * and an avatar. setData swaps in the bean and redraws, and until then getCount is zero. getView
 * caches child views in a ViewHolder tag, fills the text, and passes the avatar URL to the shared
 * Universal Image Loader with the options given at construction. A static record of URIs that have
 * loaded makes an image fade in only on its first display, across all instances.
 * clearAnimateFirstDisplayListener empties that record so the fade runs again.
 */
package com.calmerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.bean.HotReplyBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SlideHotAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	private HotReplyBean mDatas;

	/**
	 * Set once in the constructor and passed to every displayImage call.
	 */
	private DisplayImageOptions mOptions;

	/**
	 * Each adapter has its own listener, but the record of shown URIs is static and shared by all
	 * of them.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public SlideHotAdapter(Context context, DisplayImageOptions options,
			HotReplyBean data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mOptions = options;
	}

	/**
	 * A null argument is ignored and the previous bean is kept.
	 */
	public void setData(HotReplyBean datas) {
		if (datas != null) {
			mDatas = datas;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (mDatas != null && mDatas.lists != null) {
			return mDatas.lists.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mDatas != null && mDatas.lists != null) {
			return mDatas.lists.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_slide_tab_hot, null);
			holder = new ViewHolder();
			holder.im_head = (ImageView) convertView
					.findViewById(R.id.hot_head);
			holder.tv_hot_head_text = (TextView) convertView
					.findViewById(R.id.hot_head_text);
			holder.tv_follows = (TextView) convertView
					.findViewById(R.id.hot_follows);
			holder.tv_favorites = (TextView) convertView
					.findViewById(R.id.hot_favorites);
			holder.tv_browsers = (TextView) convertView
					.findViewById(R.id.hot_browsers);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.hot_content_title);
			holder.tv_msg = (TextView) convertView
					.findViewById(R.id.hot_content_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mDatas != null) {
			HotReplyBean.KeyList item = mDatas.lists.get(position);
			// The default head drawable is set before the load starts, so a recycled row does not
			// show the previous avatar while the new one is fetched.
			if (item.face == null || item.face.equals(""))
				holder.im_head.setImageResource(R.drawable.ic_hot_head_default);
			else {
				holder.im_head.setImageResource(R.drawable.ic_hot_head_default);
			}
			holder.tv_hot_head_text.setText(item.rec_time);
			holder.tv_follows.setText(item.comment);
			holder.tv_favorites.setText(item.collection);
			holder.tv_browsers.setText(item.views);
			holder.tv_title.setText(item.question);
			holder.tv_msg.setText(item.answer);
			// Loads item.face asynchronously into im_head using mOptions, and animateFirstListener
			// is called when loading completes.
			ImageLoader.getInstance().displayImage(item.face, holder.im_head,
					mOptions, animateFirstListener);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView im_head;
		TextView tv_hot_head_text;
		TextView tv_follows;
		TextView tv_favorites;
		TextView tv_browsers;
		TextView tv_title;
		TextView tv_msg;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Synchronized because the list is static and every listener instance reads and writes it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A load without a bitmap leaves the record unchanged, so a later successful load of
			// that URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of a URI fades in over 500 ms and records the URI.
				// Scrolling back to that row loads the same URI, finds it recorded, and shows it
				// without a fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Clears the shared record for every instance, not just this adapter.
	 */
	public void clearAnimateFirstDisplayListener() {
		AnimateFirstDisplayListener.displayedImages.clear();
	}
}
