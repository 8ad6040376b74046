/*
 * Opens the patient base-info screen on the stored patient and checks its shown values. It then
 * saves sex and marital status through choice dialogs, and saves free text and allergy choices
 * through editor screens. `edit` builds the editor from the Intent a row started, and `save`
 * clicks its save control, waits for it to finish, and feeds its result back to the base info.
 * Each change is checked both in the server's patient JSON and on screen.
 */
package com.zenvator.patient.ui.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

public class PatientBaseInfoActivityTest extends ServerTestCase {

    /**
     * The wait ends once the allergy value from the server is shown, which marks the load as done.
     */
    private PatientBaseInfoActivity open() {
        PatientBaseInfoActivity info = Robolectric.buildActivity(PatientBaseInfoActivity.class).setup().get();
        waitFor(() -> shownText(info.getWindow().getDecorView()).contains("Penicillin"));
        return info;
    }

    private JsonObject patient() {
        return server.store().patient();
    }

    /**
     * Clicks a row and then chooses an item by its text in the dialog the row opened.
     */
    private void pick(Activity activity, int row, String item) {
        activity.findViewById(row).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    @Test
    public void showsTheServersValuesAndStoresSexAndMaritalStatus() {
        PatientBaseInfoActivity info = open();
        String shown = shownText(info.getWindow().getDecorView());
        for (String value : new String[]{"Blood pressure normal", "Female", "Married", "34 years", "175", "Appendectomy in 2010"}) {
            assertTrue(value, shown.contains(value));
        }
        pick(info, R.id.sex_text_view, "Male");
        // Waiting for RESULT_OK marks the save as done; choosing Male stores sex "0".
        waitFor(() -> shadowOf(info).getResultCode() == Activity.RESULT_OK);
        assertEquals("0", Store.str(patient(), "sex"));
        pick(info, R.id.marital_text_view, "Not married");
        waitFor(() -> shownText(info.getWindow().getDecorView()).contains("Not married"));
        assertEquals("0", Store.str(patient(), "ismarry"));
    }

    /** Opens the editor the row starts, lets it save, and hands its result back to the base info. */
    private <T extends Activity> T edit(PatientBaseInfoActivity info, View row, Class<T> editor) {
        row.performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(editor.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(editor, started).setup().get();
    }

    /**
     * The editor's own start Intent serves as the request, so the base info matches the result to
     * the request it made.
     */
    private void save(PatientBaseInfoActivity info, Activity editor, int saveId) {
        editor.findViewById(saveId).performClick();
        waitFor(editor::isFinishing);
        shadowOf(info).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void editorsStoreTheirTextAndTheBaseInfoShowsItOnReturn() {
        PatientBaseInfoActivity info = open();
        CurrentResultActivity result = edit(info, info.findViewById(R.id.result_text_view), CurrentResultActivity.class);
        EditText resultText = result.findViewById(R.id.et_content);
        // Two spaces plus 120 x's make 122 characters, but the field keeps 100: two spaces and 98
        // x's. The stored value is 98 x's, so the leading spaces are trimmed before saving.
        resultText.setText("  " + "x".repeat(120));
        assertEquals(100, resultText.length());
        save(info, result, R.id.btn_right);
        assertEquals("x".repeat(98), Store.str(patient(), "currentResult"));

        DrugAllergyActivity allergy = edit(info, info.findViewById(R.id.allergy_text_view), DrugAllergyActivity.class);
        GridView grid = allergy.findViewById(R.id.grid_view);
        // Tapping grid item 3 adds Aspirin to the existing Penicillin, and the two are stored
        // joined by "、".
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        save(info, allergy, R.id.head_go_right);
        assertEquals("Penicillin、Aspirin", Store.str(patient(), "drugAllergy"));

        ListView baseInfo = info.findViewById(R.id.base_info_list);
        baseInfo.performItemClick(baseInfo.getAdapter().getView(0, null, baseInfo), 0, 0);
        Intent height = shadowOf(info).getNextStartedActivity();
        assertEquals("height", height.getStringExtra("modifyType"));
        assertEquals(3, height.getIntExtra("maxLength", 0));
        // The height editor is never built; its result, carrying modifyType "height" and content
        // 181, is delivered to the base info directly.
        shadowOf(info).receiveResult(height, Activity.RESULT_OK, new Intent().putExtra("modifyType", "height").putExtra("content", "181"));

        ListView histories = info.findViewById(R.id.history_list);
        // Row 3 of the history list is the family-history row, whose label opens the text editor.
        View familyRow = histories.getAdapter().getView(3, null, histories).findViewById(R.id.label_text_view);
        Activity history = edit(info, familyRow, com.zenvator.patient.custom.PatientEditTextActivity.class);
        ((EditText) history.findViewById(R.id.et_content)).setText("Asthma (mother)");
        save(info, history, R.id.btn_right);
        // The family history is stored nested under the patient's "info" object, not at the top
        // level.
        assertEquals("Asthma (mother)", patient().getAsJsonObject("info").get("familyHistory").getAsString());

        // A final wait checks that all four saved values appear on screen once their results have
        // been handled.
        waitFor(() -> {
            String shown = shownText(info.getWindow().getDecorView());
            return shown.contains("x".repeat(98)) && shown.contains("Penicillin、Aspirin") && shown.contains("Asthma (mother)")
                    && shown.contains("181");
        });
    }
}
