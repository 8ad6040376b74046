/*
 * Runs a two-step picker inside one list. The province field doubles as the step marker: it is
 * null while provinces are listed and set while that province's cities are listed. A tap on a
 * province switches the list to its cities. A tap on a city resets the list to provinces and then
 * reports the pair to the listener, if one is set.
 */
package com.zenvator.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenvator.patient.R;
import com.zenvator.utils.AreaUtils;

import java.util.ArrayList;
import java.util.List;

import area.Area;

/**
 * Picks a province, then one of its cities, from the area data, and hands both to the listener;
 * then the provinces show again.
 */
public class AreaSelectFragment extends Fragment {

    public interface OnAreaSelectedListener {
        void onAreaSelected(Area province, Area city);
    }

    private OnAreaSelectedListener listener;
    private ArrayAdapter<String> adapter;
    private List<Area> shown = new ArrayList<>();
    private Area province;

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_area_select, container, false);
        ListView listView = view.findViewById(R.id.lv_area);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // show fills the adapter, so it can only run after the adapter has been created and set on
        // the list.
        show(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Area area = shown.get(position);
                if (province == null) {
                    show(area);
                } else {
                    // The province is copied before show(null) clears the field, because the
                    // listener must still receive it.
                    Area picked = province;
                    show(null);
                    if (listener != null) {
                        listener.onAreaSelected(picked, area);
                    }
                }
            }
        });
        return view;
    }

    /** Shows the provinces (null) or the cities of the province. */
    private void show(Area province) {
        this.province = province;
        // Parent id "0" lists the top level, the same root the activity picker starts from.
        shown = AreaUtils.getChildren(requireContext(), province == null ? "0" : province.getAreaId());
        adapter.clear();
        for (Area area : shown) {
            adapter.add(area.getAreaName());
        }
    }
}
