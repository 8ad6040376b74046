/*
 * Drives the one-field editor activities as a user would: it fills the et_content field, presses
 * the title bar's right button, then reads the toast, the finishing state and the result intent.
 * CustomSimpleEditTextActivity is checked for its ID-card and e-mail checks and its length limit.
 * PatientSimpleEditTextActivity is checked for its empty-field check and for saving the value on
 * the server under the key named by modifyType. Each open builds a fresh activity through setup,
 * so every extra must be on the intent before it is called.
 */
package com.zenvator.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvator.patient.CenterTestCase;
import com.zenvator.patient.R;
import com.zenvator.patient.custom.PatientSimpleEditTextActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CustomSimpleEditTextActivityTest extends CenterTestCase {

    /**
     * Setting the class on the caller's intent keeps all its extras while aiming it at the
     * activity under test.
     */
    private <T extends Activity> T open(Class<T> type, Intent extras) {
        extras.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, extras).setup().get();
    }

    private static void save(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.et_content)).setText(text);
        editor.findViewById(R.id.btn_right).performClick();
    }

    @Test
    public void idCardAndEmailChecksRefuseBadTextAndLengthIsCut() {
        // With verifyType 0 the ID-card check applies, so the first number is refused with a toast
        // and the screen stays open.
        Activity idEditor = open(CustomSimpleEditTextActivity.class, new Intent().putExtra("verifyType", 0).putExtra("maxLength", 18));
        save(idEditor, "110105198503121235");
        assertEquals("Please enter a valid ID card number", ShadowToast.getTextOfLatestToast());
        assertFalse(idEditor.isFinishing());
        // The 21 characters are cut to the maxLength of 18 before the check; the cut text passes
        // and is returned as the content.
        save(idEditor, "110105198503121234999");
        assertEquals(Activity.RESULT_OK, shadowOf(idEditor).getResultCode());
        assertEquals("110105198503121234", shadowOf(idEditor).getResultIntent().getStringExtra("content"));

        // With verifyType 1 the e-mail check applies instead: an address ending at the @ is
        // refused, and a complete one lets the screen finish.
        Activity mailEditor = open(CustomSimpleEditTextActivity.class, new Intent().putExtra("verifyType", 1).putExtra("inputType", 32));
        save(mailEditor, "li.ming@");
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        assertFalse(mailEditor.isFinishing());
        save(mailEditor, "li.ming@example.com");
        assertTrue(mailEditor.isFinishing());
    }

    @Test
    public void healthInfoFieldIsStoredUnderItsModifyTypeAndMustNotBeEmpty() {
        Intent extras = new Intent().putExtra("title", "Height").putExtra("isMust", true).putExtra("modifyType", "height");
        Activity editor = open(PatientSimpleEditTextActivity.class, extras);
        // A lone space counts as empty, so the text is trimmed before the isMust check, and the
        // toast builds its message from the title extra.
        save(editor, " ");
        assertEquals("Please enter Height", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        save(editor, "172");
        // The save completes asynchronously, so the test waits for the editor to finish before it
        // reads the stored patient info.
        waitFor(editor::isFinishing);
        assertEquals("172", server.store().patient().getAsJsonObject("info").get("height").getAsString());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("height", result.getStringExtra("modifyType"));
        assertEquals("172", result.getStringExtra("content"));
    }
}
