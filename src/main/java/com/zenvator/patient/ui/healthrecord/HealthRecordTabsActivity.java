/*
 * Hosts the multi-type health record view: a pager with an all-records tab first, then one list
 * fragment for each name in the record_type_names array, linked to a tab bar. The title-bar button
 * starts an upload: the user picks a type, and the editor then opens with that type as its request
 * code. onActivityResult sends every other successful result to reloadPage, which refreshes the
 * tab for that type and the all-records tab. Pages that are not added at that moment load later
 * through their own needsReload flag when they resume.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康档案上传多个类型时的主页面
 *
 * 此处fragment基本与HealthRecordListActivity一致
 * 区别是HealthRecordListActivity只能看到单个type的档案
 * 而HealthRecordTabsActivity看到的是分类tab下的全部档案
 */

public class HealthRecordTabsActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept so that onActivityResult can reach the fragments it created.
     */
    private RecordPagerAdapter pagerAdapter;
    private TextView uploadButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_record_tab;
    }

    @Override
    protected void bindViews() {
        initTitle(R.string.ehr_record, true);
        uploadButton = findViewById(R.id.complete_info_tv);
        uploadButton.setText(R.string.health_report_collection);
        uploadButton.setVisibility(View.VISIBLE);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        pagerAdapter = new RecordPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setListeners() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), UploadAllRecordActivity.class);
                // Request 100 returns the chosen upload type in its recorderType extra.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch(requestCode){
                case 100:
                    int type = data.getIntExtra("recorderType", 0); // 上传数据类型
                    Intent intent = new Intent(this, EditHealthRecordActivity.class);
                    intent.putExtra("recorderType", type);
                    // Using the type as the request code routes the editor's result into the
                    // reload branch, e.g. type 2 reloads the type-2 tab and the all-records tab.
                    startActivityForResult(intent, type);
                    break;
                case 3:
                case 4:
                case 5:
                    //所有类型的上传操作回调都放在这里
                    //刷新对应类型的列表
                default:
                    // requestCode is the recordType that list item clicks pass as request code.
                    pagerAdapter.reloadPage(requestCode);
                    break;
            }
        }
    }

    private static class RecordPagerAdapter extends FragmentStatePagerAdapter {

        private Context context;
        private String[] titles;
        /**
         * Always at pager position 0, with recordType 5.
         */
        private HealthRecordListFragment allRecordsFragment;
        /**
         * The index equals recordType; the list is built once in the constructor, so getItem
         * returns these same instances and reloadPage reaches them.
         */
        private List<HealthRecordListFragment> fragments = new ArrayList<>();

        //有更新数据的fragment在返回时刷新
        public void reloadPage(int requestCode) {
            // fragments.get(i) holds recordType i and sits at pager position i + 1, so type 3 is
            // the fifth tab. A fragment not currently added only marks itself stale and loads on
            // its next resume. The all-records page (type 5) has no type tab of its own.
            if (requestCode < fragments.size()) {
                // refresh true drops the fragment's paging cursor and loads page one with the
                // loading indicator shown.
                fragments.get(requestCode).loadRecords(true, true);
            }
            //同时刷新全部档案页
            allRecordsFragment.loadRecords(true, true);
        }

        private RecordPagerAdapter(Context context, FragmentManager fm) {
            // With this behavior only the visible page is resumed. A tab's first load from
            // onResume therefore runs when the tab is first shown, while neighbouring pages the
            // pager has already added are refreshed directly by reloadPage.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
            this.titles = context.getResources().getStringArray(R.array.record_type_names);
            fragments.clear();
            allRecordsFragment = new HealthRecordListFragment();
            Bundle blankBundle = new Bundle();
            // The boxed Integer is read back by getInt in the fragment.
            blankBundle.putSerializable("recordType", 5);
            allRecordsFragment.setArguments(blankBundle);
            // One fragment for each type name, with recordType set to the array index.
            for (int i = 0; i < titles.length; i++) {
                HealthRecordListFragment fragment = new HealthRecordListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("recordType", i);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // One page is added for the all-records tab, e.g. five names give six pages.
            return titles.length + 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return allRecordsFragment;
            }
            // Pager positions are shifted by one: position 3 is fragments.get(2), type 2, titled
            // titles[2].
            return fragments.get(position - 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return context.getString(R.string.title_all);
            }
            return titles[position - 1];
        }

        //notifyDataSetChanged时所有页面都按新位置重新加载
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
