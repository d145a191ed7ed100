package unnamed;

/** One SMS of a payment: its price (yuan * 100), number, text and service name. */
final class MenuItem {

	/**
	 * Example: 200 is 2 yuan.
	 */
	int amount;
	String address;
	String content;
	String serviceName;
}
