/*
 * Tests the real-name form against the test server. realNameChecked() asks the server directly for
 * the same check the booking screens use. The test checks that the answer is false before the form
 * is submitted and true after it, and that the stored patient record holds the entered name,
 * certificate type and number.
 */
package com.zenvator.patient.ui.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zenvator.patient.CenterTestCase;
import com.zenvator.patient.R;

import http.HttpTask;
import patient.profile.RealNameCheckRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RealNameActivityTest extends CenterTestCase {

    /** The server's answer to the real-name check that the booking screens ask. */
    private static boolean realNameChecked() {
        // A one-element array lets the anonymous callback hand back its answer; null means no
        // reply yet.
        Boolean[] answer = new Boolean[1];
        RealNameCheckRequest request = new RealNameCheckRequest(RuntimeEnvironment.getApplication());
        request.setCallback(new HttpTask.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(String sysTime, String msg, Boolean data) {
                answer[0] = data;
            }
        });
        request.execute(false);
        waitFor(() -> answer[0] != null);
        // Reached only after a reply has arrived, so the unboxing never sees null.
        return answer[0];
    }

    @Test
    public void nameCertificateTypeAndNumberAreStored() {
        // The check is false before the patient has submitted a real name.
        assertEquals(false, realNameChecked());
        RealNameActivity activity = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        activity.findViewById(R.id.btn_confirm).performClick();
        // An empty name is the first thing rejected, before the certificate fields are looked at.
        assertEquals("Please enter your real name", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_change_real_name).performClick();
        finishStarted(activity, "Li Ming");
        activity.findViewById(R.id.tv_change_cert_type).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ID card");
        activity.findViewById(R.id.tv_change_cert_number).performClick();
        finishStarted(activity, "110105198503121234");
        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Verification submitted", ShadowToast.getTextOfLatestToast());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject patient = server.store().patient();
        assertEquals("Li Ming", patient.get("patientName").getAsString());
        // "ID card" is stored as identity type 0.
        assertEquals(0, patient.get("identityType").getAsInt());
        assertEquals("110105198503121234", patient.get("identityCard").getAsString());
        // After submitting, the same server check returns true.
        assertEquals(true, realNameChecked());
    }
}
