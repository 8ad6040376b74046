// Stand-in for the UnionPay pay SDK's payment screen, which is not served: it pays nothing. It
// finishes at once with RESULT_OK and "pay_result" = "cancel", unless a test's own call sets
// another answer ("success", "fail").
package paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnionPayActivity extends Activity {
    /** The UnionPay order number (tn). */
    public static final String EXTRA_TN = "tn";
    private static final String UNPAID = "cancel";
    private static volatile String answer = UNPAID;

    /** For tests: the "pay_result" of the next payments; null restores the unpaid answer. */
    public static void setAnswer(String payResult) {
        answer = payResult == null ? UNPAID : payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tn extra is never read, unlike UnionPay's payment control, which pays the order that
        // tn names.
        Intent result = new Intent();
        result.putExtra("pay_result", answer);
        setResult(RESULT_OK, result);
        finish();
    }
}
