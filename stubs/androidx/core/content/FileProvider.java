/*
 * Stand-in for androidx.core's FileProvider, which is served only as an AAR. getUriForFile builds
 * content://<authority>/<path of the file>; no provider serves the file here.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
