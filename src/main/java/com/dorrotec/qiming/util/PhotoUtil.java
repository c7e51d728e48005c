/*
 * Decodes an image file into a bitmap that fits the given bounds, and writes bitmaps to numbered
 * JPEG files in the cache directory of the AppApplication instance.
 */
package com.dorrotec.qiming.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrotec.qiming.AppApplication;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoUtil {
	/** 解码图片，按比例缩小到不超过maxWidth*maxHeight */
	public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the width and height, without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while half the current size still reaches a bound: 4000x3000 with
		// 1000x1000 stops at 4, which gives 1000x750.
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Exact scaling after sampling: in the example, scale = min(1, 1000/1000, 1000/750) = 1,
		// so no rescale happens.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f)
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
		return bitmap;
	}

	/** 把图片存为缓存目录中的JPEG文件 */
	public static File createFileFromBitmap(Bitmap bitmap) {
		// The name uses the current time in milliseconds, so two calls in the same millisecond
		// write to the same file.
		File file = new File(AppApplication.getInstance().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			TagUtil.TagError(e.toString());
		}
		return file;
	}
}
