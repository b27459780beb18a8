/*
 * Builds Universal Image Loader options for avatars: the head_round drawable while loading, for an
 * empty URI and on failure, caching in memory and on disk, and corners rounded by the given pixel
 * radius.
 */
package com.calmerio.util;

import com.calmerio.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderUtils {

	/**
	 * 圆形头像的显示参数
	 * 
	 * @param radius 圆角半径（像素）
	 */
	public DisplayImageOptions headerOption(int radius) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_round)
				.showImageForEmptyUri(R.drawable.head_round)
				.showImageOnFail(R.drawable.head_round)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}
}
