// Stand-in for the WeChat pay SDK and app, which are not served: it pays nothing. A payment is
// answered with WeChat's errCode -2 (cancelled by the user), unless a test's own call sets
// another answer.
package paysdk;

public class WechatPayApi {
    private static final int UNPAID = -2;
    private static volatile int answer = UNPAID;

    /** For tests: the errCode of the next payments (0 paid, -1 failed, -2 cancelled). */
    public static void setAnswer(int errCode) {
        answer = errCode;
    }

    /** Pays the order (the pay request's JSON) and returns WeChat's errCode. */
    public static int pay(String payRequestJson) {
        // The request is ignored and the answer comes at once; WeChat answers later through
        // onResp.
        return answer;
    }
}
