/*
 * One image's id, thumbnail and full paths and a selection flag; Serializable, so it can be put in
 * a Bundle.
 */
package net.obbelor.teacher.image.util;

import java.io.Serializable;

/**
 * 父相册的子项
 */
public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
