package fi.iki.z7.core.tiira.soap;

public class SoapFault extends com.a.a.g.a {

	/**
	 * Read from detail/error/reason of the fault, and null when that path is absent.
	 */
	@com.a.a.a.a(a = "detail/error/reason")
	private String reason;

	public String getReason(){
		return reason;
	}
}
