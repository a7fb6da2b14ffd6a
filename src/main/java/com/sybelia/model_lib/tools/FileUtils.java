/*
 * Turns a Uri into a file path. getRealFilePathFromUri returns the path of file: Uris directly,
 * maps the app's own FileProvider Uris back through the roots listed in res/xml/file_paths.xml
 * (fromFileProvider and rootOf), and asks the content resolver for the _data column of any other
 * content Uri. Each route returns null when it cannot find a path.
 */
package com.sybelia.model_lib.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sybelia.model_lib.R;
import com.sybelia.model_lib.tools.imagepicker.util.ProviderUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

public class FileUtils {
    /** Makes the folder if needed and returns its path. */
    public static String checkDirPath(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * The file behind a Uri: file: Uris, the app's own FileProvider Uris (mapped back through
     * res/xml/file_paths.xml) and other content: Uris through the media store's _data column.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated like a file: Uri and returns its path as it stands.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Only Uris whose authority is exactly the app's provider name take this route; other
        // providers fall through to the media store query.
        if (ProviderUtil.getFileProviderName(context).equals(uri.getAuthority())) {
            return fromFileProvider(context, uri);
        }
        String data = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            // A null cursor or an empty result leaves data null, which is returned.
            if (cursor != null && cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }
        } catch (RuntimeException e) {
            LogUtils.showLog("getRealFilePathFromUri: " + e.getMessage());
        }
        return data;
    }

    /** content://authority/<name>/<path>: the root named <name> in file_paths.xml plus the path. */
    private static String fromFileProvider(Context context, Uri uri) {
        String name = uri.getPathSegments().get(0);
        String rest = uri.getPath().substring(name.length() + 2);
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.file_paths)) {
            int type;
            // Walks every start tag and uses the first one whose name attribute equals the Uri's
            // first segment; with no match the loop ends and null is returned.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || !name.equals(parser.getAttributeValue(null, "name"))) {
                    continue;
                }
                // The tag name picks the base directory and the path attribute is appended; e.g.
                // <cache-path name="my_images" path="img/"> gives cacheDir/img/Pictures/a.jpg.
                // When rootOf returns null, File treats the rest as a relative path.
                File root = new File(rootOf(context, parser.getName()), parser.getAttributeValue(null, "path"));
                return new File(root, rest).getPath();
            }
        } catch (Exception e) {
            LogUtils.showLog("file_paths: " + e.getMessage());
        }
        return null;
    }

    /**
     * Maps the FileProvider tag names to the matching directories; any other tag gives null.
     */
    private static File rootOf(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                // getExternalFilesDir can return null when external storage is not available.
                return context.getExternalFilesDir(null);
            default:
                return null;
        }
    }
}
