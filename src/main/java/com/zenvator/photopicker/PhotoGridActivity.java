/*
 * Shows a grid of PicBean photos from "pictureList", and a missing list gives an empty grid.
 * GridAdapter reads the pictures list directly, so delete() changes the list in place and then
 * notifies the adapter. After every deletion the result intent is rebuilt, so leaving at any point
 * returns the current list and all ids deleted so far. Deleting nothing sets no result at all.
 * Tapping a photo opens PhotoPreviewIntent on its url.
 */
package com.zenvator.photopicker;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import photo.PicBean;

/**
 * A record's photos ("pictureList"); a tap opens one. With "type" 1 each can be deleted: the
 * result holds the remaining "pictureList" and "deleteId", the deleted ids joined by commas.
 */
public class PhotoGridActivity extends BaseActivity {
    /**
     * Shared with GridAdapter; every removal here shows up at the next redraw.
     */
    private ArrayList<PicBean> pictures;
    /**
     * Ids of the removed pictures, in deletion order; a picture with a null id is removed from the
     * grid but not recorded.
     */
    private final List<String> deletedIds = new ArrayList<>();
    private boolean editable;
    private GridAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initViews() {
        setTitle(R.string.photo_grid_title, true);
        pictures = (ArrayList<PicBean>) getIntent().getSerializableExtra("pictureList");
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        // Only type 1 turns on deleting; a missing extra defaults to 3, which gives a read-only
        // grid.
        editable = getIntent().getIntExtra("type", 3) == 1;
        adapter = new GridAdapter();
        ((GridView) findViewById(R.id.photo_grid_view)).setAdapter(adapter);
    }

    private void delete(PicBean picture) {
        // The picture object is the one bound to the tapped row, so that exact entry is removed.
        pictures.remove(picture);
        if (picture.getId() != null) {
            deletedIds.add(picture.getId());
        }
        // Notified at once, so the deleted cell disappears before the result is built.
        adapter.notifyDataSetChanged();
        Intent result = new Intent();
        result.putExtra("pictureList", pictures);
        // For example, deleting pictures with ids "4" and then "9" gives "4,9"; with no recorded
        // ids the string is empty.
        result.putExtra("deleteId", TextUtils.join(",", deletedIds));
        // This is set after every deletion, so the last call carries the whole history.
        setResult(RESULT_OK, result);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public PicBean getItem(int position) {
            // This reads the shared list, so positions shift after a deletion and are rebound on
            // the next getView.
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so both click listeners are set again on every call and act
                // on the picture now at this position.
                convertView = getLayoutInflater().inflate(R.layout.item_photo_grid, parent, false);
            }
            final PicBean picture = getItem(position);
            ImageView photo = convertView.findViewById(R.id.grid_photo);
            // Loads the picture url, with img_upload_error as the fallback drawable.
            ImageLoader.load(photo, picture.getPicUrl(), R.drawable.img_upload_error);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(v.getContext());
                    intent.setPhotoPath(picture.getPicUrl());
                    startActivity(intent);
                }
            });
            View deleteView = convertView.findViewById(R.id.grid_delete);
            // The delete control is hidden unless type was 1, and its listener is set either way.
            deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(picture);
                }
            });
            return convertView;
        }
    }
}
