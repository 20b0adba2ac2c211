/*
 * Reads every image row of the external MediaStore once, newest first, into current and groups
 * those items by bucket name in albums. init must supply a ContentResolver before the first read.
 * The getters build lazily on first use, and only getCurrentImagesList(true) forces a new query.
 * The returned lists are copies, but the items in them are shared.
 */
package com.telretra.sojourn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.telretra.sojourn.entity.AlbumModel;
import com.telretra.sojourn.entity.ImageItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册帮助类：通过 ContentResolver 查询 MediaStore.Images，按相册分组。
 * Every picture is read once (newest first) and kept; albums are views of the same items, so a
 * picture's isSelected shows the same in "最近照片" and in its own album.
 */
public class AlbumHelper {

	/**
	 * getAlbums 第 0 项：全部图片，按时间倒序
	 */
	public static final String RECENT_ALBUM_NAME = "最近照片";

	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Set even when the query cannot run, so an empty result is kept until a refresh.
	 */
	private boolean hasBuilt = false;
	private List<ImageItemEntity> current = new ArrayList<ImageItemEntity>();
	/**
	 * 相册名 → 图片，按各相册最新图片的时间排序
	 */
	private Map<String, List<ImageItemEntity>> albums = new LinkedHashMap<String, List<ImageItemEntity>>();

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 全部图片（最新在前）；refresh 为 true 或尚未查询时重新查询
	 */
	public List<ImageItemEntity> getCurrentImagesList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesList();
		}
		// A copy, so callers may reorder or trim it without touching current.
		return new ArrayList<ImageItemEntity>(current);
	}

	/**
	 * 上次查询到的全部图片
	 */
	public List<ImageItemEntity> getCurrent() {
		return getCurrentImagesList(false);
	}

	/**
	 * 相册列表，第 0 项为"最近照片"（全部图片）
	 */
	public List<AlbumModel> getAlbums() {
		if (!hasBuilt) {
			buildImagesList();
		}
		List<AlbumModel> list = new ArrayList<AlbumModel>();
		// The recent album's cover is the newest picture, since current is in descending
		// DATE_ADDED order.
		list.add(new AlbumModel(RECENT_ALBUM_NAME, current.size(),
				current.isEmpty() ? null : current.get(0).imagePath));
		for (Map.Entry<String, List<ImageItemEntity>> entry : albums.entrySet()) {
			// get(0) cannot fail, because an album is only created when a picture is added to it.
			list.add(new AlbumModel(entry.getKey(), entry.getValue().size(),
					entry.getValue().get(0).imagePath));
		}
		return list;
	}

	/**
	 * 指定相册的图片，无此相册时为空列表
	 */
	public List<ImageItemEntity> getAlbum(String name) {
		if (!hasBuilt) {
			buildImagesList();
		}
		List<ImageItemEntity> list = albums.get(name);
		return list == null ? new ArrayList<ImageItemEntity>() : new ArrayList<ImageItemEntity>(list);
	}

	private void buildImagesList() {
		current.clear();
		albums.clear();
		hasBuilt = true;
		if (cr == null) {
			return;
		}
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		// Descending DATE_ADDED puts each album's newest picture first, which getAlbums uses as
		// the cover.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				// Rows without a file path are skipped, so they appear in neither current nor any
				// album.
				if (StringUtil.empty(path)) {
					continue;
				}
				ImageItemEntity item = new ImageItemEntity();
				item.imageId = cursor.getString(0);
				item.imagePath = path;
				// The picture itself serves as its thumbnail (the thumbnails table is gone on newer systems).
				item.thumbnailPath = path;
				current.add(item);

				String bucket = cursor.getString(2);
				// Pictures with no bucket name share one album keyed by an empty name.
				if (bucket == null) {
					bucket = "";
				}
				List<ImageItemEntity> album = albums.get(bucket);
				if (album == null) {
					album = new ArrayList<ImageItemEntity>();
					albums.put(bucket, album);
				}
				album.add(item);
			}
		} finally {
			// Closed in finally so that an exception while reading still releases the cursor.
			cursor.close();
		}
	}
}
