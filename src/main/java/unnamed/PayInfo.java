package unnamed;

/** The channel a payment goes through: its SMS text, number, price, count and the free SMS. */
final class PayInfo {

	/**
	 * This holds the seven values that SmsVerifier.uploadTraceInfo keeps, in another order.
	 */
	String content;
	String address;
	int unitPrice;
	String channelCode;
	int messageCount;
	String freeContent;
	String freeAddress;
}
