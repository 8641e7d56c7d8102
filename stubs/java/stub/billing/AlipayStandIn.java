/*
 * Plain billing stand-in for the Alipay SDK (not served by any registry here): it takes no money
 * and answers unpaid. Only a test's own call to answerPaid(true) makes it answer paid. Answers
 * are Alipay's resultStatus codes: "9000" paid, "6001" not paid (the payment was not made).
 */
package stub.billing;

public class AlipayStandIn {
    public static final String PAID = "9000";
    public static final String NOT_PAID = "6001";

    private static boolean paid = false;

    /** Test hook: whether later payments are answered paid (false by default). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /** Pays totalFee for the trade outTradeNo; answers with Alipay's resultStatus. */
    public static String pay(String outTradeNo, String subject, String body, String totalFee) {
        return paid ? PAID : NOT_PAID;
    }
}
