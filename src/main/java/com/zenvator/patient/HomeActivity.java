/*
 * Runs the bottom tab bar and the fragment container of the main screen. A tab's index ties
 * together its view in tabViews, its id and title in the arrays, and the fragment tag
 * home_tab_<index>. selectTab is the one place that updates the bar, the title and the shown
 * fragment. initData and onNewIntent choose the tab from the intent, then hand the extras to
 * openShortcut, which may start another activity on top.
 */
package com.zenvator.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.ui.center.CenterFragment;
import com.zenvator.patient.ui.consult.ConsultFragment;
import com.zenvator.patient.ui.healthrecord.HealthRecordHomeFragment;
import com.zenvator.patient.ui.msg.MessageFragment;

/**
 * The main screen: a bottom bar of four tabs (consult, health records, messages, me) over the
 * selected tab's fragment. Extra "pushMsg" (from a new-message notification) selects the messages
 * tab. A desktop shortcut's extras ("type" 0 = a doctor, 1 = an organisation) open that page.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are indices into TAB_IDS, TAB_TITLES and tabViews, so the arrays must keep this order.
     */
    public static final int TAB_CONSULT = 0;
    public static final int TAB_HEALTH = 1;
    public static final int TAB_MSG = 2;
    public static final int TAB_ME = 3;

    private static final int[] TAB_IDS = {
            R.id.home_tab_consult, R.id.home_tab_health, R.id.home_tab_msg, R.id.home_tab_me
    };
    private static final int[] TAB_TITLES = {
            R.string.base_tab_consult, R.string.base_tab_health, R.string.base_tab_msg, R.string.base_tab_me
    };
    /**
     * This is the prefix of each tab fragment's tag, e.g. home_tab_2 for messages. selectTab finds
     * fragments by this tag, including ones the FragmentManager restores after the activity is
     * recreated.
     */
    private static final String TAG_TAB = "home_tab_";

    private final TextView[] tabViews = new TextView[TAB_IDS.length];

    /** The fragment of a tab, or null while that tab's fragment is not in the build. */
    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_CONSULT:
                return new ConsultFragment();
            case TAB_HEALTH:
                return new HealthRecordHomeFragment();
            case TAB_MSG:
                return new MessageFragment();
            case TAB_ME:
                return new CenterFragment();
        }
        // Reached only for an index outside 0..3.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabViews[i] = findViewById(TAB_IDS[i]);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Any pushMsg extra, whatever its value, selects the messages tab; otherwise the consult
        // tab is selected.
        selectTab(intent.hasExtra("pushMsg") ? TAB_MSG : TAB_CONSULT);
        openShortcut(intent.getExtras());
    }

    @Override
    protected void initListeners() {
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see these extras. Without pushMsg
        // the current tab stays as it is.
        setIntent(intent);
        if (intent.hasExtra("pushMsg")) {
            selectTab(TAB_MSG);
        }
        openShortcut(intent.getExtras());
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                // A click on a view outside the four tab ids selects nothing.
                selectTab(i);
            }
        }
    }

    /** Marks the tab, shows its title and its fragment (made the first time), hides the others. */
    private void selectTab(int tab) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
            tabViews[i].setTextColor(getResources().getColor(
                    i == tab ? R.color.base_tab_selected : R.color.base_tab_normal, getTheme()));
        }
        // tab must be 0..3, because TAB_TITLES is indexed before any fragment work.
        setTitle(TAB_TITLES[tab], false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAG_TAB + i);
            // Every existing fragment except the chosen one is hidden rather than removed, so
            // switching tabs keeps the other tabs' state.
            if (fragment != null && i != tab) {
                transaction.hide(fragment);
            }
        }
        Fragment current = fm.findFragmentByTag(TAG_TAB + tab);
        if (current != null) {
            transaction.show(current);
        } else {
            current = newTabFragment(tab);
            if (current != null) {
                // A tab's fragment is added once with its tag, so later selections find it and
                // show it.
                transaction.add(R.id.home_container, current, TAG_TAB + tab);
            }
        }
        // Allowing state loss lets a switch run even after the state has been saved, as from
        // onNewIntent. Such a change may be missing when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /** A desktop shortcut's bundle: type 0 opens the doctor, type 1 the organisation. */
    private void openShortcut(Bundle extras) {
        if (extras == null || !extras.containsKey("type")) {
            return;
        }
        Intent intent = new Intent();
        switch (extras.getInt("type")) {
            case 0:
                intent.setClassName(this, "com.zenvator.patient.ui.consult.DoctorInfoActivity");
                // All extras are passed on, including type itself.
                intent.putExtras(extras);
                break;
            case 1:
                intent.setClassName(this, "com.zenvator.patient.ui.org.OrgDetailActivity");
                intent.putExtra("orgId", extras.getString("orgId"));
                intent.putExtra("name", extras.getString("name"));
                intent.putExtra("logo", extras.getString("logo"));
                break;
            // Any type other than 0 or 1 returns without starting an activity.
            default:
                return;
        }
        startActivity(intent);
    }
}
