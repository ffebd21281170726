package com.solrazo.cycle.android.libcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera capture into a file and scaled decoding of the photo.
 */
public class ImageUtil {

    /**
     * How large a scaled copy may be: the longest side in pixels.
     */
    public enum ScaleMode {
        BiG(1280);

        private final int maxSide;

        ScaleMode(int maxSide) {
            this.maxSide = maxSide;
        }
    }

    /**
     * Starts the camera app to write a full-size photo into fileName under the cache directory,
     * handed over through the app's FileProvider (authority package + ".fileprovider"). Returns
     * that file; it exists only once the camera has written it.
     */
    public static File captureImage(Activity activity, int requestCode, String fileName) {
        File dir = new File(activity.getCacheDir(), "images");
        dir.mkdirs();
        File file = new File(dir, fileName);
        file.delete();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return file;
    }

    /**
     * Decodes the image at path, subsampled by the largest power of two that keeps it at least
     * reqWidth x reqHeight. Null when the file is no image.
     */
    public static Bitmap decodeScaleImage(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a JPEG copy of the image at path whose longest side is at most the mode's, and returns
     * the copy's path. The original path is returned when it is small enough or cannot be decoded.
     */
    public static String getScaledImage(Context context, String path, ScaleMode mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= mode.maxSide) {
            return path;
        }
        Bitmap source = decodeScaleImage(path, mode.maxSide, mode.maxSide);
        if (source == null) {
            return path;
        }
        float scale = (float) mode.maxSide / Math.max(source.getWidth(), source.getHeight());
        Bitmap scaled = scale < 1f
                ? Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true)
                : source;
        File out = new File(context.getCacheDir(), "scaled_" + new File(path).getName());
        try (OutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }
}
