/*
 * Image helpers: one resolves a file under the app's external pictures directory, and the other
 * loads an image by URI, stretches it to an exact size and returns JPEG bytes.
 * decodeSampledBitmapFromFile relies on scaleBitmap for the resize step.
 */
package com.renviren.datalogger6.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class PhotoUtils {

    /**
     * Only builds the File object, with the name resolved relative to the pictures directory;
     * nothing is created on disk.
     */
    public static File createImageFile(Context context, String imageFileFullPath) throws IOException {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileFullPath);
        return image;
    }

    /**
     * Returns null when the image cannot be loaded or when scaling or compression throws. quality
     * is the JPEG quality given to Bitmap.compress, from 0 to 100. The whole original bitmap is
     * loaded before scaling.
     */
    public static byte[] decodeSampledBitmapFromFile(Context context, Uri imageFileUri, int reqWidth, int reqHeight, int quality) {
        Bitmap originalBitmap = null;
        try {
            originalBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageFileUri);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (originalBitmap != null) {
            try {
                Bitmap newBitmap = scaleBitmap(originalBitmap, reqWidth, reqHeight);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                return bytes.toByteArray();
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept: 4000x3000 into 800x800 uses
     * 0.2 horizontally and about 0.267 vertically. The result is an ARGB_8888 bitmap of exactly
     * the requested size.
     */
    public static Bitmap scaleBitmap(Bitmap originalBitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float scaleX = newWidth / (float) originalBitmap.getWidth();
        float scaleY = newHeight / (float) originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(originalBitmap, matrix, new Paint());

        return scaledBitmap;
    }

}
