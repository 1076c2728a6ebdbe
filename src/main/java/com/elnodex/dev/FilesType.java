/*
 * Builds and starts an ACTION_VIEW intent for a file on disk. The MIME type comes from the
 * extension via MainUtils.lastName and MimeTypeMap, and the file is exposed as a FileProvider
 * content Uri.
 */
package com.elnodex.dev;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class FilesType {

    /**
     * Opens the file in a system viewer for its MIME type (from the extension, else any type),
     * through a FileProvider content Uri, and returns the Intent that was started.
     */
    public static Intent getFileTypeIntent(Context context, String path) {
        String extension = MainUtils.lastName(new File(path).getName()).replace(".", "");
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // NEW_TASK lets a non-activity context start the viewer; the read grant lets the receiving
        // app open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_LONG).show();
        }
        return intent;
    }
}
