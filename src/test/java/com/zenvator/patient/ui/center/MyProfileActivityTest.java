/*
 * Tests profile editing and face authentication against the test server. The profile test enters
 * edit mode, changes each field through its editor, picker or sheet, and saves. It then checks the
 * stored patient record and reopens the screen to see the saved values. The face test submits a
 * name, ID number and a photo taken through CameraFaceActivity, checks the stored authentication
 * and the uploaded size, and then checks that the profile shows it as added.
 */
package com.zenvator.patient.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvator.camera.CameraFaceActivity;
import com.zenvator.patient.CenterTestCase;
import com.zenvator.patient.R;
import com.zenvator.widget.LabelTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MyProfileActivityTest extends CenterTestCase {

    /**
     * The profile is filled from a server reply, so the screen is returned only after that reply.
     */
    private MyProfileActivity open() {
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitForReply();
        return activity;
    }

    /**
     * Reads a LabelTextView's text; the cast fails if the id points at another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((LabelTextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The month is zero-based as in DatePickerDialog, so (1990, 4, 20) means 20 May and is stored
     * as "19900520". Idling the main looper lets the date callback run before the caller checks
     * anything.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void editedProfileIsSavedAndShownAgain() {
        MyProfileActivity activity = open();
        assertEquals("Li Ming", text(activity, R.id.textName));
        assertEquals("Beijing Beijing City", text(activity, R.id.textArea));
        assertEquals("li.ming@example.com", text(activity, R.id.textEmail));

        // The title-bar button switches the screen into editing; the second click, near the end,
        // saves.
        activity.findViewById(R.id.textRight).performClick();
        activity.findViewById(R.id.textName).performClick();
        finishStarted(activity, "Li Mingyu");
        activity.findViewById(R.id.textBirthday).performClick();
        // A date in the future is rejected with a toast, so the birthday is picked again with a
        // valid date.
        pickDate(2999, 0, 1);
        assertEquals("The birthday must be in the past", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.textBirthday).performClick();
        pickDate(1990, 4, 20);
        activity.findViewById(R.id.textArea).performClick();
        Activity picker = startedActivity(shadowOf(activity).peekNextStartedActivityForResult().intent);
        ListView areas = picker.findViewById(R.id.lv_area);
        // The area picker drills down: position 2 in the first list, then position 1 in the list
        // that replaces it.
        areas.performItemClick(null, 2, 0);
        areas.performItemClick(null, 1, 0);
        returnResult(activity, picker);
        activity.findViewById(R.id.textEmail).performClick();
        finishStarted(activity, "mingyu@example.com");
        activity.findViewById(R.id.textIdentityType).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Passport");
        activity.findViewById(R.id.textIdCard).performClick();
        finishStarted(activity, "E12345678");
        activity.findViewById(R.id.textRight).performClick();
        waitFor(activity::isFinishing);

        JsonObject patient = server.store().patient();
        assertEquals("Li Mingyu", patient.get("patientName").getAsString());
        // Only the first eight characters are compared, so the stored birthday may carry more
        // after the date.
        assertEquals("19900520", patient.get("birthday").getAsString().substring(0, 8));
        assertEquals("440300", patient.get("cityId").getAsString());
        // "Passport" is stored as identity type 1.
        assertEquals(1, patient.get("identityType").getAsInt());
        assertEquals("E12345678", patient.get("identityCard").getAsString());

        // A second screen reloads from the server, which proves the edits survived the round trip.
        MyProfileActivity again = open();
        assertEquals("Li Mingyu", text(again, R.id.textName));
        assertEquals("Guangdong Shenzhen", text(again, R.id.textArea));
        assertEquals("mingyu@example.com", text(again, R.id.textEmail));
        assertEquals("Passport", text(again, R.id.textIdentityType));
        assertEquals("E12345678", text(again, R.id.textIdCard));
    }

    @Test
    public void faceAuthenticationUploadsThePhotoAndIsShownOnTheProfile() {
        MyProfileActivity profile = open();
        // "Add" means no face authentication is stored yet.
        assertEquals("Add", ((TextView) profile.findViewById(R.id.textFaceAuthStatus)).getText().toString());
        profile.findViewById(R.id.layoutFaceAuth).performClick();
        FaceAuthAddActivity activity = (FaceAuthAddActivity) startedActivity(shadowOf(profile).peekNextStartedActivityForResult().intent);
        activity.findViewById(R.id.layout_name).performClick();
        finishStarted(activity, "Li Ming");
        activity.findViewById(R.id.layout_id_card).performClick();
        finishStarted(activity, "110105198503121234");
        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting without a photo is refused before anything is sent.
        assertEquals("Please take a photo of your face", ShadowToast.getTextOfLatestToast());

        // The permission is granted first, so the image click opens the camera screen rather than
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.layout_face_auth_image).performClick();
        CameraFaceActivity camera = (CameraFaceActivity) startedActivity(shadowOf(activity).peekNextStartedActivityForResult().intent);
        // Seven bytes are handed straight to the picture callback, standing in for a real shot; no
        // camera object is passed.
        camera.onPictureTaken(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9}, null);
        returnResult(activity, camera);
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Verification submitted", ShadowToast.getTextOfLatestToast());

        List<JsonObject> auths = server.store().list("faceAuths", r -> true);
        assertEquals("110105198503121234", auths.get(0).get("identityCard").getAsString());
        String path = auths.get(0).get("faceAuthPath").getAsString();
        // The stored upload is 7 bytes, the same length as the bytes the callback received.
        assertEquals(7, server.store().find("uploads", "path", path).get("size").getAsInt());
        // Returning the result makes the profile reload, after which it shows "Added" and the row
        // no longer takes clicks.
        returnResult(profile, activity);
        waitForReply();
        assertEquals("Added", ((TextView) profile.findViewById(R.id.textFaceAuthStatus)).getText().toString());
        assertTrue(!profile.findViewById(R.id.layoutFaceAuth).isClickable());
    }
}
