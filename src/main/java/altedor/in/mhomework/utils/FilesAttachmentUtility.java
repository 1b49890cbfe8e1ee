package altedor.in.mhomework.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a picked or captured file's Uri into a path the app can read. */
public class FilesAttachmentUtility {

    /**
     * A file:// Uri gives its path; content from a provider is copied, under its own name, into
     * the app's cache. Null when the content can't be read.
     */
    public static String getAbsolutePathOfFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
