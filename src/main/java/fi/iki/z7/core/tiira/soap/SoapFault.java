/*
 * Extends the library's SOAP fault with the reason text found at detail/error/reason.
 */
package fi.iki.z7.core.tiira.soap;

import com.calnetra.client.annotation.FieldFormat;

public class SoapFault extends com.calnetra.fault.SoapFault {

	@FieldFormat(value = "detail/error/reason")
	private String reason;

	public String getReason(){
		return reason;
	}
}
