/*
 * Adapts the older ImageBucketEntity album list to ImageBucketAdapter_v4 by turning each bucket
 * into an AlbumModel once, at construction.
 */
package com.telretra.sojourn.adapter;

import android.app.Activity;

import com.telretra.sojourn.entity.AlbumModel;
import com.telretra.sojourn.entity.ImageBucketEntity;
import com.telretra.sojourn.entity.ImageItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表（旧版，ImageBucketEntity）：第一张图为封面，其余同 ImageBucketAdapter_v4。
 */
public class ImageBucketAdapter extends ImageBucketAdapter_v4 {

	public ImageBucketAdapter(Activity act, List<ImageBucketEntity> list, int currentPos) {
		super(act, toAlbums(list), currentPos);
	}

	private static List<AlbumModel> toAlbums(List<ImageBucketEntity> list) {
		List<AlbumModel> albums = new ArrayList<AlbumModel>();
		// A null list gives an empty album list rather than failing.
		for (int i = 0; list != null && i < list.size(); i++) {
			ImageBucketEntity bucket = list.get(i);
			String coverPath = null;
			// A bucket with no pictures gets a null cover, which the parent shows as a blank
			// image.
			if (bucket.imageList != null && bucket.imageList.size() > 0) {
				ImageItemEntity first = bucket.imageList.get(0);
				coverPath = first.thumbnailPath != null ? first.thumbnailPath : first.imagePath;
			}
			albums.add(new AlbumModel(bucket.bucketName, bucket.count, coverPath));
		}
		return albums;
	}
}
