/*
 * Tests FileProvider's picture helpers under Robolectric. The setup puts the Pictures folder under
 * the external storage root and empties the support library's root cache. Each test then writes or
 * moves a file through the provider and checks the file the URI maps back to. It covers a camera
 * writing to a new image URI, moving a file into Pictures under a new name, and missing files
 * being refused with FileNotFoundException.
 */
package com.zenmebex.android.data.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File pictures;

    @Before
    public void alignExternalStorage() throws Exception {
        // As on a device, Pictures lies under the external storage directory.
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.toPath().getParent());
        // The support library keeps its roots for the process; each test here has its own folders.
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The field is static, hence the null target. If the support library renamed it,
        // getDeclaredField would throw and fail every test in this class.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aCameraWritesToTheImageUri() throws Exception {
        Uri uri = FileProvider.getUriForImageFile(context);
        // Writing through the content resolver plays the camera app, which gets only the URI and
        // must be able to open it for output.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[]{1, 2, 3});
        }
        File file = FileProvider.getImageFileForUri(uri);
        // The name must have the shape GD_12345678_123456_7.jpg: two digit groups of eight and
        // six, a number, then the extension.
        assertTrue(file.getName().matches("GD_\\d{8}_\\d{6}_\\d+\\.jpg"));
        assertEquals(pictures, file.getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aMovedFileIsFoundAgainInPictures() throws Exception {
        File source = new File(context.getCacheDir(), "shot.png");
        Files.write(source.toPath(), new byte[]{7});
        Uri uri = FileProvider.moveFileToPictures(context, Uri.fromFile(source));

        File moved = FileProvider.getImageFileForUri(uri);
        // The source is gone afterwards, so the file was moved, not copied. The .png extension of
        // the source is kept.
        assertFalse(source.exists());
        assertTrue(moved.getName().startsWith("GD_") && moved.getName().endsWith(".png"));
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(moved.toPath()));
    }

    @Test
    public void missingFilesAreRefused() {
        Uri missing = Uri.fromFile(new File(context.getCacheDir(), "none.png"));
        // Both helpers check that the file exists: moving a missing source and mapping a file: URI
        // to a missing file each throw FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> FileProvider.moveFileToPictures(context, missing));
        assertThrows(FileNotFoundException.class, () -> FileProvider.getImageFileForUri(missing));
    }
}
