/*
 * Keeps the repair-photo selection in static lists shared across the process and decodes a chosen
 * file at reduced size. revitionImageSize reads the file twice: once for its dimensions, once for
 * pixels at the computed sample size.
 */
package com.galrezo.gardenservice.photo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 报修所选图片的共享状态：selectedPaths 为所选文件路径，bmp 为已解码的缩略图（与 selectedPaths
 * 下标对应），decodedCount 为 selectedPaths 中已解码的条数。
 */
public class Bimp {

	public static int decodedCount = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> selectedPaths = new ArrayList<String>();

	/**
	 * 按边长不超过 1000 像素缩小解码
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the image size into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int scale = 1;
		// Doubles the sample size until both sides fit: a 3000×2000 image gives 1500×1000 at 2,
		// still over, then 750×500 at 4, so scale is 4.
		while ((options.outWidth / scale) > 1000 || (options.outHeight / scale) > 1000) {
			scale *= 2;
		}
		options.inSampleSize = scale;
		// A new stream is opened for the real decode because the first one has been read and
		// closed.
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
