/*
 * Exercises the health-record editor. One test creates a record with a date, hospital, room and
 * two photos (camera and gallery) and checks what the server stores. Another edits an existing
 * record, deletes its photo and meets the unsaved-changes prompt; others cover back-press without
 * changes and the upload-type popup. Pickers are never run: helpers click a row or tile, capture
 * the started Intent and deliver a result to the editor with `receiveResult`. Photo files are real
 * JPEGs written by `jpeg()`, so the upload has readable bytes.
 */
package com.zenvator.patient.ui.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.photopicker.PhotoGridActivity;
import com.zenvator.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.PhysicalCheckRecord;
import server.Store;

public class EditHealthRecordActivityTest extends ServerTestCase {

    /**
     * Writes a 20×20 ARGB bitmap as a JPEG at quality 80 to the path and returns the path, so the
     * call can sit inside a list add. The try-with-resources closes the file before the editor
     * reads it.
     */
    private static String jpeg(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return path;
    }

    /** Starts what the field's row opens and hands back its result. */
    private static Intent answer(Activity edit, int rowId, Intent result) {
        edit.findViewById(rowId).performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    /**
     * Builds the tile for that grid position from the adapter and clicks one child of it. R.id.add
     * opens the add-photo choice, and R.id.photoView opens the photo grid.
     */
    private static void tapTile(Activity edit, int position, int viewId) {
        GridView grid = edit.findViewById(R.id.photo_grid);
        grid.getAdapter().getView(position, null, grid).findViewById(viewId).performClick();
    }

    private static Intent addPhoto(Activity edit, int position, String source) {
        tapTile(edit, position, R.id.add);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), source);
        return shadowOf(edit).getNextStartedActivity();
    }

    /**
     * Opens the date row, sets the picker to 10 January of the given year (month index 0) and
     * confirms. It then idles the main looper so that work posted by the confirm has run before
     * the caller checks toasts or fields.
     */
    private static void pickDate(Activity edit, int year) {
        edit.findViewById(R.id.dateLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newRecordIsStoredWithItsPhotosUploaded() throws IOException {
        EditHealthRecordActivity edit = Robolectric.buildActivity(EditHealthRecordActivity.class,
                new Intent().putExtra("recorderType", 3)).setup().get();
        // A 2099 date lies in the future and is expected to be refused with the limit toast. The
        // 2025 pick that follows is accepted and later appears as a checkTime starting with
        // 20250110.
        pickDate(edit, 2099);
        assertEquals(edit.getString(R.string.tip_select_date_limit), ShadowToast.getTextOfLatestToast());
        pickDate(edit, 2025);
        Intent hospitalEditor = answer(edit, R.id.hospitalNameLayout, new Intent().putExtra("content", "Riverside General Hospital"));
        assertEquals(30, hospitalEditor.getIntExtra("maxLength", 0));
        answer(edit, R.id.roomLayout, new Intent().putExtra("content", "Radiology"));

        Intent camera = addPhoto(edit, 0, "Take a photo");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The editor names the photo file through EXTRA_OUTPUT. A JPEG is written at that path
        // before RESULT_OK arrives with null data, so the editor must read the photo from the file
        // it named.
        jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Tile 1 now holds the add button, because tile 0 holds the camera photo.
        Intent picker = addPhoto(edit, 1, "Choose from the gallery");
        assertEquals(10, picker.getIntExtra("max_total", 0));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(jpeg(edit.getCacheDir() + "/picked.jpg"));
        // The gallery result lists the picked paths under `select_result`, here one file in the
        // cache directory.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        edit.findViewById(R.id.submit).performClick();
        // The wait ends once a stored record has two pictures, meaning both photos were uploaded;
        // the record is then looked up by its room.
        waitFor(() -> !server.store().list("healthRecords", r -> r.getAsJsonArray("picList").size() == 2).isEmpty());
        JsonObject record = server.store().list("healthRecords", r -> Store.str(r, "roomName").equals("Radiology")).get(0);
        // Record type 3 from the start Intent yields the name "X-ray" without the name being
        // typed.
        assertEquals("X-ray", Store.str(record, "healthRecordName"));
        assertEquals("3", Store.str(record, "recorderType"));
        assertEquals("Riverside General Hospital", Store.str(record, "hospitalName"));
        assertTrue(Store.str(record, "checkTime").startsWith("20250110"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Once submission completes, the editor's local database holds no rows keyed by the new
        // record's id.
        waitFor(() -> edit.getDbManager().queryCount("healthRecordId", Store.str(record, "id")) == 0);
    }

    @Test
    public void editingChangesTheFieldsRemovesDeletedPhotosAndAsksBeforeLeaving() {
        // Reads stored record hr1 into the bean through JsonUtils, so the editor opens with the
        // server's values.
        PhysicalCheckRecord record = JsonUtils.fromJson(server.store().find("healthRecords", "id", "hr1").toString(), PhysicalCheckRecord.class);
        EditHealthRecordActivity edit = Robolectric.buildActivity(EditHealthRecordActivity.class,
                new Intent().putExtra("healthRecordBean", record)).setup().get();
        answer(edit, R.id.roomLayout, new Intent().putExtra("content", "Cardiology"));
        // After the room change, back asks before leaving; choosing cancel keeps the editor open.
        edit.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shownText(ask.getWindow().getDecorView()).contains(edit.getString(R.string.tip_unsave_back)));
        clickText(ask.getWindow().getDecorView(), edit.getString(R.string.edit_cancel));
        assertFalse(edit.isFinishing());

        tapTile(edit, 0, R.id.photoView);
        Intent toGrid = shadowOf(edit).getNextStartedActivity();
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, toGrid).setup().get();
        GridView photos = grid.findViewById(R.id.photo_grid_view);
        // Deletes the first photo in the grid. The grid's own result code and Intent go back to
        // the editor, so it learns of the deletion as it would from the real screen.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.grid_delete).performClick();
        shadowOf(edit).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        edit.findViewById(R.id.submit).performClick();
        waitFor(edit::isFinishing);
        JsonObject stored = server.store().find("healthRecords", "id", "hr1");
        assertEquals("Cardiology", Store.str(stored, "roomName"));
        // picList ends up empty, so hr1's only photo was removed on the server when the record was
        // saved.
        assertEquals(0, stored.getAsJsonArray("picList").size());
    }

    @Test
    public void viewingThePhotosWithoutDeletingLeavesNothingToSave() {
        PhysicalCheckRecord record = JsonUtils.fromJson(server.store().find("healthRecords", "id", "hr1").toString(), PhysicalCheckRecord.class);
        EditHealthRecordActivity edit = Robolectric.buildActivity(EditHealthRecordActivity.class,
                new Intent().putExtra("healthRecordBean", record)).setup().get();
        tapTile(edit, 0, R.id.photoView);
        // A cancelled grid result with no data changes nothing, so back finishes at once without
        // the prompt.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void uploadTypePopupReturnsTheChosenType() {
        UploadAllRecordActivity popup = Robolectric.buildActivity(UploadAllRecordActivity.class).setup().get();
        clickText(popup.getWindow().getDecorView(), "Lab test");
        // Choosing "Lab test" returns recorderType 2; the default of -1 makes a missing extra fail
        // the check.
        assertEquals(2, shadowOf(popup).getResultIntent().getIntExtra("recorderType", -1));
    }
}
