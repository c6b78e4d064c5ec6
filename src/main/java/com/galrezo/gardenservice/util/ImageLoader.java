/*
 * Shows network images in ImageViews through a memory LruCache, then a file cache under images in
 * the context's cache directory, then an HTTP download on a five-thread pool. The static
 * imageViews map records the latest url asked for each view, and a result is applied on the main
 * thread only if it still matches, so reused list rows don't show a stale picture. The cache, pool
 * and map are shared by all instances.
 */
package com.galrezo.gardenservice.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 异步加载网络图片：内存缓存 → 文件缓存（应用缓存目录）→ 下载。
 * 图片在后台线程取得，回到主线程时仅当该 ImageView 仍等待同一地址才设置；地址为空或加载失败时 ImageView 不变。
 */
public class ImageLoader {

	/**
	 * The budget in bytes is one eighth of the heap limit: with a 64 MB maxMemory about 8 MB of
	 * bitmaps stay cached before the least recently used are dropped.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times rows, so the cache counts memory, not entries.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Weak keys let a discarded ImageView be collected without being removed here.
	 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private File cacheDir;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/**
	 * @param flag 各调用处均为 false，未使用
	 */
	public void DisplayImage(String url, ImageView imageView, boolean flag) {
		display(url, imageView);
	}

	/**
	 * 同 DisplayImage，图片按自身比例撑满 ImageView 的宽度（index 未使用）
	 */
	public void DisplayImageInSize(String url, ImageView imageView, boolean flag, int index) {
		// Lets the view resize itself to the bitmap's aspect ratio.
		imageView.setAdjustViewBounds(true);
		display(url, imageView);
	}

	private void display(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			// Clears the pending url so a load already running for this view won't overwrite it;
			// the current image stays.
			imageViews.remove(imageView);
			return;
		}
		// Recorded before the cache check, so any earlier load still running for this view no
		// longer matches and is dropped.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(url);
				// On failure nothing is posted and the view keeps its image.
				if (bmp == null) {
					return;
				}
				// Cached even if the view has moved on, so the next request for this url hits
				// memory.
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been given another url meanwhile, as with a scrolled
						// list row; only the latest request sets the image.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		// Named by String.hashCode, which is fixed for a given string, so the same url finds its
		// file on later runs.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// Written under a per-thread temporary name and renamed when complete, so the
				// final name never holds a half-written file.
				File part = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".part");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
				part.renameTo(file);
			} catch (Exception e) {
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// Returns null if the file can't be decoded; a file already cached is used without
		// contacting the server.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
