package altedor.in.mhomework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Where a captured photo goes, and its compressed JPEG copy. */
public class ImageCompressUtils {

    /** The path the camera was last asked to write to. */
    public static String imageFilePath;

    /** A new file path for a photo, in the app's picture folder. */
    public static String getFilename(String prefix) {
        File folder = new File(Commons.getInstance().getAssignmentSaveURL());
        folder.mkdirs();
        return new File(folder, prefix + "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Recompresses the image as a JPEG of at most 1024 px a side; null if it isn't an image. */
    public static String compressImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        float scale = Math.min(1f, 1024f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File folder = new File(Commons.getInstance().getCompressedPath());
        folder.mkdirs();
        File out = new File(folder, new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
