/*
 * Builds rows from HealthRecordAdapter, ReferralAdapter and MedicineAdapter and reads back the
 * texts of their views. The assertions compare against the app's own string resources rather than
 * literal copies. The helper text returns null for a hidden view, so each assertion checks
 * visibility and content at once. The health-record test passes the first row back in as
 * convertView for the second, which also checks that every field is reset when a row is recycled.
 */
package adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvator.patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.PhysicalCheckRecord;
import model.Prescription;
import model.TieredMedicalBean;

/** The rows the adapters build from their beans, through the app's own layouts and texts. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {
    /**
     * The application context supplies the resources and layouts the adapters inflate, so no
     * activity is needed.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Null stands for any visibility other than VISIBLE, so a hidden field never matches a
        // text, not even an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void healthRecordRowsFollowRecorderTypeAndStatus() {
        HealthRecordAdapter adapter = new HealthRecordAdapter(context);
        PhysicalCheckRecord check = new PhysicalCheckRecord();
        // Recorder type 4 gives the check label and shows the check time cut to day form, while
        // the room stays hidden. Type 1 below gives the medical label and shows the room instead.
        check.setRecorderType(4);
        check.setStatus("3");
        check.setCheckTime("20261215093000000");
        check.setRoomName("Cardiology");
        PhysicalCheckRecord record = new PhysicalCheckRecord();
        record.setRecorderType(1);
        // Status 9 has no label, so the recycled status view must be hidden rather than keep the
        // first row's read label.
        record.setStatus("9");
        record.setRoomName("Cardiology");
        adapter.add(check);
        adapter.add(record);

        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals(context.getString(R.string.row_record_type_check), text(row, R.id.row_record_type));
        assertEquals(context.getString(R.string.row_record_status_read), text(row, R.id.row_record_status));
        assertEquals("2026-12-15", text(row, R.id.row_record_check_time));
        assertEquals(null, text(row, R.id.row_record_room));

        // The recycled row shows the other type's labels and hides an unknown status.
        row = adapter.getView(1, row, new FrameLayout(context));
        assertEquals(context.getString(R.string.row_record_type_medical), text(row, R.id.row_record_type));
        assertEquals(null, text(row, R.id.row_record_status));
        assertEquals("Cardiology", text(row, R.id.row_record_room));
    }

    @Test
    public void referralAndMedicineRowsFormatTheirValues() {
        ReferralAdapter referrals = new ReferralAdapter(context);
        TieredMedicalBean referral = new TieredMedicalBean();
        referral.setStatus("2");
        referrals.add(referral);
        View row = referrals.getView(0, null, new FrameLayout(context));
        // Status "2" serves as an index into the row_referral_status array, so reordering that
        // array changes the text this row shows.
        assertEquals(context.getResources().getStringArray(R.array.row_referral_status)[2], text(row, R.id.row_referral_status));

        MedicineAdapter medicines = new MedicineAdapter(context, 1);
        Prescription.Medicine whole = new Prescription.Medicine();
        whole.setMedicineName("Ginseng");
        whole.setSpecification("10g");
        whole.setConflictsNum(2);
        whole.setMedicineNum(3);
        whole.setUnit("g");
        Prescription.Medicine part = new Prescription.Medicine();
        part.setMedicineName("Licorice");
        part.setMedicineNum(2.5);
        part.setUnit("g");
        medicines.add(whole);
        medicines.add(part);
        row = medicines.getView(0, null, new FrameLayout(context));
        // The name joins the one-based position, the specification in full-width brackets and a
        // trailing marker for a medicine with conflicts. A medicine without a specification or
        // conflicts, as in the second row, gets the bare name.
        assertEquals("1、Ginseng（10g） **", text(row, R.id.row_medicine_name));
        // A whole amount of 3 prints without a decimal point, while 2.5 below keeps its fraction,
        // so amounts are not printed with a fixed number of places.
        assertEquals("x3g", text(row, R.id.row_medicine_num));
        row = medicines.getView(1, null, new FrameLayout(context));
        assertEquals("2、Licorice", text(row, R.id.row_medicine_name));
        assertEquals("x2.5g", text(row, R.id.row_medicine_num));
    }
}
