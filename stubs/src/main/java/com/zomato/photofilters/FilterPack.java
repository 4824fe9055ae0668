// Stand-in for com.zomato.photofilters.FilterPack: the ready-made filters offered on the filter
// screen, each a chain of Filter's pixel operations.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {
    private FilterPack() {
    }

    /**
     * This stub ignores context and returns its own seven colour chains, not the library's named
     * filter set.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Mono").addOperation(Filter.saturation(0f)).addOperation(Filter.contrast(1.1f)));
        filters.add(new Filter("Sepia").addOperation(Filter.sepia()));
        filters.add(new Filter("Warm").addOperation(Filter.gains(1.12f, 1.02f, 0.85f)));
        filters.add(new Filter("Cool").addOperation(Filter.gains(0.88f, 1.0f, 1.15f)));
        filters.add(new Filter("Vivid").addOperation(Filter.saturation(1.5f)).addOperation(Filter.contrast(1.15f)));
        filters.add(new Filter("Fade").addOperation(Filter.contrast(0.75f)).addOperation(Filter.brightness(20f))
                .addOperation(Filter.saturation(0.7f)));
        filters.add(new Filter("Bright").addOperation(Filter.brightness(35f)));
        return filters;
    }
}
