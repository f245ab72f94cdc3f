/*
 * Groups images under one bucket name with a count field.
 */
package net.obbelor.teacher.image.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
