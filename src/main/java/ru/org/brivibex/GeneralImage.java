package ru.org.brivibex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Bitmap helpers for person photos.
 */
public class GeneralImage {

	/**
	 * Reads an image file and fits it into w by h keeping its proportions. The file is decoded
	 * with sample size k or, for a large picture, a higher power of two that still covers w by h.
	 * Returns null when the file can't be read as an image.
	 */
	public static Bitmap getResizedBitmap(String path, int w, int h, int k) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = k;
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample = sample * 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		return getResizedBmp(bm, w, h);
	}

	/** Scales to exactly w by h. */
	public static Bitmap getResizedBitmap(Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	/** Scales to fit into w by h keeping the proportions, e.g. 160x120 into 256x256 gives 256x192. */
	public static Bitmap getResizedBmp(Bitmap bm, int w, int h) {
		float scale = Math.min((float) w / bm.getWidth(), (float) h / bm.getHeight());
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
				Math.max(1, Math.round(bm.getHeight() * scale)), true);
	}

	public static Bitmap rotateBitmap(Bitmap bm, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * File path of a picked image: a file Uri gives its path, a content Uri the media store's DATA
	 * column. null when neither is known.
	 */
	public static String getPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
