package de.calbezo.core.api.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Finds the MIME type of a file to upload.
 */
public final class MimeTypes {

    private MimeTypes() {
    }

    /**
     * The type the content resolver reports for a content: URI, else the type of the file name's
     * extension, else "application/octet-stream".
     */
    public static String getMimeType(Context context, Uri uri) {
        String type = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            type = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null && !extension.isEmpty()) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
            }
        }
        return type != null ? type : "application/octet-stream";
    }
}
