// A plain stand-in for the payment/billing SDK (Alipay / WeChat Pay; billing services are not
// rebuilt here): it answers unpaid, unless a test's own call to setPaidForTest(true) made it answer paid.
package payment;

public class PaymentService {

	private static boolean paid;
	private static int count;

	/** The transaction id when paid, null when unpaid. */
	public static String pay(String orderNo, String payType, String amountCents) {
		if (!paid) {
			return null;
		}
		count++;
		return "T" + orderNo + "-" + count;
	}

	/** Only tests call this; the app never does. */
	public static void setPaidForTest(boolean paid) {
		PaymentService.paid = paid;
	}
}
