package com.telretra.sojourn.entity;

/**
 * 相册：名称、图片张数、封面（最新一张）的路径。
 * Built by AlbumHelper.getAlbums; index 0 is the "最近照片" album of every picture.
 */
public class AlbumModel {
	private String name;
	private int count;
	private String coverPath;

	public AlbumModel(String name, int count, String coverPath) {
		this.name = name;
		this.count = count;
		this.coverPath = coverPath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getCoverPath() {
		return coverPath;
	}
}
