package com.telretra.sojourn.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片的保存
 */
public class ImageFileUtils {

	/**
	 * 压缩图片的存放目录（以 "/" 结尾）
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/xfkPicture/compress/";

	/**
	 * 把图片以 JPEG 存为 SDPATH + name + ".JPEG"，已有同名文件时覆盖。
	 * A null bitmap (a file that was no picture) saves nothing. A write failure is only logged:
	 * the caller's loader retries on exceptions and would add the same bitmap again.
	 */
	public static void saveBitmap(Bitmap bm, String name) {
		if (bm == null) {
			return;
		}
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
