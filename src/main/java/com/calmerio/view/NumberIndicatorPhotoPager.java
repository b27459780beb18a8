/*
 * Shows a looping banner of ad images with a dot indicator, built from an inflated layout that
 * holds an InfiniteViewPager and a CirclePageIndicator. setUrls copies the ad list, installs a
 * fresh adapter, starts auto-scroll and binds the indicator; stop and start later pause and resume
 * the auto-scroll. The adapter loads each page's image asynchronously through the application's
 * image loader and opens a web screen for the ad when a page is tapped. Pages change with a
 * zoom-out animation that shrinks and fades the neighbouring pages.
 */
package com.calmerio.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.OperAdListBean;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.infiniteviewpager.InfinitePagerAdapter;
import com.calmerio.view.infiniteviewpager.InfiniteViewPager;
import com.calmerio.view.infiniteviewpager.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NumberIndicatorPhotoPager extends FrameLayout implements View.OnClickListener {

	private InfiniteViewPager vp_banner;
	// 人气推荐viewpager指示点
	private CirclePageIndicator ll_point;
	// liwulogo地址，img_url和dest_url
	private List<OperAdListBean.OperAdList> picUrls = new ArrayList<OperAdListBean.OperAdList>();
	private final Context mContext;
	/**
	 * Told each time the adapter builds a page view, so a parent can redraw.
	 */
	private NumberIndicatorPhotoPagerOnPageChangeListener onPageChangeListener;
	private BannerItemClick mBannerItemClick;
	private View mContent;

	public NumberIndicatorPhotoPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs, defStyle);
	}

	public NumberIndicatorPhotoPager(Context context) {
		this(context, null, 0);
	}

	public NumberIndicatorPhotoPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs, 0);
	}

	/**
	 * Initialize the control. This code is in a separate method so that it can
	 * be called from the constructors.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		// Inflated without a parent and then added as this frame's child.
		mContent = View.inflate(getContext(), R.layout.layout_banner, null);
		this.addView(mContent);
		vp_banner = (InfiniteViewPager) mContent.findViewById(R.id.cpi_point_banner);// 推荐图片显示
		// Passing true reverses the drawing order, so pages to the right are drawn beneath those
		// to their left while they shrink.
		vp_banner.setPageTransformer(true, new ZoomOutPageTransformer());
		vp_banner.setOnClickListener(this);
		ll_point = (CirclePageIndicator) mContent.findViewById(R.id.cpi_point);// 推荐图片点
	}

	public void setUrls(List<OperAdListBean.OperAdList> urls) {
		// A null or empty list is ignored and leaves whatever the banner already shows. Otherwise
		// the entries are copied in, so later changes to the caller's list do not reach the
		// adapter.
		if (urls != null && urls.size() != 0) {
			picUrls.clear();
			picUrls.addAll(urls);
			// A new adapter on each call rebuilds the pages from the copied list.
			vp_banner.setAdapter(new BannerViewpagerAdapter());
			vp_banner.setAutoScrollTime(5000);
			vp_banner.startAutoScroll();
			ll_point.setViewPager(vp_banner);
		}
	}
	
	public void stop() {
		vp_banner.stopAutoScroll();
	}
	
	public void start() {
		vp_banner.startAutoScroll();
	}

	public static interface NumberIndicatorPhotoPagerOnPageChangeListener {
		public void onPageChange();
	}
	
	public void setNumberIndicatorPhotoPagerOnPageChangeListener(NumberIndicatorPhotoPagerOnPageChangeListener listener) {
		onPageChangeListener = listener;
	}
	
	private ImageView getImageView(String imgUrl){
		final ImageView imageView = new ImageView(mContext);
		imageView.setBackgroundResource(R.drawable.cd_bg);
		// 图片加载
		GsbApplication.getGsbApplication().getImageLoader().downloadImage(imgUrl,
				true, new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);

						} else {
							imageView.setBackgroundResource(R.drawable.cd_bg);
						}
					}
				});
		return imageView;
	}
	
	@Override
	public void onClick(View v) {

	}
	
	/** 推荐图片Adapter */
	class BannerViewpagerAdapter extends InfinitePagerAdapter {
		@Override
		public int getItemCount() {
			return picUrls.size();
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup container) {
			ImageView imageView = null;
			// Reuses a recycled page view when one is given; otherwise it makes a new ImageView.
			if(convertView == null){
				imageView =  new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}
			final ImageView image = imageView;
			// The ad bean rides on the tag so the click handler below reads the bean of the page
			// that was tapped. The placeholder background shows until the download returns.
			image.setTag(picUrls.get(position));
			image.setBackgroundResource(R.drawable.cd_bg);
			// 图片加载
			GsbApplication.getGsbApplication()
					.getImageLoader()
					.downloadImage(
							picUrls.get(position).imgUrl,
							true,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void onImageLoaded(Bitmap bitmap,
										String imageUrl) {
									// A failed load gives a null bitmap, and the placeholder
									// background is set again.
									image.setScaleType(ImageView.ScaleType.FIT_XY);
									if (bitmap != null) {
										image.setImageBitmap(bitmap);
									} else {
										image.setBackgroundResource(R.drawable.cd_bg);
									}
								}

							});
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OperAdListBean.OperAdList adList = (OperAdListBean.OperAdList) v.getTag();
					// An empty destination skips navigation. Otherwise the web screen is started
					// by its action string, with the title, the URL and a true addId flag.
					if(adList!=null && !"".equals(adList.destUrl)){
						Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
						intent.putExtra("type",adList.title);
						intent.putExtra("url",adList.destUrl);
						intent.putExtra("addId",true);
						mContext.startActivity(intent);
					
					}
				}
			});
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageChange(); // 通知需要重绘页面
			}
			return image;
		}
	}

	public interface BannerItemClick {
		public void onBannerItemClick(int pos);
	}

	public void setOnBannerItemClick(BannerItemClick bannerItemClick) {
		mBannerItemClick = bannerItemClick;
	}

	private static class ViewHolder {
		public int position;
		ImageView image;
		TextView name;
		TextView description;
		Button downloadButton;

		public ViewHolder(View view) {
		}
	}

	/**
	 * 定义滑动动画效果
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		/**
		 * Smallest scale and alpha a neighbouring page reaches. Both are hit once a page is 0.15
		 * of a width or more from the centre.
		 */
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		/**
		 * position is the page's offset from the centre in page widths: 0 is centred, and -1 and 1
		 * are one full page to the left or right.
		 */
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			// Logs each page on every scroll frame.
			Log.e("TAG", view + " , " + position + "");

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// With a 400 by 200 page at position 0.1, the scale is max(0.85, 0.9) = 0.9. That
				// makes horzMargin 20 and vertMargin 10, and the page shifts by -20 + 5 = -15
				// toward the centre.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				// The alpha below maps the scale range 0.85 to 1 onto 0.5 to 1. A scale of 0.9
				// gives 0.5 + (0.05 / 0.15) * 0.5, about 0.67.
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}
	
	/**
	 * Leaves pages moving off to the left unchanged. The page coming from the right stays in place
	 * behind them, growing from 0.75 scale and fading in as it nears the centre.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
	    private static final float MIN_SCALE = 0.75f;

	    public void transformPage(View view, float position) {
	        int pageWidth = view.getWidth();

	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);

	        } else if (position <= 0) { // [-1,0]
	            // Use the default slide transition when moving to the left page
	            view.setAlpha(1);
	            view.setTranslationX(0);
	            view.setScaleX(1);
	            view.setScaleY(1);

	        } else if (position <= 1) { // (0,1]
	            // Fade the page out.
	            view.setAlpha(1 - position);

	            // Counteract the default slide transition
	            view.setTranslationX(pageWidth * -position);

	            // Scale the page down (between MIN_SCALE and 1)
	            float scaleFactor = MIN_SCALE
	                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
	            // At position 0.4 on a 400-wide page, alpha is 0.6, a translation of -160 cancels
	            // the slide, and the scale is 0.75 + 0.25 * 0.6 = 0.9. At position 1 the scale
	            // bottoms out at 0.75.
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setAlpha(0);
	        }
	    }
	}
}
