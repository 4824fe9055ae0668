// Stand-in for com.zomato.photofilters.imageprocessors.Filter: a named chain of per-pixel colour
// operations (brightness, contrast, saturation, channel gains, sepia) in plain Java. A Filter made
// with no operations leaves pixels as they are.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    /** One colour operation on r, g, b in 0..255 (values may leave that range until clamped). */
    public interface PixelOperation {
        void apply(float[] rgb);
    }

    private String name;
    private final List<PixelOperation> operations = new ArrayList<>();

    public Filter() {
        this("");
    }

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Filter addOperation(PixelOperation operation) {
        operations.add(operation);
        return this;
    }

    /**
     * Applies the operations to every pixel. A mutable bitmap is changed in place and returned; an
     * immutable one is copied first and the filtered copy is returned.
     */
    public Bitmap processFilter(Bitmap input) {
        if (input == null) return null;
        Bitmap bitmap = input.isMutable() && input.getConfig() == Bitmap.Config.ARGB_8888
                ? input : input.copy(Bitmap.Config.ARGB_8888, true);
        if (operations.isEmpty()) return bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[0] = (p >> 16) & 0xff;
            rgb[1] = (p >> 8) & 0xff;
            rgb[2] = p & 0xff;
            for (PixelOperation op : operations) op.apply(rgb);
            pixels[i] = (p & 0xff000000) | (clamp(rgb[0]) << 16) | (clamp(rgb[1]) << 8) | clamp(rgb[2]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }

    // ------------------------------------------------------------------ operations

    public static PixelOperation brightness(final float delta) {
        return new PixelOperation() {
            @Override
            public void apply(float[] rgb) {
                for (int c = 0; c < 3; c++) rgb[c] += delta;
            }
        };
    }

    public static PixelOperation contrast(final float factor) {
        return new PixelOperation() {
            @Override
            public void apply(float[] rgb) {
                for (int c = 0; c < 3; c++) rgb[c] = (rgb[c] - 128f) * factor + 128f;
            }
        };
    }

    /** 0 gives grey, 1 leaves colours, above 1 makes them stronger. */
    public static PixelOperation saturation(final float factor) {
        return new PixelOperation() {
            @Override
            public void apply(float[] rgb) {
                float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
                for (int c = 0; c < 3; c++) rgb[c] = grey + (rgb[c] - grey) * factor;
            }
        };
    }

    public static PixelOperation gains(final float red, final float green, final float blue) {
        return new PixelOperation() {
            @Override
            public void apply(float[] rgb) {
                rgb[0] *= red;
                rgb[1] *= green;
                rgb[2] *= blue;
            }
        };
    }

    public static PixelOperation sepia() {
        return new PixelOperation() {
            @Override
            public void apply(float[] rgb) {
                float r = rgb[0], g = rgb[1], b = rgb[2];
                rgb[0] = 0.393f * r + 0.769f * g + 0.189f * b;
                rgb[1] = 0.349f * r + 0.686f * g + 0.168f * b;
                rgb[2] = 0.272f * r + 0.534f * g + 0.131f * b;
            }
        };
    }
}
