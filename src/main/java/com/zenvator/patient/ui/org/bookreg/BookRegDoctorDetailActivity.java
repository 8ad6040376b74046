/*
 * Shows one doctor's profile and booking schedule, and starts a booking from a tapped slot.
 * initViews builds one outer tab per entry of a string array. Each tab holds an inner two-page
 * ViewPager with a dot indicator. initData reads the caller's extras, gives each tab a
 * DayPagerAdapter and then calls loadData. loadData fills every inner page from the server
 * schedule. A tapped slot calls book(), which asks the server first and on success opens
 * BookRegAddActivity. A RESULT_OK from that screen is passed back up and closes this screen. The
 * fields orgId, roomId, doctor and place are shared by the callbacks and must be set before any
 * request runs.
 */
package com.zenvator.patient.ui.org.bookreg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import booking.BookRegRequest;
import booking.DoctorDetailRequest;

import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.CheckedLinearLayout;
import com.zenvator.widget.CircleFlowIndicator;
import com.zenvator.widget.MyViewPager;
import com.zenvator.widget.TabLayout;

import http.HttpTask;

import java.util.Collection;
import java.util.List;

import model.DoctorBean;
import model.ScheduleDetail;

import display.DisplayUtils;

import patient.service.AttentionChangeRequest;

/**
 * 挂号-医生详情
 *
 */
public class BookRegDoctorDetailActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView nameView;
    private TextView clinicView, roomView, titleView;
    private CheckedLinearLayout attentionBox;
    private CheckedTextView attentionText;
    private TextView exportsView;
    private TextView descriptionView;

    private TextView placeView;
    private RelativeLayout expandLayout;
    private LinearLayout expandContent;
    private View arrowView;

    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Filled from the launching intent in initData; orgName is only passed on to the booking
     * screen.
     */
    private String orgId, orgName, roomId;
    private DoctorBean doctor;
    /**
     * Whether the user follows this doctor. It is first read from the doctor's attention field
     * ("1" means yes) and flipped after each successful toggle.
     */
    private boolean attended;
    /**
     * Place sent with a booking. The schedule load sets it, and a book() failure of type 2002
     * replaces it with the server message.
     */
    private String place = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_reg_doctor_detail;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_doctor_info, true);

        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        clinicView = findViewById(R.id.tv_clinic);
        roomView = findViewById(R.id.tv_room);
        titleView = findViewById(R.id.tv_title);
        attentionBox = findViewById(R.id.ll_attention);
        attentionText = findViewById(R.id.ctv_attention);
        exportsView = findViewById(R.id.tv_exports);
        descriptionView = findViewById(R.id.tv_description);

        placeView = findViewById(R.id.tv_place);
        expandLayout = findViewById(R.id.rl_expand);
        expandContent = findViewById(R.id.ll_expand_content);
        arrowView = findViewById(R.id.v_arrow);

        tabLayout = findViewById(R.id.tl_tab);
        viewPager = findViewById(R.id.view_pager);
        // setCanScroll(false) is called on the outer pager, which tabLayout is then linked to.
        viewPager.setCanScroll(false);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // One tab per array entry. The TabHolder is stored as the page view's tag, so later code
        // reaches the inner pager through pagerAdapter.getHolder(i).getView().getTag().
        LayoutInflater inflater = LayoutInflater.from(this);
        String[] days = getResources().getStringArray(R.array.arr_doctor_day2);
        for (String day : days) {
            TabHolder holder = new TabHolder();
            View view = inflater.inflate(R.layout.item_schedule_pager, viewPager, false);
            holder.pager = view.findViewById(R.id.view_pager);
            holder.indicator = view.findViewById(R.id.cfi_pager);
            view.setTag(holder);
            pagerAdapter.addTab(day, view);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        roomId = intent.getStringExtra("roomId");
        doctor = (DoctorBean) intent.getSerializableExtra("docBean");
        bindDoctorInfo();

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabHolder holder = (TabHolder) pagerAdapter.getHolder(i).getView().getTag();
            // The first tab's days show one slot column and every other tab shows three.
            // ScheduleAdapter hides the row views past this count.
            holder.dayAdapter = new DayPagerAdapter(this, i == 0 ? 1 : 3);
            holder.pager.setAdapter(holder.dayAdapter);
        }
        loadData();
        setLeftIcon(StringUtils.buildDrawable(this, R.array.arr_org_menu, 4), R.drawable.ic_org_menu);
    }

    @Override
    protected void bindListeners() {
        attentionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentionChangeRequest request = new AttentionChangeRequest(v.getContext());
                // The request carries the target state: "0" when currently followed (unfollow),
                // "1" otherwise.
                String status = attended ? "0" : "1";
                request.setParams("1", doctor.getId(), status);
                request.setCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onFail(String sysTime, String message, int type) {
                        showMessage(message);
                    }

                    @Override
                    public void onSuccess(String sysTime, String message, Void result) {
                        // The message is picked before attended is flipped, so it describes the
                        // action that just succeeded.
                        showMessage(attended ? R.string.msg_attention_cancelled : R.string.msg_attention_added);
                        attended = !attended;
                        bindAttention();
                    }
                });
                request.execute(true);
            }
        });
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandContent.getVisibility() == View.VISIBLE) {
                    arrowView.setBackgroundResource(R.drawable.app_arrow_down);
                    expandContent.setVisibility(View.GONE);
                } else {
                    arrowView.setBackgroundResource(R.drawable.app_arrow_up);
                    expandContent.setVisibility(View.VISIBLE);
                }
            }
        });
        // Inner pages are looked up with getChildAt(position). This relies on child j of the inner
        // pager being page j, which holds while DayPagerAdapter adds pages in order 0, 1.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final TabHolder holder = (TabHolder) pagerAdapter.getHolder(i).getView().getTag();
            holder.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    DayPageHolder dayHolder = (DayPageHolder) holder.pager.getChildAt(position).getTag();
                    // The header shows the first listed day's treat date, padded with nine zeros
                    // before parsing. The parse falls back to 0L. An empty page gets an empty
                    // title.
                    dayHolder.dayTitle.setText(dayHolder.adapter.isEmpty() ? "" :
                            DateUtils.formatDate(DateUtils.parseDate(dayHolder.adapter.getItem(0).getTreatDate() + "000000000", 0L)));
                    // There are only two pages, so page 0 hides the back arrow and page 1 hides
                    // the forward arrow.
                    dayHolder.prevArrow.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                    dayHolder.nextArrow.setVisibility(position == 1 ? View.INVISIBLE : View.VISIBLE);
                    holder.indicator.setSelection(position);
                }
            });
        }
    }

    /**
     * Any RESULT_OK from the booking screen is passed to this screen's caller and this screen
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void bindDoctorInfo() {
        nameView.setText(doctor.getName());
        clinicView.setText(doctor.getHospitalName());
        roomView.setText(doctor.getRoomName());
        titleView.setText(doctor.getTitle());
        // An empty or null expertise text is shown as the "none" string after the prefix.
        String exports = getString(R.string.expert_in) + (TextUtils.isEmpty(doctor.getExports()) ? getString(R.string.string_none) : doctor.getExports());
        exportsView.setText(exports);
        descriptionView.setText(doctor.getDescription());
        attended = "1".equals(doctor.getAttention());

        // The avatar URL is built from the doctor id, the constant 1 and the avatar field.
        // bg_default_avatar is passed to ImageLoader.display as the placeholder.
        String url = getUrlHelper().getAvatarUrl(doctor.getId(), 1, doctor.getAvatar());
        ImageLoader.display(avatarView, url, R.drawable.bg_default_avatar);
    }

    private void bindAttention() {
        // The follow box is only made visible here, so it appears after the schedule has loaded or
        // after a toggle.
        attentionBox.setVisibility(View.VISIBLE);
        attentionText.setText(attended ? R.string.btn_cancel_attention : R.string.btn_add_attention);
        // The checked state is the inverse of attended: checked means "follow" is on offer.
        attentionBox.setChecked(!attended);
    }

    private void loadData() {
        final DoctorDetailRequest request = new DoctorDetailRequest(this);
        request.setParams(orgId, roomId, doctor);
        request.setCallback(new HttpTask.ResultCallback<ScheduleDetail>() {
            @Override
            public void onFail(String sysTime, String message, int type) {
                showMessage(message);
                // A failure of type 2002 closes the screen after the message is shown.
                if (type == 2002) {
                    finish();
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, ScheduleDetail result) {
                // The doctor's info is bound again. This is the same DoctorBean that was passed to
                // request.setParams.
                bindDoctorInfo();
                place = result.getPlace();
                placeView.setText(place);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    TabHolder holder = (TabHolder) pagerAdapter.getHolder(i).getView().getTag();
                    // Tab 0 uses the offline list and every other tab uses the online list.
                    List<ScheduleDetail.DayItem> list = i == 0 ? result.getOffLineList() : result.getOnLineList();
                    for (int j = 0; j < holder.pager.getChildCount(); j++) {
                        DayPageHolder dayHolder = (DayPageHolder) holder.pager.getChildAt(j).getTag();
                        // Each inner page takes one week. Page 0 gets items 0–6 and page 1 gets
                        // items 7–13. A list shorter than 7*(j+1) makes subList throw
                        // IndexOutOfBoundsException.
                        dayHolder.adapter.setItems(list.subList(7 * j, 7 * (j + 1)));
                    }
                    // onPageSelected does not fire for the page already showing, so its title,
                    // arrows and indicator are set here.
                    int currentPos = holder.pager.getCurrentItem();
                    DayPageHolder dayHolder = (DayPageHolder) holder.pager.getChildAt(currentPos).getTag();
                    dayHolder.dayTitle.setText(dayHolder.adapter.isEmpty() ? "" :
                            DateUtils.formatDate(DateUtils.parseDate(dayHolder.adapter.getItem(0).getTreatDate() + "000000000", 0L)));
                    dayHolder.prevArrow.setVisibility(currentPos == 0 ? View.INVISIBLE : View.VISIBLE);
                    dayHolder.nextArrow.setVisibility(currentPos == 1 ? View.INVISIBLE : View.VISIBLE);
                    // The indicator count comes from DayPagerAdapter.getCount(), which is 2.
                    holder.indicator.setCount(holder.dayAdapter.getCount());
                    holder.indicator.setSelection(currentPos);
                }
                bindAttention();
            }
        });
        request.execute(true);
    }

    /**
     * Views inside one outer tab, kept as that tab's view tag.
     */
    private class TabHolder {
        private ViewPager pager;
        private CircleFlowIndicator indicator;
        private DayPagerAdapter dayAdapter;
    }

    /**
     * Views of one inner (one-week) page, kept as that page's view tag and read back through
     * getChildAt(...).getTag().
     */
    private class DayPageHolder {
        private TextView dayTitle;
        private View prevArrow, nextArrow;
        private ListView scheduleList;
        private ScheduleAdapter adapter;
    }

    /**
     * Gives each tab two week pages. Each page holds a day list whose ScheduleAdapter uses the
     * tab's column count.
     */
    private class DayPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private int columnCount;

        private DayPagerAdapter(@NonNull Context context, int columnCount) {
            this.inflater = LayoutInflater.from(context);
            this.columnCount = columnCount;
        }

        @Override
        public int getCount() {
            // Two pages, matching the 14 items split by loadData and the arrow rules.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public @NonNull
        Object instantiateItem(@NonNull final ViewGroup container, int position) {
            DayPageHolder holder = new DayPageHolder();
            View view = inflater.inflate(R.layout.item_day_pager, container, false);
            holder.dayTitle = view.findViewById(R.id.tv_date);
            holder.prevArrow = view.findViewById(R.id.iv_prev);
            holder.nextArrow = view.findViewById(R.id.iv_next);
            holder.scheduleList = view.findViewById(R.id.lv_sechedule);
            holder.adapter = new ScheduleAdapter(container.getContext(), columnCount);
            holder.scheduleList.setAdapter(holder.adapter);

            // The arrows jump straight to page 0 or page 1, since there are only two pages.
            holder.prevArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewPager) container).setCurrentItem(0);
                }
            });
            holder.nextArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewPager) container).setCurrentItem(1);
                }
            });

            view.setTag(holder);
            container.addView(view);
            // The view is added to the container before it is returned, and destroyItem removes
            // it.
            DisplayUtils.adjust(view);
            return view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every page as changed when its data set changes.
            return POSITION_NONE;
        }
    }

    /**
     * One row per day, with columnCount booking slots per row.
     */
    class ScheduleAdapter extends ArrayAdapter<ScheduleDetail.DayItem> {

        int columnCount;
        private LayoutInflater inflater;

        private ScheduleAdapter(Context context, int columnCount) {
            super(context, R.layout.item_schedule);
            inflater = LayoutInflater.from(context);
            this.columnCount = columnCount;
        }

        /**
         * Replaces all rows. clear() and addAll() each notify the list of the change.
         */
        public void setItems(@NonNull Collection<? extends ScheduleDetail.DayItem> collection) {
            clear();
            addAll(collection);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ScheduleRowHolder holder;
            // Extra slot views are hidden only when a row is inflated. A recycled row comes from
            // this same adapter, so its columnCount is the same.
            if (convertView == null) {
                holder = new ScheduleRowHolder();
                view = inflater.inflate(R.layout.item_schedule, parent, false);
                holder.timeView = view.findViewById(R.id.tv_time);
                holder.slotViews = new CheckedTextView[3];
                holder.slotViews[0] = view.findViewById(R.id.ctv_slot1);
                holder.slotViews[1] = view.findViewById(R.id.ctv_slot2);
                holder.slotViews[2] = view.findViewById(R.id.ctv_slot3);
                // The tab shows columnCount slots a day; the slots past them stay hidden.
                for (int i = columnCount; i < 3; i++) {
                    holder.slotViews[i].setVisibility(View.GONE);
                }
                view.setTag(holder);
                DisplayUtils.adjust(view);
            } else {
                view = convertView;
                holder = (ScheduleRowHolder) view.getTag();
            }
            final ScheduleDetail.DayItem item = getItem(position);
            // The row label is the day's treat date, padded with nine zeros and parsed with a 0L
            // fallback.
            holder.timeView.setText(DateUtils.formatLabel(DateUtils.parseDate(item.getTreatDate() + "000000000", 0L)));
            for (int i = 0; i < columnCount; i++) {
                // getDayBeans() must hold at least columnCount slots for every day.
                final ScheduleDetail.DayItem.DaySlot slot = item.getDayBeans()[i];
                int status = slot.getStatus();
                CheckedTextView slotView = holder.slotViews[i];
                // Visibility and text colour are reset on every bind, because a recycled row may
                // hold a state from an earlier day.
                slotView.setVisibility(View.VISIBLE);
                slotView.setTextColor(getContext().getResources().getColor(R.color.white));
                // Only status 1 (bookable) leaves the slot enabled and sets a click listener that
                // calls book().
                slotView.setEnabled(status == 1);
                switch (status) {
                    case 1:
                        slotView.setText(R.string.menu_string_booking);
                        slotView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                book(slot.getTreatDate(), slot.getTimeLimit(), slot.getPrice(), slot.getAppointmentType());
                            }
                        });
                        break;
                    case 2:
                        slotView.setText(R.string.string_full);
                        slotView.setTextColor(getContext().getResources().getColor(R.color.tip_text_color));
                        break;
                    case 4:
                        slotView.setText(R.string.btn_book_unavailable);
                        slotView.setTextColor(getContext().getResources().getColor(R.color.tip_text_color));
                        break;
                    default:
                        // Any status other than 1, 2 or 4 keeps the slot's space but shows
                        // nothing.
                        slotView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            return view;
        }

        private class ScheduleRowHolder {
            TextView timeView;
            CheckedTextView[] slotViews;
        }
    }

    /**
     * Asks the server to book the chosen slot. Only on success does it open the booking form,
     * carrying the same parameters.
     */
    final void book(final String day, final String timeLimit, final String price, final int apptType) {
        BookRegRequest request = new BookRegRequest(this);
        // Type 3 appointments send an empty place, and every other type sends the current place.
        // The same value is passed on to the booking screen.
        final String bookPlace = apptType == 3 ? "" : place;
        request.setParams(orgId, roomId, doctor.getClinicId(), doctor.getId(), day,
                timeLimit, bookPlace, apptType);
        request.setCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onFail(String sysTime, String message, int type) {
                // 2001 shows the message and 2003 shows it and closes the screen.
                switch (type) {
                    case 2001:
                        showMessage(message);
                        break;
                    case 2002:
                        // For type 2002 the message text becomes the new place. It is shown under
                        // the schedule and sent with the next book() call.
                        showMessage(R.string.msg_place_added);
                        place = message;
                        placeView.setText(place);
                        break;
                    case 2003:
                        showMessage(message);
                        finish();
                        break;
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, Void result) {
                // This screen's own launching intent is reused, so its extras (such as docBean)
                // travel along with the booking fields added below.
                Intent intent = getIntent();
                intent.setClass(BookRegDoctorDetailActivity.this, BookRegAddActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", doctor.getRoomName());
                intent.putExtra("clinicId", doctor.getClinicId());
                intent.putExtra("clinicName", doctor.getClinicName());
                intent.putExtra("bookPlace", bookPlace);
                intent.putExtra("doctorId", doctor.getId());
                intent.putExtra("doctorName", doctor.getName());
                intent.putExtra("timeLimit", timeLimit);
                intent.putExtra("treatDate", day);
                intent.putExtra("price", price);
                intent.putExtra("apptType", apptType);
                // Request code 0; a RESULT_OK returned from here goes through onActivityResult and
                // closes this screen.
                startActivityForResult(intent, 0);
            }
        });
        request.execute(true);
    }

}
