/*
 * Loads a bitmap by URL in three tiers. First a soft-reference memory map is checked on the
 * calling thread. Then, on a five-thread pool, an optional file cache is tried, and finally an
 * HTTP download. Every path, hit or miss, reports through the callback posted to the main looper,
 * and a memory hit is also returned directly. imageCache is shared between the caller and the pool
 * threads, so every access synchronizes on it.
 */
package com.calmerio.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载器：图片在线程池中下载，结果在主线程回调（失败时为 null）。可缓存到内存，
 * setCache2File(true) 时同时写入缓存目录下的文件。
 */
public class AsyncImageLoader {

	/**
	 * The GC may clear a SoftReference under memory pressure; a cleared entry reads as a miss and
	 * is loaded again, and keys are never removed.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * At most five loads run at once; further ones wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * Bound to the main looper so callbacks can touch views whatever thread called downloadImage.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Context context;

	private boolean cache2File = false;

	private String cachedDir;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * 是否缓存图片到文件
	 */
	public void setCache2File(boolean flag) {
		cache2File = flag;
	}

	/**
	 * 文件缓存目录
	 */
	public void setCachedDir(String dir) {
		this.cachedDir = dir;
	}

	/**
	 * 下载图片
	 * 
	 * @param url 图片地址
	 * @param cache2Memory 是否缓存到内存
	 * @param callback 主线程回调
	 * @return 内存中已有的图片，没有时为 null
	 */
	public Bitmap downloadImage(final String url, final boolean cache2Memory,
			final ImageCallback callback) {
		Bitmap cached = getFromMemory(url);
		if (cached != null) {
			// On a hit the callback still fires, later on the main thread, in addition to the
			// direct return.
			postResult(callback, cached, url);
			return cached;
		}
		executorService.submit(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = getCacheFile(url);
					// The file is tried only when cache2File is on; a file that fails to decode
					// yields null and falls through to a download.
					if (cache2File && file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					}
					if (bitmap == null) {
						byte[] data = download(url);
						// decodeByteArray gives null for data that is not an image; then nothing
						// is cached and the callback gets null.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						// The raw downloaded bytes are written, not a re-encoded bitmap.
						if (bitmap != null && cache2File) {
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
						}
					}
					if (bitmap != null && cache2Memory) {
						synchronized (imageCache) {
							imageCache.put(url, new SoftReference<Bitmap>(bitmap));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try, so the callback fires exactly once per load, with null after
				// any error.
				postResult(callback, bitmap, url);
			}
		});
		return null;
	}

	private Bitmap getFromMemory(String url) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	private void postResult(final ImageCallback callback, final Bitmap bitmap,
			final String url) {
		handler.post(new Runnable() {
			public void run() {
				callback.onImageLoaded(bitmap, url);
			}
		});
	}

	private File getCacheFile(String url) {
		String dir = cachedDir != null ? cachedDir : context.getCacheDir()
				.getAbsolutePath();
		// The name depends only on url.hashCode() in hex: a hash of 255 gives "img_ff", and
		// negative hashes give eight two's-complement digits.
		return new File(dir, "img_" + Integer.toHexString(url.hashCode()));
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		// Connect and read each time out after 10 seconds; the timeout exception reaches the
		// loader's catch.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// In finally, so the connection is released on success and on failure alike.
			conn.disconnect();
		}
	}

	/**
	 * 图片加载回调
	 */
	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
