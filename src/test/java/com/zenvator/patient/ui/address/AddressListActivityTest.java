/*
 * Tests the address list screen against the addresses stored on the server. The first test adds an
 * address through AddressEditActivity, checking that an area must be chosen and using the area
 * picker it starts. It then edits that address and deletes it, checking the server store after
 * each step. The second test opens the list with business extras and checks that tapping a row
 * returns the address together with a Prescription carrying the express price. List rows follow
 * the list view's header views, so positions are offset by getHeaderViewsCount.
 */
package com.zenvator.patient.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.CenterTestCase;
import com.zenvator.patient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import model.Address;
import model.Prescription;

public class AddressListActivityTest extends CenterTestCase {

    private List<JsonObject> addresses() {
        // Returns every stored address in store order; the seed holds one, so index 1 is the one
        // the test adds.
        return server.store().list("addresses", r -> true);
    }

    private AddressListActivity open(Intent intent) {
        AddressListActivity activity = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        // The list loads asynchronously, and a closed loading dialog marks its reply as handled.
        waitForReply();
        return activity;
    }

    /** Picks the rows of the area screen the caller started, one level after another. */
    private static void pickArea(Activity caller, String... names) {
        // Peeks rather than consumes the start, so returnResult can take the same start
        // afterwards.
        Activity picker = startedActivity(shadowOf(caller).peekNextStartedActivityForResult().intent);
        for (String name : names) {
            ListView list = picker.findViewById(R.id.lv_area);
            int position = 0;
            while (!name.equals(list.getAdapter().getItem(position))) {
                position++;
            }
            // Each click moves the same list to the next level, so names go from the outer area to
            // the inner one.
            list.performItemClick(null, position, 0);
        }
        returnResult(caller, picker);
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        AddressListActivity list = open(new Intent());
        ListView listView = list.findViewById(R.id.addressList);
        // Only the seeded address is listed; header rows are subtracted from the adapter's count.
        assertEquals(1, listView.getAdapter().getCount() - listView.getHeaderViewsCount());

        list.findViewById(R.id.btn_right).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        // With an address already present, the edit screen is started with isFirst false; the
        // default of true makes a missing extra fail the test.
        assertEquals(false, started.getBooleanExtra("isFirst", true));
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, started).setup().get();
        ((EditText) edit.findViewById(R.id.name)).setText("Wang Hua");
        ((EditText) edit.findViewById(R.id.phoneNum)).setText("13700003003");
        ((EditText) edit.findViewById(R.id.address)).setText("9 Lake Road");
        edit.findViewById(R.id.btn_right).performClick();
        // Saving is refused until an area is picked, even with every other field filled.
        assertEquals("Please choose the area", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.areaSelect).performClick();
        pickArea(edit, "Guangdong", "Shenzhen", "Nanshan");
        edit.findViewById(R.id.btn_right).performClick();
        waitFor(edit::isFinishing);
        JsonObject added = addresses().get(1);
        // The stored areaId belongs to the innermost area picked, not to the names shown.
        assertEquals("440305", added.get("areaId").getAsString());
        assertEquals("Wang Hua", added.get("userName").getAsString());
        // The edit screen was built directly, so its result is handed back to the list by hand,
        // with the intent that started it.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitForReply();
        // Makes the ListView create its child rows so their texts can be read.
        shadowOf(listView).populateItems();
        // The row shows the area names joined by spaces, with the street appended directly after
        // them.
        assertTrue(shownText(listView).contains("Guangdong Shenzhen Nanshan9 Lake Road"));

        // Edit the new address through its swipe menu: the stored area is shown and kept.
        Address address = (Address) listView.getAdapter().getItem(listView.getHeaderViewsCount() + 1);
        Intent editIntent = new Intent(RuntimeEnvironment.getApplication(), AddressEditActivity.class).putExtra("address", address);
        edit = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
        // The edit screen fills the area from the address passed in, and saving again keeps its
        // areaId, as asserted below.
        assertEquals("Guangdong Shenzhen Nanshan", ((android.widget.TextView) edit.findViewById(R.id.area)).getText().toString());
        ((EditText) edit.findViewById(R.id.address)).setText("10 Lake Road");
        edit.findViewById(R.id.btn_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("10 Lake Road", addresses().get(1).get("address").getAsString());
        assertEquals("440305", addresses().get(1).get("areaId").getAsString());

        // Builds a fresh edit screen from the same intent, which still carries the address as it
        // was before the street change.
        edit = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation first; the positive button removes the address and leaves
        // only the seeded one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals(1, addresses().size());
    }

    @Test
    public void selectModeReturnsTheAddressWithItsExpressPrice() {
        // With these business extras, tapping a row returns its address to the caller instead of
        // opening the editor.
        Intent intent = new Intent().putExtra("bizId", "pr1").putExtra("bizType", 27).putExtra("addressId", "").putExtra("ext", 1);
        AddressListActivity list = open(intent);
        ListView listView = list.findViewById(R.id.addressList);
        shadowOf(listView).populateItems();
        // The first row after the headers is the seeded address a1.
        listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
        waitFor(list::isFinishing);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("a1", ((Address) result.getSerializableExtra("address")).getAddressId());
        Prescription price = (Prescription) result.getSerializableExtra("presc");
        // The express price comes back as text with two decimals, tied to the prescription id
        // passed as bizId.
        assertEquals("8.00", price.getExpressPrice());
        assertEquals("pr1", price.getPrescId());
    }
}
