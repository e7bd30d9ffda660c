package com.base.util.showimage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Saving a shown picture to the device's Pictures, and reading a local one. */
public final class Utils {

    public interface SaveListener {
        void downloadSuc();

        void downLoadFail();
    }

    private Utils() {
    }

    /**
     * Writes the bitmap as a JPEG into Pictures: through the media store from Android 10 on, else (or
     * when the media store takes no new row) as a file in the public Pictures folder, which is then
     * scanned. A null bitmap fails.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, SaveListener listener) {
        if (bitmap == null || context == null) {
            if (listener != null) listener.downLoadFail();
            return;
        }
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        boolean saved = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                saved = saveToMediaStore(context.getContentResolver(), bitmap, name);
            } catch (Exception e) {
                saved = false;
            }
        }
        if (!saved) {
            try {
                saved = saveToFile(context, bitmap, name) != null;
            } catch (Exception e) {
                saved = false;
            }
        }
        if (listener != null) {
            if (saved) listener.downloadSuc();
            else listener.downLoadFail();
        }
    }

    private static boolean saveToMediaStore(ContentResolver resolver, Bitmap bitmap, String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception noMediaStore) {
            return false;
        }
        if (uri == null) {
            return false;
        }
        try (OutputStream os = resolver.openOutputStream(uri)) {
            return os != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
    }

    /** The saved file in the public Pictures folder, or null. */
    static File saveToFile(Context context, Bitmap bitmap, String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return null;
            }
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file;
    }

    /** Decodes a picture from a local file path; null when there is none. */
    public static Bitmap getBitmapByLocal(String path, Resources resources) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String filePath = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }
}
