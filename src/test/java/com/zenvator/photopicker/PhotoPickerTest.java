/*
 * Tests the photo picker and the camera crop screen without a server. photo writes small JPEGs
 * into the public DCIM directory with chosen modification times, and the picker's grid is driven
 * by tapping positions. In multi mode the grid is ordered newest first, and a third pick beyond a
 * maximum of 2 is refused with a toast. In single mode, with the camera tile at position 0,
 * tapping a photo finishes at once with it. The last test passes a JPEG to CameraCropActivity and
 * checks that the image was saved.
 */
package com.zenvator.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;

import com.zenvator.cameracrop.camera.CameraCropActivity;
import com.zenvator.patient.R;
import com.zenvator.photopicker.intent.PhotoPickerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /**
     * Creates the DCIM directory if needed and writes a 40×30 JPEG. It sets the file's
     * modification time so the tests control the order, and returns the absolute path that the
     * picker reports.
     */
    private static String photo(String name, long modified) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file.getAbsolutePath();
    }

    private static void tap(PhotoPickerActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.picker_grid);
        // performItemClick needs a row view, so the adapter builds one for the position, and the
        // position is passed as the id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void multiPicksUpToTheMaximumNewestFirst() throws IOException {
        String older = photo("a.jpg", 1000000L);
        String newer = photo("b.jpg", 2000000L);
        photo("c.jpg", 500000L);
        PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
        intent.setSelectMode(SelectMode.MULTI);
        intent.setMaxTotal(2);
        intent.setShowCamera(false);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // By time the grid reads b (2000000), a (1000000), c (500000). The third tap goes past the
        // maximum of 2.
        tap(picker, 0);
        tap(picker, 1);
        tap(picker, 2);
        assertEquals(picker.getString(R.string.photo_picker_max, 2), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.picker_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        // The result must list the picks newest first, b then a.
        assertEquals(Arrays.asList(newer, older), result);
    }

    @Test
    public void singleReturnsTheTappedPhotoAndTheCameraTileOpensTheCamera() throws IOException {
        String only = photo("d.jpg", 1000000L);
        PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
        intent.setSelectMode(SelectMode.SINGLE);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // setShowCamera is not called here, so position 0 is the camera tile, which starts an
        // IMAGE_CAPTURE intent; the only photo follows at position 1.
        tap(picker, 0);
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(picker).getNextStartedActivity().getAction());
        tap(picker, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(only), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void cameraCropSavesTheTakenPicture() {
        CameraCropActivity camera = Robolectric.buildActivity(CameraCropActivity.class,
                new Intent().putExtra("take_type", 0)).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // onPictureTaken is called directly with a 64×48 JPEG and no camera. The result must carry
        // RESULT_OK and an image_path naming a non-empty file.
        camera.onPictureTaken(jpeg.toByteArray(), null);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("image_path")).length() > 0);
    }
}
