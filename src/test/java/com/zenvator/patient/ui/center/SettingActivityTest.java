/*
 * Tests the settings screen against the test server. It covers the version and agreement rows, a
 * password reset guarded by a code the server sends, and logout. Logout is cancelled once and
 * confirmed once: the session must survive the cancel, then be cleared both locally and on the
 * server, and the app must restart at the launcher.
 */
package com.zenvator.patient.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.zenvator.base.LoadUrlActivity;
import com.zenvator.patient.CenterTestCase;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.login.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;

public class SettingActivityTest extends CenterTestCase {

    /**
     * The screen is returned without waiting for any reply, since the rows are tested by clicking
     * them.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void versionAndAgreementRowsOpenTheirPages() {
        SettingActivity activity = open();
        activity.findViewById(R.id.tv_check_version).performClick();
        Activity version = startedActivity(shadowOf(activity).getNextStartedActivity());
        // The version screen must show "Version 1.0" somewhere in its window.
        assertTrue(shownText(version.getWindow().getDecorView()).contains("Version 1.0"));

        activity.findViewById(R.id.tv_user_protocol).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Each agreement row opens the shared web-page activity with a "title" and a "url" extra.
        assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("User agreement", page.getStringExtra("title"));
        assertEquals("https://static.example/h5/app/user_agreement.html", page.getStringExtra("url"));
        activity.findViewById(R.id.tv_agreement).performClick();
        assertEquals("https://static.example/h5/app/agreement.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void resetPasswordNeedsTheCodeTheServerSent() {
        SettingActivity activity = open();
        activity.findViewById(R.id.tv_change_pwd).performClick();
        Activity reset = startedActivity(shadowOf(activity).getNextStartedActivity());
        reset.findViewById(R.id.btn_get_code).performClick();
        waitForReply();
        // The code is sent to the patient's phone number and confirmed with a toast.
        assertEquals("The code was sent to 13800001001", ShadowToast.getTextOfLatestToast());
        // The code the server generated is read from its "validCodes" records, which is the only
        // way the test knows it.
        String code = server.store().list("validCodes", r -> true).get(0).get("code").getAsString();

        ((EditText) reset.findViewById(R.id.et_code)).setText(code.equals("000000") ? "000001" : "000000");
        ((EditText) reset.findViewById(R.id.et_password)).setText("new-secret");
        // The code typed above is chosen to differ from the real one: "000001" if the real code is
        // "000000", otherwise "000000". The server must refuse it.
        reset.findViewById(R.id.btn_submit).performClick();
        waitForReply();
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());

        ((EditText) reset.findViewById(R.id.et_code)).setText(code);
        // With the real code the reset succeeds, the screen finishes, and the server stores the
        // new password.
        reset.findViewById(R.id.btn_submit).performClick();
        waitFor(reset::isFinishing);
        assertEquals("new-secret", server.store().patient().get("password").getAsString());
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndStartsAgain() {
        SettingActivity activity = open();
        activity.findViewById(R.id.tv_log_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels, so the server keeps the patient's token.
        assertEquals("tok-p1001", server.store().patient().get("accessToken").getAsString());

        activity.findViewById(R.id.tv_log_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming clears the local token, and the server's copy is cleared too.
        waitFor(() -> AppConfig.getInstance().getString("accessToken").isEmpty());
        assertEquals("", server.store().patient().get("accessToken").getAsString());
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), start.getComponent().getClassName());
        // The launcher is started with FLAG_ACTIVITY_CLEAR_TASK, so the screens opened before
        // logout are dropped.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
