/*
 * Applies to open a service package through the Control.do gateway, sending the package id as data
 * = {model: {id}}. A success result carries only a tip string.
 */
package patient.service;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * 申请开通套餐
 */

public class ApplyBuyPackage extends HttpTask<Void> {

    public ApplyBuyPackage(Context context) {
        super(context, "ip_port", "PatientClient/Control.do");
    }

    public void addParams(String servicePackageId) {
        JsonObject model = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            model.put("id",servicePackageId);
            data.put("model",model);
        } catch (JsonException e) {
            LogUtils.e(e);
        }
        putParam( "servicecode", "IPackageService_applyBuyPackage");
        putParam( "plant", "ANDROID");
        putJsonParam( "data", data);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Response code 06 is passed on as error code 2002, so the caller can tell it apart from
        // every other failure, which uses ERROR_CODE.
        if ("06".equals(code)) {
            sendFailure(sysTime, message, 2002);
        }else {
            sendFailure(sysTime, message, ERROR_CODE);
        }
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, getResString(R.string.prompt_package_submit_success), null);
    }
}
