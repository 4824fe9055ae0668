// Stand-in for com.zomato.photofilters.utils.ThumbnailsManager: a queue of thumbnails; processThumbs
// gives each one its own copy of its image run through its filter, returns them and empties the
// queue.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class ThumbnailsManager {
    private static final List<ThumbnailItem> QUEUE = new ArrayList<>();

    private ThumbnailsManager() {
    }

    public static void addThumb(ThumbnailItem item) {
        synchronized (QUEUE) {
            QUEUE.add(item);
        }
    }

    public static void clearThumbs() {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
    }

    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> items;
        synchronized (QUEUE) {
            items = new ArrayList<>(QUEUE);
            QUEUE.clear();
        }
        for (ThumbnailItem item : items) {
            if (item.image == null) continue;
            Bitmap own = item.image.copy(Bitmap.Config.ARGB_8888, true);
            item.image = item.filter.processFilter(own);
        }
        return items;
    }
}
