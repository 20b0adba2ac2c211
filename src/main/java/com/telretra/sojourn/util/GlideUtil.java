/*
 * Wraps Glide for three image jobs: a plain load into an ImageView, a center-cropped bitmap shown
 * as a circle, and a download saved as a JPEG in the public pictures directory. Glide runs the
 * loads asynchronously, and the download reports its result by toast from the target's callbacks.
 * The lazily created instance holds no state.
 */
package com.telretra.sojourn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telretra.sojourn.app.GlobalApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Glide图片加载帮助类
 */
public class GlideUtil {
	private static GlideUtil sInstance = null;

	public static GlideUtil getInstance() {
		if (sInstance == null) {
			sInstance = new GlideUtil();
		}
		return sInstance;
	}

	/**
	 * 加载图片
	 */
	public void loadImage(String url, ImageView imageView) {
		Glide.with(imageView.getContext()).load(url).into(imageView);
	}

	/**
	 * 加载圆形图片（头像）
	 */
	public void loadCircleImage(String url, final ImageView imageView) {
		// asBitmap makes Glide hand a Bitmap to setResource, which wraps it in a circular
		// RoundedBitmapDrawable instead of showing it as is.
		Glide.with(imageView.getContext()).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
			@Override
			protected void setResource(Bitmap resource) {
				RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
				circle.setCircular(true);
				imageView.setImageDrawable(circle);
			}
		});
	}

	/**
	 * 下载图片并保存到外部存储的图片目录
	 */
	public void downLoadImage(final Context context, String url) {
		Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				// The millisecond timestamp in the name keeps successive saves from reusing a file
				// name.
				File file = new File(dir, "xfk_" + System.currentTimeMillis() + ".jpg");
				try {
					// The mkdirs result is ignored; a directory that cannot be made shows up as
					// the FileOutputStream exception and the failure toast.
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
					// Scanning the new file lets gallery apps list it without waiting for a
					// rescan.
					MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
					GlobalApplication.showToast("图片已保存至" + file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					GlobalApplication.showToast("图片保存失败");
				}
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				GlobalApplication.showToast("图片下载失败");
			}
		});
	}
}
