/*
 * Serializable image record with two paths, an id and two selection flags defaulting to false. No
 * serialVersionUID is declared.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;

public class ImageItemEntity implements Serializable {
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	public boolean preSelected = false;
	public String imageId;

}
