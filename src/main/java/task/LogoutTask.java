/*
 * Logs the patient out. When the server accepts the logout, onSuccess blanks the stored
 * accessToken, starts LauncherActivity on a new and cleared task, and then hands the result to
 * HttpTask's own onSuccess. handleResult shows the server's msg in a toast before the base
 * handling runs.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenvator.patient.ui.login.LauncherActivity;

import http.HttpTask;

/**
 * Signs the patient out: the server ends the session; then the app forgets its access token and
 * starts again from the launcher, closing every screen.
 */
public class LogoutTask extends HttpTask<Void> {

    public LogoutTask(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/logout");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // The token is blanked before the launcher starts, so the launcher never sees the old
        // token.
        getConfig().putString("accessToken", "");
        Intent intent = new Intent(getContext(), LauncherActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK. Together they
        // remove every screen of the task before the launcher opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(intent);
        super.onSuccess(code, data, sysTime, msg);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // The toast shows msg, the second argument, not the fourth one, message.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        super.handleResult(code, msg, sysTime, message);
    }
}
