/*
 * Backs a photo grid for editing a record and remembers which server photos were taken away.
 * setPictures swaps in a new list and records the ids of server photos missing from it, while
 * addSelected and addCameraPhoto append local paths up to the limit. getPaths and getRemovedIds
 * then give what to upload and what to delete. getCount adds one position past the photos for the
 * add tile, which getItem reports as null.
 */
package photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvator.patient.R;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a record being edited: those on the server, then the new local ones (PicBeans
 * without id), then an "add" tile while there are fewer than MAX_PHOTOS. Taps report
 * R.id.photoView or R.id.add.
 */
public class PhotoAdapter extends BaseAdapter {
    public static final int MAX_PHOTOS = 10;

    private final Context context;
    private final ItemClickListener listener;
    /**
     * setPictures replaces this list rather than copying it, so the list passed there and the one
     * getPictureList returns are the adapter's live data.
     */
    private ArrayList<PicBean> pictures = new ArrayList<>();
    /** Ids of server photos that setPictures dropped. */
    private final List<String> removedIds = new ArrayList<>();

    public PhotoAdapter(Context context, int type, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The new local photos, not yet uploaded. */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (PicBean picture : pictures) {
            // A null id marks a photo that has never been uploaded, so its picUrl is the local
            // path.
            if (picture.getId() == null) {
                paths.add(picture.getPicUrl());
            }
        }
        return paths;
    }

    /** The ids of the server photos removed since the record was loaded, joined by commas. */
    public String getRemovedIds() {
        return TextUtils.join(",", removedIds);
    }

    public ArrayList<PicBean> getPictureList() {
        return pictures;
    }

    /**
     * For example, old [a, b, local] and new [a, local] give kept [a, null], so b goes into
     * removedIds; the local photo has no id and is never recorded.
     */
    public void setPictures(ArrayList<PicBean> list) {
        List<String> kept = new ArrayList<>();
        for (PicBean picture : list) {
            kept.add(picture.getId());
        }
        for (PicBean old : pictures) {
            // The last check stops an id from being added twice when setPictures is called
            // repeatedly.
            if (old.getId() != null && !kept.contains(old.getId()) && !removedIds.contains(old.getId())) {
                removedIds.add(old.getId());
            }
        }
        pictures = list;
        notifyDataSetChanged();
    }

    public void addCameraPhoto(String path) {
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        addSelected(list);
    }

    public void addSelected(ArrayList<String> list) {
        for (String path : list) {
            // Paths beyond the limit are dropped without notice: with 8 photos and 5 selected,
            // only the first 2 are added.
            if (pictures.size() < MAX_PHOTOS) {
                pictures.add(new PicBean(path));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 3 photos give 4 positions, the last being the add tile; at 10 photos there
        // are exactly 10 positions and no tile.
        return pictures.size() < MAX_PHOTOS ? pictures.size() + 1 : pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return position < pictures.size() ? pictures.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_photo, parent, false);
        }
        PicBean item = (PicBean) getItem(position);
        ImageView photoView = convertView.findViewById(R.id.photoView);
        View addView = convertView.findViewById(R.id.add);
        // The same recycled view serves both kinds of cell, so both visibilities are set every
        // time.
        photoView.setVisibility(item == null ? View.GONE : View.VISIBLE);
        addView.setVisibility(item == null ? View.VISIBLE : View.GONE);
        if (item != null) {
            ImageLoader.load(photoView, item.getPicUrl(), R.drawable.img_upload_error);
        }
        // A new listener on every bind keeps the position current in recycled views. Callers tell
        // a photo tap from an add tap by the id of v.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        };
        photoView.setOnClickListener(click);
        addView.setOnClickListener(click);
        return convertView;
    }
}
