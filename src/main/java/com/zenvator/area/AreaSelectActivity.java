/*
 * Walks the area tree one level at a time. Each screen lists the children of the last picked area,
 * starting from parent "0", and each tap appends the tapped area to picked. The walk ends and
 * returns the result when enough levels are picked or when the tapped area has no children, so a
 * result may hold fewer entries than levels.
 */
package com.zenvator.area;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.AreaUtils;

import java.util.ArrayList;
import java.util.List;

import area.Area;

/**
 * Picks a province, then its city, then (unless "hasArea" is false) the city's district, and
 * returns them in that order as "area" (ArrayList of Area, RESULT_OK). Extra "title" names the
 * screen.
 */
public class AreaSelectActivity extends BaseActivity {
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final ArrayList<Area> picked = new ArrayList<>();
    private List<Area> shown = new ArrayList<>();
    /**
     * The number of picks that ends the walk: 3 with districts, 2 without.
     */
    private int levels;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_select;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.lv_area);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? getString(R.string.title_user_area) : title, true);
        levels = getIntent().getBooleanExtra("hasArea", true) ? 3 : 2;
        show("0");
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = shown.get(position);
                picked.add(area);
                List<Area> children = AreaUtils.getChildren(AreaSelectActivity.this, area.getAreaId());
                // Example with levels 2: tapping a province makes picked size 1, so its cities are
                // shown. Tapping a city makes size 2 and returns [province, city], even if that
                // city has districts.
                if (picked.size() < levels && !children.isEmpty()) {
                    show(area.getAreaId());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("area", picked);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void show(String parentId) {
        shown = AreaUtils.getChildren(this, parentId);
        adapter.clear();
        for (Area area : shown) {
            adapter.add(area.getAreaName());
        }
    }
}
