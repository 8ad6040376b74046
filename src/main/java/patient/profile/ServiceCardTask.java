/*
 * Loads the patient's service cards by reading the data array with Gson into a list of
 * string-to-string maps.
 */
package patient.profile;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import http.HttpTask;

/**
 * The patient's service cards (doctors' membership packages bought), each a map of docName,
 * hospital, packType, leftDays, validFrom and validTo (millis), and the Total and Count of the
 * services sz, ly, brmz, qymz and hz.
 */
public class ServiceCardTask extends HttpTask<List<Map<String, String>>> {

    public ServiceCardTask(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/serviceCard/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // The anonymous TypeToken subclass keeps the full generic type at run time, so Gson knows
        // each element is a Map of String to String. Every value comes back as a String, so
        // callers parse validFrom, validTo and the counts themselves.
        sendSuccess(sysTime, msg, new Gson().<List<Map<String, String>>>fromJson(data, new TypeToken<List<Map<String, String>>>() {
        }.getType()));
    }
}
