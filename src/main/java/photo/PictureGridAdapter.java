/*
 * Shows a fixed list of pictures in a grid, one position per picture with no add tile, and
 * forwards taps to the listener. setData copies the given list into the adapter's own, so later
 * changes to the caller's list don't show until setData is called again.
 */
package photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvator.patient.R;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.ItemClickListener;

import java.util.ArrayList;

/**
 * The pictures of a health record in a grid, to look at (mode 2, view only); a tap on a picture
 * goes to the listener with the tapped image view and its position.
 */
public class PictureGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ItemClickListener listener;
    /**
     * getPictureList returns this list itself, so changes made through it alter what the grid
     * shows after the next notifyDataSetChanged.
     */
    private final ArrayList<PicBean> pictures = new ArrayList<>();

    public PictureGridAdapter(Context context, int mode, ItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /** Replaces the pictures; null clears them. */
    public void setData(ArrayList<PicBean> list) {
        pictures.clear();
        if (list != null) {
            pictures.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<PicBean> getPictureList() {
        return pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public PicBean getItem(int position) {
        // Positions run from 0 to getCount() - 1; any other position throws
        // IndexOutOfBoundsException from ArrayList.
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_picture_grid, parent, false);
        ImageView image = view.findViewById(R.id.item_iv_img);
        ImageLoader.load(image, getItem(position).getPicUrl(), R.drawable.img_upload_error);
        // Set on every bind because recycled views would otherwise report the position they were
        // first built for.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
        return view;
    }
}
