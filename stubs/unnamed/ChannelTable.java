/*
 * Stand-in for the SMS provider's channel table: billing data that this project does not have.
 * isNumeric is real; the channels it answers have no number, so a send through them fails.
 * Only reached when a /dcn.bin is on the class path (none is shipped).
 */
package unnamed;

final class ChannelTable {

	static boolean isNumeric(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) < '0' || text.charAt(i) > '9')
			{
				return false;
			}
		}
		return text.length() > 0;
	}

	/** {content, address, unit price, channel code, has a free SMS}. */
	static String[] resolveChannel(String operatorCode, String areaCode, String versionCode, String productCode)
	{
		// Every argument is ignored and the same row comes back; its empty address is what makes a
		// send through it fail.
		return new String[]{"", "", "2", "", "false"};
	}

	/** {content, address} of the free SMS. */
	static String[] resolveFreeChannel(String operatorCode, String areaCode, String versionCode, String productCode, String amount)
	{
		return new String[]{"", ""};
	}
}
