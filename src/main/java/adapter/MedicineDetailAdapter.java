/*
 * Lists Medicine entries with their prices, where viewType 1 selects the herbal price layout and
 * any other value the standard one, both in the constructor and in getView. Herbal rows have no
 * number and show a single label built from the price, unit and formatted quantity. Standard rows
 * are numbered, show the price alone and a separate quantity truncated to int.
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

public class MedicineDetailAdapter extends ArrayAdapter<Medicine> {
    private LayoutInflater inflater;
    private int viewType;

    private class ViewHolder {
        TextView nameSpec;
        TextView priceLabel;
        TextView quantity;
    }

    public MedicineDetailAdapter(Context context, int viewType) {
        super(context, viewType == 1 ? R.layout.listitem_medicine_price_herbal : R.layout.listitem_medicine_price);
        this.inflater = LayoutInflater.from(context);
        this.viewType = viewType;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(this.viewType == 1 ? R.layout.listitem_medicine_price_herbal : R.layout.listitem_medicine_price, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nameSpec = view.findViewById(R.id.row_medicine_price_name);
            viewHolder.priceLabel = view.findViewById(R.id.row_medicine_price);
            viewHolder.quantity = view.findViewById(R.id.row_medicine_num);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Medicine medicine = getItem(position);
        StringBuilder sb = new StringBuilder();
        // Only the non-herbal layout gets the 1-based position prefix, e.g. position 2 gives "3、"
        // before the name.
        sb.append(this.viewType == 1 ? medicine.getMedicineName() : (position + 1) + "、" + medicine.getMedicineName());
        // The specification is appended in full-width parentheses only when non-empty; otherwise
        // nothing is added.
        sb.append(TextUtils.isEmpty(medicine.getSpecification()) ? "" : "（" + medicine.getSpecification() + "）");
        viewHolder.nameSpec.setText(sb.toString());
        if (this.viewType == 1) {
            // The row_medicine_price_unit_num string resource takes the price, unit and formatted
            // quantity as its three arguments; the quantity view is not written in this branch.
            viewHolder.priceLabel.setText(getContext().getString(R.string.row_medicine_price_unit_num, medicine.getPrice(), medicine.getUnit(), StringUtils.formatNumber(medicine.getMedicineNum())));
        } else {
            viewHolder.priceLabel.setText(getContext().getString(R.string.row_medicine_price_only, medicine.getPrice()));
            // The cast truncates the count, e.g. 3.0 shows as "x3".
            viewHolder.quantity.setText("x" + (int) medicine.getMedicineNum());
        }
        return view;
    }
}
