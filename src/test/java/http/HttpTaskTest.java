/*
 * Checks what HttpTask hands its callback when the stub server refuses a request and when nothing
 * answers at all. Each send builds a task against the address kept under "ip_port", records the
 * outcome as one string, and blocks until the finished listener has run. Both failures reach
 * onError with code 2001: the refusal carries the server's own message, and the network failure
 * carries the app's network error text.
 */
package http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import config.AppConfig;
import server.StubServer;

/** What a request hands its callback when the server refuses it or can't be reached. */
public class HttpTaskTest extends ServerTestCase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the callbacks as "code message" on failure or "success message", so one string
     * comparison covers code and text.
     */
    private String result;
    private boolean finished;

    private void send(String path) {
        HttpTask<Void> task = new HttpTask<>(context, "ip_port", "api-web/", path);
        // Overrides the last of the failure names: onFailure hands on to onFail, then onError.
        task.setCallback(new HttpTask.ResultCallback<Void>() {
            @Override
            public void onSuccess(String sysTime, String msg, Void data) {
                result = "success " + msg;
            }

            @Override
            public void onError(String sysTime, String msg, int code) {
                result = code + " " + msg;
            }
        });
        task.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onRequestFinished() {
                finished = true;
            }
        });
        task.execute(false);
        waitFor(() -> finished);
    }

    @Test
    public void refusalsAndNetworkErrorsReachTheFailureCallback() {
        send("v34/patient/feedback/add");
        assertEquals("2001 Please describe the problem", result);

        // Starting a server on any free port and stopping it at once leaves a base URL where
        // nothing listens, so the next request fails as a network error.
        StubServer gone = StubServer.start(0);
        gone.stop();
        AppConfig.getInstance().putString("ip_port", gone.baseUrl());
        // Must be cleared before the second send, or its wait would end at once on the flag left
        // by the first.
        finished = false;
        send("v34/patient/feedback/problemList");
        assertEquals("2001 " + context.getString(R.string.http_error_network), result);
    }
}
