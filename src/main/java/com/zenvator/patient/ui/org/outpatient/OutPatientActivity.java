/*
 * Lets the user pick an area and then a room of an organisation, then submit an outpatient
 * application. initViews finds the views, and initData fills areaList from the "start.roomList"
 * array of the "data" extra and shows the organisation intro. Tapping the room row fetches the
 * rooms of the chosen area into roomList through RoomListTask. Submit sends orgId, the room id and
 * the area id through AuditTask. The choices live in selectedAreaIndex and selectedRoomIndex,
 * where -1 means nothing chosen, and choosing a different area resets the room.
 */
package com.zenvator.patient.ui.org.outpatient;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import dialog.ActionSheetDialog;

import area.Area;

import http.HttpTask;

import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import request.AuditTask;
import request.RoomListTask;

public class OutPatientActivity extends BaseActivity {

    private TextView introView;
    private RelativeLayout areaLayout;
    private RelativeLayout roomLayout;
    private TextView areaText;
    private TextView roomText;

    /**
     * Both are positions in areaList and roomList. -1 means unselected, and each handler checks
     * for it before indexing either list.
     */
    private int selectedAreaIndex = -1;
    private int selectedRoomIndex = -1;
    /**
     * Filled once in initData from the intent. Each entry is built from a roomId and roomName pair
     * of start.roomList, and these are the first-level choices.
     */
    private ArrayList<Area> areaList = new ArrayList<>();
    /**
     * Replaced by each RoomListTask result, so selectedRoomIndex always points into the list
     * loaded last.
     */
    private List<Area> roomList = new ArrayList<>();

    private String orgId;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_out_patient_apply;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        title = intent.getStringExtra("title");
        setTitleBar(TextUtils.isEmpty(title) ? getString(R.string.outpatient_apply) : title, true);

        JsonObject dataObj;
        try {
            // Any JsonException is caught below and only logged. Entries added to areaList before
            // the failure stay there.
            dataObj = new JsonObject(getIntent().getStringExtra("data"));
            JsonObject startObj = JsonUtils.getJsonObject(dataObj, "start");
            if (startObj != null) {
                JsonObject orgObj = JsonUtils.getJsonObject(startObj, "org");
                // The intro is empty when "start" has no "org" object. If "start" itself is
                // missing, the intro view is left as laid out and areaList stays empty.
                String intro = "";
                if (orgObj != null) {
                    intro = JsonUtils.getString(orgObj, "introduct");
                }
                introView.setText(intro);
                JsonArray roomArray = JsonUtils.getJsonArray(startObj, "roomList");
                if (roomArray != null) {
                    for (int i = 0; i < roomArray.size(); i++) {
                        JsonObject roomObj = JsonUtils.getJsonObjectAt(roomArray, i);
                        // Null entries are skipped, so a position in areaList can differ from the
                        // same entry's position in the JSON array.
                        if (roomObj != null) {
                            Area area = new Area();
                            area.setAreaId(JsonUtils.getString(roomObj, "roomId"));
                            area.setAreaName(JsonUtils.getString(roomObj, "roomName"));
                            areaList.add(area);
                        }
                    }
                }
            }
        } catch (JsonException e) {
            LogUtils.error(e);
        }
    }

    @Override
    protected void initViews() {
        introView = findViewById(R.id.tv_intro);
        areaLayout = findViewById(R.id.rel_area);
        roomLayout = findViewById(R.id.rel_room);
        areaText = findViewById(R.id.tv_area);
        roomText = findViewById(R.id.tv_room);
        submitButton = findViewById(R.id.btn_submit);
    }

    private Button submitButton;

    @Override
    protected void initListeners() {
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(v.getContext(), getString(R.string.select_area));
                for (int i = 0; i < areaList.size(); i++) {
                    // Each item is added with its list position as the index. That index is what
                    // the click handler stores and later uses to look up areaList.
                    dialog.addItem(i, areaList.get(i).getAreaName());
                }
                dialog.setSelectedIndex(selectedAreaIndex);
                dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index, String itemName) {
                        // Picking the area already selected keeps the room choice. Picking another
                        // clears the room text and sets selectedRoomIndex to -1, so submit asks
                        // for a room again. Example: area 0 with room 2, then area 1 picked, gives
                        // indexes 1 and -1.
                        if (selectedAreaIndex != index) {
                            areaText.setText(itemName);
                            roomText.setText("");
                            selectedAreaIndex = index;
                            selectedRoomIndex = -1;
                        }
                    }
                });
                dialog.show();
            }
        });

        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAreaIndex == -1) {
                    showToast(R.string.please_select_area);
                } else {
                    // The room list is fetched again on every tap, for the area currently at
                    // selectedAreaIndex.
                    RoomListTask roomListTask = new RoomListTask(v.getContext());
                    roomListTask.setParams(orgId, areaList.get(selectedAreaIndex).getAreaId());
                    roomListTask.setCallback(new HttpTask.ResultCallback<List<Area>>() {
                        @Override
                        public void onFailure(String sysTime, String message, int errorCode) {
                            showError(message);
                        }

                        @Override
                        public void onSuccess(String sysTime, String description, List<Area> rooms) {
                            roomList.clear();
                            roomList.addAll(rooms);
                            ActionSheetDialog dialog = new ActionSheetDialog(OutPatientActivity.this,
                                    getString(R.string.select_room));
                            for (int i = 0; i < roomList.size(); i++) {
                                dialog.addItem(i, roomList.get(i).getAreaName());
                            }
                            // The previous room index is applied to the newly loaded list. After
                            // an area change it is -1, so nothing is preselected.
                            dialog.setSelectedIndex(selectedRoomIndex);
                            dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(int index, String itemName) {
                                    roomText.setText(itemName);
                                    selectedRoomIndex = index;
                                }
                            });
                            dialog.show();
                        }
                    });
                    roomListTask.setShowLoading(true);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Area is checked before room, so with neither chosen only the area toast appears.
                if (selectedAreaIndex == -1) {
                    showToast(R.string.please_select_area);
                } else {
                    if (selectedRoomIndex == -1) {
                        showToast(R.string.please_select_room);
                    } else {
                        AuditTask auditTask = new AuditTask(v.getContext());
                        // The arguments go in the order orgId, room id, area id, each looked up
                        // through the stored indexes.
                        auditTask.setParams(orgId,
                                roomList.get(selectedRoomIndex).getAreaId(),
                                areaList.get(selectedAreaIndex).getAreaId());
                        auditTask.setCallback(new HttpTask.ResultCallback<String>() {
                            @Override
                            public void onFailure(String sysTime, String message, int errorCode) {
                                showError(message);
                            }

                            @Override
                            public void onSuccess(String sysTime, String description, String data) {
                                Intent intent = new Intent(OutPatientActivity.this, OutPatientAuditActivity.class);
                                // The raw response string is passed on as "data" for
                                // OutPatientAuditActivity to parse, along with orgId and title.
                                // finish removes this form from the back stack.
                                intent.putExtra("data", data);
                                intent.putExtra("orgId", orgId);
                                intent.putExtra("title", title);
                                startActivity(intent);
                                finish();
                            }
                        });
                        auditTask.setShowLoading(true);
                    }
                }
            }
        });
    }
}
