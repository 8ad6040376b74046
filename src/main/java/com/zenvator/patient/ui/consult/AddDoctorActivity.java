/*
 * Screen offering three ways to find a doctor to add, one per ViewPager tab: by ICD item, by visit
 * room, and by province and city. initViews finds the title bar button, search bar, tab strip and
 * pager. initData builds a pager adapter, links the tabs to it and fills it with three fragments,
 * each given a callback that starts the next screen with the chosen value as an extra.
 * bindListeners wires the title bar button and the search bar to their screens. The view fields
 * are set in initViews and must be set before initData and bindListeners use them.
 */
package com.zenvator.patient.ui.consult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import area.Area;
import bean.IcdBean;
import bean.VisitRoomBean;

import com.zenvator.area.AreaSelectFragment;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.search.SearchIcdDoctorActivity;
import com.zenvator.patient.ui.search.SearchRoomDoctorActivity;
import com.zenvator.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加医生方式选择界面
 */
public class AddDoctorActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Owns the page list; pages only enter it through addFragment.
     */
    private FragmentTabAdapter pagerAdapter;
    private View searchView;
    private TextView rightTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_doctor;
    }

    @Override
    protected void initData() {
        // The adapter is attached and linked to the tabs while still empty; each later addFragment
        // call notifies it, so pages and titles appear as they are added.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        AddDoctorIcdFragment addDoctorIcdFragment = new AddDoctorIcdFragment();
        // The listener is stored before the fragment goes into the pager, because the fragment
        // hands its stored listener to its ListView only in bindListeners; a listener set after
        // that would not reach the list.
        addDoctorIcdFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IcdBean icd = (IcdBean) parent.getItemAtPosition(position);

                Intent intent = new Intent(AddDoctorActivity.this, SearchIcdDoctorActivity.class);
                intent.putExtra("icdName", icd.getIcdName());
                startActivity(intent);
            }
        });
        // Tab order follows the addFragment calls: ICD first, rooms second, area third.
        pagerAdapter.addFragment(getString(R.string.tab_by_icd), addDoctorIcdFragment);

        AddDoctorRoomFragment roomFragment = new AddDoctorRoomFragment();
        roomFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VisitRoomBean visitRoom = (VisitRoomBean) parent.getItemAtPosition(position);

                Intent intent = new Intent(view.getContext(), SearchRoomDoctorActivity.class);
                intent.putExtra("roomName", visitRoom.getRoomName());
                startActivity(intent);
            }
        });
        pagerAdapter.addFragment(getString(R.string.tab_by_room), roomFragment);

        AreaSelectFragment areaSelectFragment = new AreaSelectFragment();
        areaSelectFragment.setOnAreaSelectedListener(new AreaSelectFragment.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(Area province, Area city) {
                Intent intent = new Intent(AddDoctorActivity.this, HosAndRoomSelectActivity.class);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                startActivity(intent);
            }
        });
        pagerAdapter.addFragment(getString(R.string.tab_by_hos_room), areaSelectFragment);
    }

    /**
     * Pager adapter backed by two parallel lists, where titles.get(i) names fragments.get(i); both
     * grow together only in addFragment, so their indexes stay aligned.
     */
    private static class FragmentTabAdapter extends FragmentPagerAdapter {

        private List<String> titles = new ArrayList<>();
        private List<Fragment> fragments = new ArrayList<>();

        public void addFragment(String title, Fragment fragment) {
            titles.add(title);
            fragments.add(fragment);
            // Tells the pager the count changed; without it the pager keeps its old count and a
            // page added after setAdapter would not show.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment is resumed,
         * and the other pages stay started.
         */
        private FragmentTabAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged treat all current pages as removed, so
         * the pager asks getItem again for each position.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // 界面切换时更新fragment
            return POSITION_NONE;
        }
    }

    @Override
    protected void bindListeners() {
        // The right title bar button opens DYActivity; the search bar opens SearchActivity with no
        // org id or name, unlike the search on the consult tab.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), DYActivity.class));
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.title_activity_add_doctor, true);
        rightTextView = findViewById(R.id.btn_right);
        rightTextView.setText(R.string.title_activity_add_doctor_dy);
        rightTextView.setVisibility(View.VISIBLE);
        searchView = findViewById(R.id.ll_search);
        // The search bar is a shared layout; only its hint is changed here, to ask for a doctor
        // name.
        TextView searchHintTextView = searchView.findViewById(R.id.edt_keyword);
        searchHintTextView.setHint(R.string.hint_input_doctor_name);
        tabLayout = findViewById(R.id.tl_title);
        viewPager = findViewById(R.id.vp_pager);
    }
}
