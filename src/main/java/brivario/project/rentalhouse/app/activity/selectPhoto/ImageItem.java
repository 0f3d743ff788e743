/*
 * One picker grid entry; ImageGridAdapter flips isSelected and gathers the paths of entries where
 * it is true.
 */
package brivario.project.rentalhouse.app.activity.selectPhoto;

import java.io.Serializable;

/**
 * 功能：图片单元
 *
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	//是否被选中
	public boolean isSelected = false;
}
