package altedor.in.mhomework.utils;

import android.content.Context;
import android.net.Uri;

/** The path of a picked file's Uri. */
public class MyFileUtils {

    public static String getPath(Context context, Uri uri) {
        return FilesAttachmentUtility.getAbsolutePathOfFile(context, uri);
    }
}
