/*
 * Serializable description of one image: its path, thumbnail path, id, and a selection flag that
 * starts false.
 */
package com.galrezo.gardenservice.photo;

import java.io.Serializable;

/**
 * 图片信息JavaBean
 */
public class ImageItem implements Serializable {
    public String imagePath;
    public String thumbnailPath;//缩略图本地路径
    public String imageId;
    public boolean isSelected = false;


}
