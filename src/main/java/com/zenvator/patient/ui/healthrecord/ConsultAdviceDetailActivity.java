/*
 * Shows one consultation advice passed in by the caller, refreshes it from the server, and lets
 * the patient rate the doctor and open any linked prescription. initData binds the intent's copy
 * first so the screen fills at once, then loadData replaces consultAdvice with the server's copy
 * and binds again; if that load fails, a toast is shown and the screen closes. The msgBean found
 * in MessageStore is passed to both the load and the evaluation requests, and it is handed back to
 * the caller as the activity result once a rating is shown. PrescInfoActivity can return an
 * updated prescription, which PrescAdapter merges by prescription id.
 */
package com.zenvator.patient.ui.healthrecord;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.patient.ui.presc.PrescInfoActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.StringUtils;

import storage.MessageStore;

import http.HttpTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import model.ConsultAdvice;
import model.Prescription;

import patient.service.DoctorEvaluation;
import patient.service.FollowUpInfoLoad;

import display.DisplayUtils;

/**
 * 会诊意见详情
 */
public class ConsultAdviceDetailActivity extends BaseActivity {

    /**
     * Starts as the intent extra and is replaced by the result of loadData. bindData,
     * updateEvaluation and the evaluation request all read this one field.
     */
    private ConsultAdvice consultAdvice;
    /**
     * Null when MessageStore finds no matching message. In that case updateEvaluation never sets
     * a result.
     */
    private MsgBean msgBean;

    private TextView tvDescription, tvEndTime, prescTag, tvDoctorName, tvOrgName,
            tvSuggestion;
    private View prescSection;
    private ListView prescListView;
    /**
     * Backs prescListView; bindData refills it on every bind, and onActivityResult merges returned
     * prescriptions into it.
     */
    private PrescAdapter prescAdapter;

    /**
     * Exactly one of manualSection and noManualView is visible after each bindData.
     */
    private View manualSection;
    private TextView tvManual;
    private View noManualView;

    private View evaluationSection;
    /**
     * Holds the three rating buttons, shown only while the doctor has no rating yet.
     */
    private View unratedView;
    private TextView btnEvalFav, btnEvalMed, btnEvalPoor, tvEvalResult;

    /**
     * 处方adapter
     */
    private static class PrescAdapter extends ArrayAdapter<Prescription> {

        /**
         * Rows live in this list, not in the ArrayAdapter's own storage. getItem and getCount are
         * overridden to read from it, and clear to empty it.
         */
        private List<Prescription> prescs = new ArrayList<>();

        /**
         * Inflates rows in getView; the layout id given to super is not used for rows, because
         * getView inflates its own.
         */
        private LayoutInflater inflater;

        private PrescAdapter(Context context) {
            super(context, R.layout.item_follow_up_med);
            inflater = LayoutInflater.from(context);
        }

        /**
         * A prescription whose id matches an existing row replaces that row in place and leaves
         * the count unchanged; otherwise it is appended. For example, an updated prescription with
         * the id of row 2 overwrites row 2. Each stored row must have a non-null prescId, because
         * equals is called on it.
         */
        @Override
        public void add(Prescription object) {
            for (int i = 0; i < prescs.size(); i++) {
                if (prescs.get(i).getPrescId().equals(object.getPrescId())) {
                    prescs.set(i, object);
                    notifyDataSetChanged();
                    return;
                }
            }
            prescs.add(object);
            notifyDataSetChanged();
        }

        @Override
        public void addAll(Collection<? extends Prescription> collection) {
            // Appends without the id matching that add does, so bindData clears the adapter first
            // to avoid doubled rows on the second bind.
            prescs.addAll(collection);
            notifyDataSetChanged();
        }

        @Override
        public void clear() {
            prescs.clear();
            notifyDataSetChanged();
        }

        @Override
        public Prescription getItem(int position) {
            return prescs.get(position);
        }

        @Override
        public int getCount() {
            return prescs.size();
        }

        /**
         * Caches the row's child views in the view's tag, so recycled rows skip findViewById.
         */
        private class PrescViewHolder {
            TextView typeView, noStockView, medicineView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrescViewHolder holder;
            // A new row is inflated, scaled by adaptView and tagged only when nothing is recycled;
            // a recycled row already went through those steps.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_follow_up_med, parent, false);

                holder = new PrescViewHolder();
                holder.typeView = convertView.findViewById(R.id.follow_up_presc_type);
                holder.noStockView = convertView.findViewById(R.id.follow_up_presc_no_stock);
                holder.medicineView = convertView.findViewById(R.id.follow_up_medicine);

                convertView.setTag(holder);

                DisplayUtils.adaptView(convertView);
            } else {
                holder = (PrescViewHolder) convertView.getTag();
            }

            Prescription prescription = getItem(position);
            // The numeric prescription type is turned into a label through the prescription_type
            // string array.
            holder.typeView.setText(StringUtils.formatType(getContext(), R.array.prescription_type, prescription.getPrescType()));
            // A buy status of 0 shows the no-stock label; any other value hides it.
            holder.noStockView.setVisibility(prescription.getBuyStatus() == 0 ? View.VISIBLE : View.GONE);
            holder.medicineView.setText(prescription.getMedicineName());
            return convertView;
        }
    }

    /**
     * 根据会诊意见及消息的评价状态显示评价结果
     */
    private void updateEvaluation() {
        // An empty or null rating hides the whole section, "-1" shows the rating buttons, and "0",
        // "1" or "2" show the matching text with the buttons hidden.
        String doctorEva = consultAdvice.getDoctorEva();
        if (TextUtils.isEmpty(doctorEva)) {
            evaluationSection.setVisibility(View.GONE);
            return;
        }
        evaluationSection.setVisibility(View.VISIBLE);
        if (doctorEva.equals("-1")) {
            // 无评价状态
            unratedView.setVisibility(View.VISIBLE);
        } else {
            unratedView.setVisibility(View.GONE);
            // Any value other than "0", "1" or "2" leaves the result text empty while still hiding
            // the buttons.
            String resultEva = "";
            if ("0".equals(doctorEva)) {
                resultEva = getString(R.string.favorable_comment);
            } else if ("1".equals(doctorEva)) {
                resultEva = getString(R.string.medium_comment);
            } else if ("2".equals(doctorEva)) {
                resultEva = getString(R.string.poor_comment);
            }
            tvEvalResult.setText(resultEva);
            // The result is set only in the rated branch, so a caller gets RESULT_OK with the
            // message only after a rating is shown.
            if (msgBean != null) {
                Intent intent = new Intent();
                intent.putExtra("msgBean", msgBean);
                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * 更新数据
     */
    private void bindData() {
        // This runs twice, once with the intent's copy and once with the server's copy, so every
        // view it touches is fully reset from consultAdvice each time.
        tvDescription.setText(consultAdvice.getDescription());
        tvEndTime.setText(DateUtils.formatDate(consultAdvice.getEndTime()));
        prescTag.setVisibility(consultAdvice.isHavePresc() ? View.VISIBLE : View.GONE);
        tvDoctorName.setText(consultAdvice.getDoctorName());
        tvOrgName.setText(consultAdvice.getOrgName());
        tvSuggestion.setText(consultAdvice.getSuggestion());

        // The rating view is refreshed before the lists, so it follows the same consultAdvice as
        // the rest of the screen.
        updateEvaluation();

        // Clearing first makes the prescription list match this consultAdvice exactly, even when
        // the server's copy has fewer rows than the intent's copy.
        prescAdapter.clear();
        if (consultAdvice.getPrescList() != null) {
            prescAdapter.addAll(consultAdvice.getPrescList());
        }
        // The section is hidden both when the list is null and when it is empty.
        prescSection.setVisibility(prescAdapter.isEmpty() ? View.GONE : View.VISIBLE);

        // A null or empty manual shows the placeholder view instead of the treatment section.
        if (TextUtils.isEmpty(consultAdvice.getManual())) {
            manualSection.setVisibility(View.GONE);
            noManualView.setVisibility(View.VISIBLE);
        } else {
            manualSection.setVisibility(View.VISIBLE);
            tvManual.setText(consultAdvice.getManual());
            noManualView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载会诊详情内容
     */
    private void loadData() {
        FollowUpInfoLoad request = new FollowUpInfoLoad(this);
        // msgBean may be null here when MessageStore has no matching message.
        request.addParams(consultAdvice.getId(), msgBean);
        request.setCallback(new HttpTask.ResultCallback<ConsultAdvice>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // A failed load closes the screen, even though the intent's copy is already shown.
                showToast(msg);
                finish();
            }

            @Override
            public void onSuccess(String sysTime, String msg, ConsultAdvice result) {
                consultAdvice = result;
                bindData();

            }
        });
        request.execute(true);
    }

    @Override
    protected void initData() {
        // The caller must supply this extra, because getId is called on it right away.
        consultAdvice = (ConsultAdvice) getIntent().getSerializableExtra("consultAdviceBean");
        // Looked up once here; the same value is then reused by the load, by the evaluation
        // requests and by the activity result.
        msgBean = MessageStore.getInstance().findMsgBean(2, consultAdvice.getId());
        prescAdapter = new PrescAdapter(this);
        prescListView.setAdapter(prescAdapter);
        // Binding before the request fills the screen from the intent's data while the server copy
        // loads.
        bindData();
        loadData();
    }

    @Override
    protected void setListeners() {
        // One listener serves all three buttons; the clicked view's id selects the level sent.
        View.OnClickListener onEvalClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three rating buttons get this listener, so one of the cases always sets
                // level.
                String level = "";
                switch (v.getId()) {
                    case R.id.btn_eval_fav:
                        level = "0";
                        break;
                    case R.id.btn_eval_med:
                        level = "1";
                        break;
                    case R.id.btn_eval_poor:
                        level = "2";
                        break;
                }
                DoctorEvaluation request = new DoctorEvaluation(v.getContext());
                // The same consultAdvice object is passed to the request, and updateEvaluation
                // below reads that object again.
                request.addParams(consultAdvice, level, msgBean);
                request.setCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onFailure(String sysTime, String msg, int code) {
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Void result) {
                        showToast(msg);
                        // A failure leaves the rating buttons in place, so the patient can try
                        // again.
                        updateEvaluation();
                    }
                });
                request.execute(true);
            }
        };
        btnEvalFav.setOnClickListener(onEvalClickListener);
        btnEvalMed.setOnClickListener(onEvalClickListener);
        btnEvalPoor.setOnClickListener(onEvalClickListener);
        prescListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), PrescInfoActivity.class);
                // The list has no header view, so position maps straight to a prescription row.
                intent.putExtra("presc", (Prescription) parent.getItemAtPosition(position));
                intent.putExtra("show_button", true);
                // onActivityResult does not check the request code; any RESULT_OK from this screen
                // must carry a "presc" extra.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The returned prescription replaces the row with the same id, or is appended if no
            // row has it.
            prescAdapter.add((Prescription) data.getSerializableExtra("presc"));
        }
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.title_consult_detail, true);
        // 就诊信息和就诊描述
        tvDescription = findViewById(R.id.tv_description);
        tvEndTime = findViewById(R.id.tv_end_time);
        prescTag = findViewById(R.id.tv_link_pres);

        tvDoctorName = findViewById(R.id.tv_doctor_name);
        tvOrgName = findViewById(R.id.tv_hospital_name);

        // 诊断意见
        tvSuggestion = findViewById(R.id.tv_advice);

        // Hidden by bindData whenever the adapter has no rows.
        prescSection = findViewById(R.id.rl_advice_name);
        prescListView = findViewById(R.id.prescription_list_view);

        // 治疗方案
        manualSection = findViewById(R.id.treatment_section);
        tvManual = findViewById(R.id.tv_treat_name);
        noManualView = findViewById(R.id.no_manual_view);

        // 患者评价医生信息
        evaluationSection = findViewById(R.id.doctor_eval_panel);
        unratedView = findViewById(R.id.un_rated_view);
        btnEvalFav = findViewById(R.id.btn_eval_fav);
        btnEvalMed = findViewById(R.id.btn_eval_med);
        btnEvalPoor = findViewById(R.id.btn_eval_poor);
        tvEvalResult = findViewById(R.id.eval_result);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consult_advice_detail;
    }
}
