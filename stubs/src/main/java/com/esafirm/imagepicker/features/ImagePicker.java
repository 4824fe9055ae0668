// Stand-in for com.esafirm.imagepicker.features.ImagePicker: start(requestCode) asks the system
// gallery for one image (Intent.ACTION_GET_CONTENT, type image/*, CATEGORY_OPENABLE) for a result
// on the activity; getFirstImageOrNull(data) turns the result's Uri (data.getData(), or the first
// clip item) into an Image whose path is a file: a file:// Uri's path, a content Uri's DATA column
// when that names a readable file, else a copy of the content stream in the app's cache dir.
// The folder/camera/directory options only shape the library's own picker screen, which this
// stand-in does not have; they are recorded and otherwise unused.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    /** Set by create(); getFirstImageOrNull needs it to read content Uris. */
    private static Context appContext;

    private final Activity activity;
    private ReturnMode returnMode = ReturnMode.ALL;
    private boolean folderMode;
    private boolean single;
    private boolean showCamera = true;
    private String imageDirectory;
    private String imageFullDirectory;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        this.returnMode = returnMode;
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker single() {
        this.single = true;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker imageDirectory(String directory) {
        this.imageDirectory = directory;
        return this;
    }

    public ImagePicker imageFullDirectory(String fullPath) {
        this.imageFullDirectory = fullPath;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Image getFirstImageOrNull(Intent data) {
        if (data == null) return null;
        Uri uri = data.getData();
        ClipData clip = data.getClipData();
        if (uri == null && clip != null && clip.getItemCount() > 0) uri = clip.getItemAt(0).getUri();
        if (uri == null) return null;
        String name = uri.getLastPathSegment();
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new Image(name, uri.getPath());
        }
        Context context = appContext;
        if (context == null) return new Image(name, uri.getPath());
        ContentResolver resolver = context.getContentResolver();
        String path = dataColumn(resolver, uri);
        if (path != null && new File(path).canRead()) return new Image(new File(path).getName(), path);
        File copy = copyToCache(context, resolver, uri);
        return copy == null ? null : new Image(copy.getName(), copy.getAbsolutePath());
    }

    private static String dataColumn(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (RuntimeException ignored) {
            // no such column or provider: fall back to copying the stream
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    private static File copyToCache(Context context, ContentResolver resolver, Uri uri) {
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File out = new File(dir, "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) return null;
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
            return out;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
