/*
 * Lists the Medicine entries of a prescription in one of two row layouts chosen by viewType: 1
 * selects the herbal layout and any other value the standard one. The same test picks the layout
 * in the constructor and in getView, so inflated rows match the binding branch. Herbal rows show a
 * numbered name with specification, one asterisk per conflict, an optional special description and
 * a quantity formatted by StringUtils.formatNumber. Standard rows show a numbered name, the usage
 * text and a quantity truncated to int.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.patient.R;

import com.zenvator.utils.StringUtils;

import model.Prescription.Medicine;

import display.DisplayUtils;

public class MedicineAdapter extends ArrayAdapter<Medicine> {
    private LayoutInflater inflater;
    private int viewType;

    /**
     * Fields for both layouts; each branch below writes only the ones its layout uses.
     */
    private class ViewHolder {
        TextView nameSpec;
        TextView quantity;
        TextView specialDesc;
        TextView usage;
    }

    public MedicineAdapter(Context context, int viewType) {
        super(context, viewType == 1 ? R.layout.listitem_medicine_herbal : R.layout.listitem_medicine);
        this.inflater = LayoutInflater.from(context);
        this.viewType = viewType;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(this.viewType == 1 ? R.layout.listitem_medicine_herbal : R.layout.listitem_medicine, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nameSpec = view.findViewById(R.id.row_medicine_name);
            viewHolder.quantity = view.findViewById(R.id.row_medicine_num);
            viewHolder.specialDesc = view.findViewById(R.id.row_medicine_special);
            viewHolder.usage = view.findViewById(R.id.row_medicine_usage);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Medicine medicine = getItem(position);
        if (this.viewType == 1) {
            // Text starts with the 1-based position and "、", then the name, then the specification
            // in full-width parentheses only when it is non-empty. Example: position 0, name A,
            // spec 10g gives "1、A（10g）".
            StringBuilder sb = new StringBuilder(((position + 1) + "、") + medicine.getMedicineName() + (!TextUtils.isEmpty(medicine.getSpecification()) ? "（" + medicine.getSpecification() + "）" : ""));
            int conflictsNum = medicine.getConflictsNum();
            // One asterisk per conflict after a space, e.g. 2 conflicts append " **". Zero or a
            // negative count appends nothing.
            if (conflictsNum > 0) {
                sb.append(' ');
                for (int j = 0; j < conflictsNum; j++) {
                    sb.append('*');
                }
            }
            viewHolder.nameSpec.setText(sb.toString());
            String speciaDesc = medicine.getSpeciaDesc();
            // An empty or null description hides the field. Both cases set visibility so a
            // recycled row does not keep the previous item's description showing.
            if (TextUtils.isEmpty(speciaDesc)) {
                viewHolder.specialDesc.setVisibility(View.GONE);
            } else {
                viewHolder.specialDesc.setVisibility(View.VISIBLE);
                viewHolder.specialDesc.setText("（" + speciaDesc + "）");
            }
            viewHolder.quantity.setText("x" + StringUtils.formatNumber(medicine.getMedicineNum()) + medicine.getUnit());
        } else {
            viewHolder.nameSpec.setText(((position + 1) + "、") + medicine.getMedicineName() + (!TextUtils.isEmpty(medicine.getSpecification()) ? "（" + medicine.getSpecification() + "）" : ""));
            viewHolder.usage.setText(medicine.getUsage());
            // The cast truncates toward zero, so 2.5 shows as "x2" before the unit, while the
            // herbal branch passes the count through formatNumber instead.
            viewHolder.quantity.setText("x" + (int) medicine.getMedicineNum() + medicine.getUnit());
        }
        return view;
    }
}
