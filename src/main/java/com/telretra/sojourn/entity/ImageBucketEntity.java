/*
 * Groups image items under a bucket name. count is a separate int, imageList starts as null, and
 * the class does not implement Serializable.
 */
package com.telretra.sojourn.entity;

import java.util.List;

public class ImageBucketEntity {
	public String bucketName;
	public int count = 0;
	public List<ImageItemEntity> imageList;

}
