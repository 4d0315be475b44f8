/*
 * Holds the fixed strings used to talk to the server: host names, SOAP and debug endpoints and ad
 * URLs for production, test and dev, plus the XML namespace, the per-environment app keys and the
 * names of the credential elements.
 */
package fi.iki.z7.tiira;

public enum ServerAddress {
	TEST_HOST_ADDRESS("testi.tiira.fi"),
	TEST_SERVER_ADDRESS("https://testi.tiira.fi/ws/ws/v2/soapserver.php"),
	TEST_SERVER_ADDRESS_DEBUG("https://testi.tiira.fi/ws/ws/v2/debugsoapserver.php"),
	TEST_AD_ADDRESS("https://testi.tiira.fi/mobile/mainos.php"),
	PROD_HOST_ADDRESS("www.tiira.fi"),
	PROD_SERVER_ADDRESS("https://www.tiira.fi/ws/ws/v2/soapserver.php"),
	PROD_SERVER_ADDRESS_DEBUG("https://www.tiira.fi/ws/ws/v2/debugsoapserver.php"),
	PROD_AD_ADDRESS("https://www.tiira.fi/mobile/mainos.php"),
	DEV_HOST_ADDRESS("dev.tiira.fi"),
	DEV_SERVER_ADDRESS("https://dev.tiira.fi/ws/ws/v2/soapserver.php"),
	DEV_SERVER_ADDRESS_DEBUG("https://dev.tiira.fi/ws/ws/v2/debugsoapserver.php"),
	DEV_AD_ADDRESS("https://dev.tiira.fi/mobile/mainos.php"),
	NAMESPACE("http://tiira.fi/ws/v2"),
	PROD_SOVELLUSAVAIN_KEY("YOUR_PROD_APP_KEY"),
	TEST_SOVELLUSAVAIN_KEY("YOUR_TEST_APP_KEY"),
	DEV_SOVELLUSAVAIN_KEY("YOUR_DEV_APP_KEY"),
	/**
	 * These three values are used as XML element names in requests, not as element contents.
	 */
	SOVELLUSAVAIN("sovellusavain"),
	TUNNUS("tunnus"),
	VARMENNE("varmenne");
	private final String value;

	ServerAddress(String value){

		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
