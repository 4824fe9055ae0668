// Stand-in for com.zomato.photofilters.utils.ThumbnailItem: one preview of the filter strip, its
// image, the filter it shows (no change by default) and the filter's label.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public String filterName;
    public Bitmap image;
    public Filter filter = new Filter();
}
