/*
 * Covers the two ways of requesting a prescription copy at organisation o1. Online: the list of
 * the patient's two online prescriptions refuses an empty submission, then stores a prescCopies
 * record for the checked one and returns it. The copy's info screen then updates its status when a
 * push broadcast arrives. Photo: the copy list's add dialog leads to the photo screen, and a
 * camera picture is uploaded. The patient fills in content, diagnosis, usage and number through
 * editors, and the saved copy comes back to the list as its first row. Every activity is built on
 * its own, so results between screens are passed with receiveResult.
 */
package com.zenvator.patient.ui.presc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.cameracrop.camera.CameraCropActivity;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import model.PrescCopy;
import server.Store;

public class PrescCopyTest extends ServerTestCase {

    @Test
    public void copyOfAnOnlinePrescriptionIsRequestedAndItsDetailFollowsPushedChanges() {
        PrescCopyOnlineActivity online = Robolectric.buildActivity(PrescCopyOnlineActivity.class,
                new Intent().putExtra("orgId", "o1")).setup().get();
        ListView list = online.findViewById(R.id.list_view);
        // The adapter's count minus the header views gives the data rows, of which two are
        // expected.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        online.findViewById(R.id.submit_button).performClick();
        assertEquals(online.getString(R.string.presc_copy_none_selected), ShadowToast.getTextOfLatestToast());
        // newest first: pr1, then pr2
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.checkbox).performClick();
        online.findViewById(R.id.submit_button).performClick();
        waitFor(online::isFinishing);
        // The returned copy is the object later handed to PrescCopyInfoActivity, and the store
        // must hold exactly one record for pr1 at o1.
        PrescCopy copy = (PrescCopy) shadowOf(online).getResultIntent().getSerializableExtra("prescCopy");
        List<JsonObject> stored = server.store().list("prescCopies", r -> true);
        assertEquals(1, stored.size());
        assertEquals("pr1", Store.str(stored.get(0), "prescId"));
        assertEquals("o1", Store.str(stored.get(0), "orgId"));

        PrescCopyInfoActivity info = Robolectric.buildActivity(PrescCopyInfoActivity.class,
                new Intent().putExtra("prescCopy", copy)).setup().get();
        // The copy handed on already holds its prescription: wait for the screen's own first load,
        // which sets the result, so that its answer cannot land after the reload below.
        waitFor(() -> shadowOf(info).getResultIntent() != null);
        assertTrue(shownText(info.getWindow().getDecorView()).contains("Licorice root"));
        assertTrue(shownText(info.getWindow().getDecorView()).contains("Waiting"));

        JsonObject copied = new JsonObject();
        copied.addProperty("status", "1");
        // The store is changed before the broadcast, so the reload the broadcast causes reads
        // status "1", which must show as Copied.
        server.store().update("prescCopies", "prescCopyId", copy.getPrescCopyId(), copied);
        info.sendBroadcast(new Intent("com.zenvator.patient.push.presc.copy")
                .putExtra("prescCopyId", copy.getPrescCopyId()).putExtra("status", "1"));
        waitFor(() -> shownText(info.getWindow().getDecorView()).contains("Copied"));
    }

    /** Opens what the row starts and hands back its result. */
    private static Intent answer(Activity activity, int rowId, String content) {
        activity.findViewById(rowId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("content", content));
        return started;
    }

    @Test
    public void photographedPrescriptionIsUploadedFilledInAndListedFirst() throws Exception {
        PrescCopyListActivity list = Robolectric.buildActivity(PrescCopyListActivity.class,
                new Intent().putExtra("orgId", "o1")).setup().get();
        list.findViewById(R.id.add_button).performClick();
        // The add button's dialog offers the photo option, and picking it starts
        // PrescCopyPhotoActivity, which is then built from that intent.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.presc_copy_photo));
        Intent toPhoto = shadowOf(list).getNextStartedActivity();
        PrescCopyPhotoActivity photo = Robolectric.buildActivity(PrescCopyPhotoActivity.class, toPhoto).setup().get();
        waitFor(() -> shownText(photo.getWindow().getDecorView()).contains("Riverside Hospital"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photo.findViewById(R.id.item_presc_copy_photo_button).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Take a photo");
        Intent toCamera = shadowOf(photo).getNextStartedActivity();
        CameraCropActivity camera = Robolectric.buildActivity(CameraCropActivity.class, toCamera).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 60×80 JPEG is passed straight to onPictureTaken. The camera's result code and intent
        // are then delivered to the photo screen, which must show its result panel afterwards.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.onPictureTaken(jpeg.toByteArray(), null);
        shadowOf(photo).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // the server keeps the image and leaves the fields to the patient
        waitFor(() -> photo.findViewById(R.id.item_presc_copy_result_panel).isShown());
        photo.findViewById(R.id.item_presc_copy_submit_button).performClick();
        // Submitting while every field is empty is refused with the app_presc_num_hint toast.
        assertEquals(photo.getString(R.string.app_presc_num_hint), ShadowToast.getTextOfLatestToast());

        Intent contentEditor = answer(photo, R.id.item_presc_copy_content_layout, "Licorice root 10 g");
        // The content editor is started with a maxLength of 500.
        assertEquals(500, contentEditor.getIntExtra("maxLength", 0));
        answer(photo, R.id.item_presc_copy_diagnosis_layout, "Cough");
        answer(photo, R.id.item_presc_copy_usage_layout, "Decoct, twice a day");
        // Two taps on the plus widget give the number that must be stored in prescNum as "2".
        photo.findViewById(R.id.widget_number_plus).performClick();
        photo.findViewById(R.id.widget_number_plus).performClick();
        photo.findViewById(R.id.item_presc_copy_submit_button).performClick();
        waitFor(photo::isFinishing);
        shadowOf(list).receiveResult(toPhoto, Activity.RESULT_OK, shadowOf(photo).getResultIntent());

        JsonObject stored = server.store().list("prescCopies", r -> true).get(0);
        // A photo copy is stored with copyType "1". Its filled fields sit under prescPhoto, joined
        // with "|" here so that one assertion compares all four.
        assertEquals("1", Store.str(stored, "copyType"));
        JsonObject filled = stored.getAsJsonObject("prescPhoto");
        assertEquals("Licorice root 10 g|Cough|Decoct, twice a day|2", Store.str(filled, "prescContent") + "|"
                + Store.str(filled, "diagnosis") + "|" + Store.str(filled, "usage") + "|" + Store.str(filled, "prescNum"));
        // copyPrescImg must be a URL that the server serves, and reading it back must yield bytes,
        // so the image was kept.
        try (InputStream image = new URL(Store.str(stored, "copyPrescImg")).openStream()) {
            assertTrue(image.readAllBytes().length > 0);
        }
        ListView rows = list.findViewById(R.id.list_view);
        // The first item after the header views must be the new copy, so the list puts the
        // returned copy first.
        PrescCopy first = (PrescCopy) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals(Store.str(stored, "prescCopyId"), first.getPrescCopyId());
    }
}
