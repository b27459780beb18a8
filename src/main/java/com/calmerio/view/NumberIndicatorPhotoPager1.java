/*
 * A FrameLayout that shows a looping image banner with a circle page indicator. init inflates the
 * banner layout, finds the infinite pager and the indicator, and gives the pager a zoom-out page
 * transform. setUrls copies the entries into a list kept by this view, installs a fresh adapter,
 * starts five-second auto-scroll and binds the indicator to the pager. The adapter builds one
 * ImageView per entry and loads its picture through the application's async image loader. Each
 * ImageView is tagged with its entry, and a click on it opens a web page screen through an
 * implicit intent action.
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
import com.calmerio.bean.OperAdListBean1;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.infiniteviewpager.InfinitePagerAdapter;
import com.calmerio.view.infiniteviewpager.InfiniteViewPager;
import com.calmerio.view.infiniteviewpager.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NumberIndicatorPhotoPager1 extends FrameLayout implements View.OnClickListener{

    private View mContent;
    private InfiniteViewPager vp_banner;
    private CirclePageIndicator ll_point;
    /**
     * The adapter reads straight from this list. setUrls clears and refills it in place, so the
     * same instance stays in use for the life of the view.
     */
    private List<OperAdListBean1.OperAdList1> picUrls = new ArrayList<OperAdListBean1.OperAdList1>();
    /**
     * Called from the adapter each time it builds a page view, not when a page becomes selected.
     */
    private NumberIndicatorPhotoPagerOnPageChangeListener onPageChangeListener;
    /**item点击回调
     */
    private BannerItemClick mBannerItemClick;

    public NumberIndicatorPhotoPager1(Context context) {
        this(context, null, 0);
    }

    private final Context mContext;
    public NumberIndicatorPhotoPager1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(attrs, 0);
    }

    public NumberIndicatorPhotoPager1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init(attrs, defStyle);
    }

    /**
     * Runs from every constructor that takes attributes, so the pager and indicator exist before
     * any public method is called. The true argument makes the pager draw pages in reverse order
     * while the transformer runs.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Inflate the contents of this view
        mContent = View.inflate(getContext(), R.layout.layout_banner, null);
        addView(mContent);
        vp_banner = (InfiniteViewPager)mContent.findViewById(R.id.cpi_point_banner);
        vp_banner.setPageTransformer(true, new ZoomOutPageTransformer());
        vp_banner.setOnClickListener(this);
        ll_point = (CirclePageIndicator) mContent.findViewById(R.id.cpi_point);
    }

    /**
     * A null or empty list returns at once, leaving the current pages and auto-scroll as they
     * were. Every non-empty call replaces the adapter, restarts auto-scroll at 5000 ms and binds
     * the indicator last, once the new adapter is in place.
     */
    public void setUrls(List<OperAdListBean1.OperAdList1> urls) {
        if (urls == null || urls.size() == 0)
            return;
        this.picUrls.clear();
        this.picUrls.addAll(urls);

        vp_banner.setAdapter(new BannerViewpagerAdapter());
        vp_banner.setAutoScrollTime(5000);
        vp_banner.startAutoScroll();
        ll_point.setViewPager(vp_banner);
    }

    /**
     * stop and start only pause and resume auto-scroll. They do not change the adapter or the
     * list.
     */
    public void stop(){
        vp_banner.stopAutoScroll();
    }

    public void start(){
        vp_banner.startAutoScroll();
    }

    public void setNumberIndicatorPhotoPagerOnPageChangeListener(NumberIndicatorPhotoPagerOnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * Returns at once with the placeholder background set. The picture arrives later in the
     * callback, and a null bitmap keeps the placeholder.
     */
    private ImageView getImageView(String imgUrl) {
        final ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(R.drawable.cd_bg);
        GsbApplication.getGsbApplication().getImageLoader().downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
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
    public void onClick(View view) {

    }

    public interface NumberIndicatorPhotoPagerOnPageChangeListener{
        public void onPageChange();
    }

    /**
     * The item count is the size of picUrls, so it follows any later setUrls refill.
     */
    class BannerViewpagerAdapter extends InfinitePagerAdapter
    {

        @Override
        public int getItemCount()
        {
            return picUrls.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            // A recycled convertView is reused, so the tag, background, download callback and
            // click listener are all set again here for the new position.
            final ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
            // The click listener below reads the entry back from this tag, not from the position.
            imageView.setTag(picUrls.get(position));
            imageView.setBackgroundResource(R.drawable.cd_bg);
            GsbApplication.getGsbApplication().getImageLoader().downloadImage(picUrls.get(position).imgUrl, true, new AsyncImageLoader.ImageCallback() {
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
            // Starts the web screen only when the tag is non-null and destUrl is not the empty
            // string. It passes the title as "type", destUrl as "url" and a true "addId" flag.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    OperAdListBean.OperAdList operAdList = (OperAdListBean.OperAdList) view.getTag();
                    if (operAdList != null && !"".equals(operAdList.destUrl)) {
                        Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                        intent.putExtra("type", operAdList.title);
                        intent.putExtra("url", operAdList.destUrl);
                        intent.putExtra("addId",true);
                        mContext.startActivity(intent);
                    }
                }
            });

            // Fires on every page build, so a looping pager can call it many times for the same
            // entry.
            if(onPageChangeListener != null){
                onPageChangeListener.onPageChange();
            }
            return imageView;
        }
    }

    /**
     * item点击回调
     */
    public interface BannerItemClick{
        public void onBannerItemClick(int position);
    }

    public void setOnBannerItemClick(BannerItemClick mBannerItemClick) {
        this.mBannerItemClick = mBannerItemClick;
    }

    /**
     * Shrinks and fades pages as they move away from the centre. Position 0 is the centred page
     * and ±1 is one full page to either side.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            Log.e("TAG", view + " , " + position);
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example on a 600×1000 page at position 0.5: scaleFactor is max(0.85, 0.5) =
                // 0.85, vertMargin is 1000·0.15/2 = 75 and horzMargin is 600·0.15/2 = 45.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Pulls the shrunk page back toward the centre. At position 0.5 the else
                    // branch gives −45 + 37.5 = −7.5.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Maps scale 0.85..1 onto alpha 0.5..1. At position 0.1 the scale is 0.9, so alpha
                // is 0.5 + (0.05/0.15)·0.5 ≈ 0.667.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Pages at or left of centre are shown unchanged. A page coming in from the right fades,
     * shrinks and is shifted back so it appears to rise from beneath.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                view.setAlpha(1 - position);
                // Cancels the pager's own slide, so the page stays in place. At position 0.5 on a
                // 600 px page it shifts −300, with alpha 0.5 and scale 0.75 + 0.25·0.5 = 0.875.
                view.setTranslationX(pageWidth * -position);
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                view.setAlpha(0);
            }
        }
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView description;
        Button downloadButton;
        public int position;

        public ViewHolder(View view) {
        }
    }

}
