/*
 * Helpers around the support-library FileProvider for image files in the public Pictures
 * directory. The Pictures directory is where new temporary files are created, where moved files
 * land and where URIs are resolved back to files. Each temporary file is named "GD_" plus a
 * second-precision timestamp. Content URIs are built with one fixed authority, so that authority
 * must match the provider declared in the manifest.
 */
package com.zenmebex.android.data.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProvider extends android.support.v4.content.FileProvider {
    static public Uri getUriForImageFile(Context context) throws IOException {
        // A new, empty .jpg file is created before its URI is handed out, for example for a camera
        // app to write into.
        File image = getTempFileForImage();
        return getUriForFile(context, image);
    }

    static public Uri moveFileToPictures(Context context, Uri fileUri) throws IOException {
        String path = fileUri.getPath();
        File file = new File(path);

        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }

        // The suffix is everything from the last '.', so the path must contain a dot. With no dot,
        // lastIndexOf gives -1 and substring throws.
        File newFile =
                createPicturesTempFile(path.substring(path.lastIndexOf('.')));
        // The URI is built for the destination before the move. The method still throws if the
        // rename then fails, so a caller never receives a URI for a file that was not moved.
        Uri uri = getUriForFile(context, newFile);
        if (!file.renameTo(newFile)) {
            throw new IOException("Could not move file into provider: " + path);
        }

        return uri;
    }

    static private File getTempFileForImage() throws IOException {
        return createPicturesTempFile(".jpg");
    }

    static private Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, "com.apro.gd.rtoevents.fileprovider", file);
    }

    public static File getImageFileForUri(Uri uri) throws FileNotFoundException {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only the last path segment of the URI is used, so any directories it names are ignored.
        // The file is looked up directly under Pictures.
        File file = new File(picturesDir, uri.getLastPathSegment());

        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }

        return file;
    }

    static private File createPicturesTempFile(String suffix) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String prefix = "GD_" + timeStamp + "_";
        return createPicturesTempFile(prefix, suffix);
    }

    static private File createPicturesTempFile(String prefix, String suffix) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between the prefix and the suffix. It also creates
        // the empty file on disk, so two calls in the same second still get different names.
        return File.createTempFile(prefix, suffix, dir);
    }
}
