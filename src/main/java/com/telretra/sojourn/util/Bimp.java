package com.telretra.sojourn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图时共享的图片数据（静态，离开签约页时 removeAllData 清空）
 */
public class Bimp {

	/**
	 * Longest side, in pixels, that revitionImageSize lets a decoded picture keep (halving until it fits).
	 */
	private static final int MAX_SIDE = 1000;

	/**
	 * drr 中已压缩到 bmp 的张数
	 */
	public static int max = 0;
	/**
	 * 累计已选张数
	 */
	public static int hadSel = 0;
	/**
	 * 本次最多可选张数
	 */
	public static int maxSel = 5;

	/**
	 * 压缩后的图片，与 drr 同序
	 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/**
	 * 已选图片的路径
	 */
	public static List<String> drr = new ArrayList<String>();
	/**
	 * 选图页本次勾选的路径，确认后由调用方并入 drr
	 */
	public static List<String> drrTemp = new ArrayList<String>();

	public static void setMaxSel(int sel) {
		maxSel = sel;
	}

	/**
	 * 按路径读出缩小后的图片：边长超过 MAX_SIDE 时按 2 的倍数缩小。
	 * Throws IOException when the file can't be read; returns null when it isn't a picture.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sampleSize = 1;
		while ((options.outWidth / sampleSize) > MAX_SIDE
				|| (options.outHeight / sampleSize) > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * 清空所有已选数据
	 */
	public static void removeAllData() {
		bmp.clear();
		drr.clear();
		drrTemp.clear();
		max = 0;
		hadSel = 0;
	}
}
