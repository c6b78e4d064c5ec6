/*
 * Groups image items under a bucket name, with a separate count that starts at 0.
 */
package com.galrezo.gardenservice.photo;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
