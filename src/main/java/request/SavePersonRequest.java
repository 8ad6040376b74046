/*
 * Saves a managed person. The constructor picks the add path or the modify path from isNew,
 * setParams copies the person's fields into parameters, and onSuccess parses the reply into a
 * PatientInfo.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.PatientInfo;

/** Adds a medical person or changes one (by relPatientId); the result is the stored person. */
public class SavePersonRequest extends HttpTask<PatientInfo> {

    public SavePersonRequest(Context context, boolean isNew) {
        // The path is fixed at construction, so one instance serves only an add or only a modify.
        super(context, "ip_port", "api-web/", isNew ? "v10/patient/person/add" : "v10/patient/person/modify");
    }

    public void setParams(PatientInfo person) {
        putParam("relPatientId", person.getRelPatientId());
        putParam("patientName", person.getPatientName());
        putIntParam("identityType", person.getIdentityType());
        putParam("identityCard", person.getIdentityCard());
        putParam("contactNumber", person.getContactNumber());
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PatientInfo.class));
    }
}
