/*
 * Shows a static screen opened from the card list's intro header: it sets its layout and title
 * bar, loads no data and registers no listeners.
 */
package com.zenvator.patient.ui.medicalcard;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

/**
 * 就诊卡介绍
 */
public class MedicalCardIntroActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medical_card_intro;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.intro_medical_card, true);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }
}
