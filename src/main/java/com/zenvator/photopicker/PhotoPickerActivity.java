/*
 * Lets the user pick local photos by scanning DCIM and Pictures recursively for jpg, jpeg and png
 * files. The photos are sorted by modification time, newest first, and shown in a grid behind an
 * optional camera tile. choose() is the single path for every pick: SINGLE finishes at once, and
 * MULTI toggles `selected` within maxTotal. A camera shot is added to the front of the list and
 * then goes through choose() too. finishWith() optionally crops the first path square, then either
 * returns the paths or uploads the first one. After an upload the returned list also holds the url
 * from the reply.
 */
package com.zenvator.photopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.net.load.UploadTask;
import com.zenvator.patient.R;
import com.zenvator.utils.FileUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.widget.CheckedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * The photo picker: the device's pictures (DCIM and Pictures, newest first), with a camera tile
 * first when showCamera. SINGLE returns the first photo tapped, MULTI toggles up to maxTotal and
 * returns them on "done". The result extra "select_result" holds the local paths; an AVATAR pick
 * is cropped square, and with an upload url it is uploaded and the result is [path, url].
 */
public class PhotoPickerActivity extends BaseActivity {
    /**
     * Read in initViews; when this extra is absent, the presence of EXTRA_SELECT_TYPE decides the
     * mode.
     */
    public static final String EXTRA_SELECT_MODE = "select_mode";
    /**
     * The most photos MULTI may select; the default is 9.
     */
    public static final String EXTRA_MAX_TOTAL = "max_total";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_TYPE = "select_type";
    /**
     * When this is empty or missing, finishWith returns local paths without uploading.
     */
    public static final String EXTRA_UPLOAD_URL = "upload_url";
    /**
     * When true, cropping happens even if the select type is not AVATAR.
     */
    public static final String EXTRA_CROP = "crop";
    /**
     * Result key for an ArrayList of strings: local paths, followed by the uploaded url when there
     * was an upload.
     */
    public static final String EXTRA_SELECT_RESULT = "select_result";
    /**
     * Request code checked in onActivityResult to recognise the camera's answer.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Every found path, sorted newest first; a camera shot is inserted at index 0.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * Kept in tap order and returned unchanged by the done button.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private SelectMode selectMode;
    private int maxTotal;
    private boolean showCamera;
    /**
     * The file the camera was told to write; it is set before the capture starts and checked when
     * the result comes back.
     */
    private String cameraPath;
    private TextView doneButton;
    private PhotoAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.photo_picker_title, true);
        Intent intent = getIntent();
        selectMode = (SelectMode) intent.getSerializableExtra(EXTRA_SELECT_MODE);
        if (selectMode == null) {
            // For example, an intent with EXTRA_SELECT_TYPE but no mode picks SINGLE, and an
            // intent with neither picks MULTI.
            selectMode = intent.hasExtra(EXTRA_SELECT_TYPE) ? SelectMode.SINGLE : SelectMode.MULTI;
        }
        maxTotal = intent.getIntExtra(EXTRA_MAX_TOTAL, 9);
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        doneButton = findViewById(R.id.picker_done);
        // The done button appears only in MULTI; in SINGLE the first pick finishes the screen.
        doneButton.setVisibility(selectMode == SelectMode.MULTI ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done does nothing until at least one photo is selected.
                if (!selected.isEmpty()) {
                    finishWith(selected);
                }
            }
        });
        // Both folders are scanned into the same list, and a missing or unreadable folder adds
        // nothing.
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // The list is sorted by lastModified, largest first: a file changed at 200 comes before
        // one changed at 100.
        Collections.sort(photos, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        adapter = new PhotoAdapter();
        GridView grid = findViewById(R.id.picker_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                // A null item is the camera tile, so the tap starts a capture into a new image
                // path.
                if (path == null) {
                    cameraPath = FileUtils.createImagePath(PhotoPickerActivity.this);
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is told to write into the file at cameraPath, through the uri
                    // returned by FileUtils.getFileUri.
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(PhotoPickerActivity.this, cameraPath));
                    startActivityForResult(capture, REQUEST_CAMERA);
                } else {
                    choose(path);
                }
            }
        });
        // This must come after the adapter is created, because updateDone notifies it.
        updateDone();
    }

    private void findPhotos(File dir) {
        // listFiles returns null for a folder that cannot be listed, and that case ends the branch
        // like a null dir.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The extension is lowercased, so "IMG_1.JPG" matches "jpg"; it is also computed for
            // folders, but there it is not used.
            String ext = FileUtils.getExtension(file.getName()).toLowerCase();
            if (file.isDirectory()) {
                findPhotos(file);
            } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
                // Absolute paths are stored, so the sort and the result refer to the same files.
                photos.add(file.getAbsolutePath());
            }
        }
    }

    /** SINGLE: returns the photo. MULTI: toggles it, refusing more than maxTotal. */
    private void choose(String path) {
        if (selectMode == SelectMode.SINGLE) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWith(result);
        } else if (selected.remove(path)) {
            updateDone();
        } else if (selected.size() >= maxTotal) {
            showToast(getString(R.string.photo_picker_max, maxTotal));
        } else {
            selected.add(path);
            updateDone();
        }
    }

    private void updateDone() {
        // The button shows the count and the limit, such as 3 of 9, and the notify redraws the
        // check marks.
        doneButton.setText(getString(R.string.photo_picker_done, selected.size(), maxTotal));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is taken only when the capture returned OK and the file now exists; otherwise
        // the list stays as it was.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && new File(cameraPath).exists()) {
            // The shot goes to the front, just behind the camera tile, and then goes through
            // choose() like any tapped photo.
            photos.add(0, cameraPath);
            choose(cameraPath);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        // Cropping applies when the select type is AVATAR or EXTRA_CROP is set, and only the first
        // path is cropped.
        if (getIntent().getSerializableExtra(EXTRA_SELECT_TYPE) == PhotoPickerType.AVATAR
                || getIntent().getBooleanExtra(EXTRA_CROP, false)) {
            String cropped = cropSquare(paths.get(0));
            if (cropped == null) {
                showToast(R.string.photo_picker_crop_failed);
                // When the crop fails the picker stays open, nothing is returned, and the
                // selection is kept.
                return;
            }
            paths = new ArrayList<>();
            // The list is replaced by the single cropped file, so in MULTI with three selections
            // only the cropped first photo is returned.
            paths.add(cropped);
        }
        String uploadUrl = getIntent().getStringExtra(EXTRA_UPLOAD_URL);
        if (TextUtils.isEmpty(uploadUrl)) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECT_RESULT, paths));
            finish();
            return;
        }
        // A final reference, so the callback can append the url to the list it returns.
        final ArrayList<String> result = paths;
        // Only the first path is uploaded, even when several were selected.
        UploadTask upload = new UploadTask(this, uploadUrl, "0", paths.get(0));
        upload.setCallback(new HttpTask.ResultCallback<String>() {
            @Override
            public void onSuccess(String sysTime, String msg, String data) {
                try {
                    // The "url" field of the JSON reply is appended, so a single pick returns
                    // [path, url].
                    result.add(JsonUtils.getString(new JsonObject(data), "url"));
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECT_RESULT, result));
                    finish();
                } catch (JsonException e) {
                    LogUtils.e(e);
                    showToast(R.string.http_error_data);
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // A failed upload only shows the message; the user can pick again.
                showToast(msg);
            }
        });
        upload.execute(true);
    }

    /** The centre square of the photo as a new JPEG file; null when it can't be read or written. */
    private String cropSquare(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // The side of the square is the shorter edge: for 4000x3000 the side is 3000 and the
        // offsets are 500 and 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // The crop goes to a new image path, and the source photo is not changed.
        String target = FileUtils.createImagePath(this);
        try (FileOutputStream out = new FileOutputStream(target)) {
            // The square is written as a JPEG at quality 90.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return target;
        } catch (IOException e) {
            LogUtils.e(e);
            return null;
        }
    }

    /** The camera tile (item null) when showCamera, then the photos. */
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count includes one extra cell for the camera tile when it is shown.
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            if (showCamera) {
                // With the camera shown, every position is shifted by one: position 0 is the tile
                // and position 1 reads photos.get(0).
                return position == 0 ? null : photos.get(position - 1);
            }
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
            }
            String path = getItem(position);
            ImageView photo = convertView.findViewById(R.id.picker_photo);
            CheckedImageView check = convertView.findViewById(R.id.picker_check);
            // The camera view and the photo view are toggled on every call, because recycled cells
            // may have shown the other kind.
            convertView.findViewById(R.id.picker_camera).setVisibility(path == null ? View.VISIBLE : View.GONE);
            photo.setVisibility(path == null ? View.GONE : View.VISIBLE);
            check.setVisibility(path != null && selectMode == SelectMode.MULTI ? View.VISIBLE : View.GONE);
            // contains(null) is false, so the camera tile is never checked.
            check.setChecked(selected.contains(path));
            if (path != null) {
                // Images are loaded only for real paths, with img_upload_error as the fallback
                // drawable.
                ImageLoader.load(photo, path, R.drawable.img_upload_error);
            }
            return convertView;
        }
    }
}
