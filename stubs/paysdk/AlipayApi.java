// Stand-in for the Alipay pay SDK, which is not served: it pays nothing. A payment is answered
// with the result text Alipay reports, "resultStatus={6001}" (cancelled by the user), unless a
// test's own call sets another answer.
package paysdk;

public class AlipayApi {
    private static final String UNPAID = "resultStatus={6001}";
    private static volatile String answer = UNPAID;

    /** For tests: the result text of the next payments; null restores the unpaid answer. */
    public static void setAnswer(String resultText) {
        answer = resultText == null ? UNPAID : resultText;
    }

    /** Pays the order (Alipay's order string); blocks like the SDK, so call it off the main thread. */
    public static String pay(String orderString) {
        // The orderString is ignored and the call returns at once; the SDK waits for the payment.
        return answer;
    }
}
