/*
 * Reads the lataaHavaintoResponse element text under the SOAP Body into a string that is returned
 * unparsed.
 */
package fi.iki.z7.core.tiira.soap;

import com.calnetra.client.annotation.FieldFormat;
import com.calnetra.client.annotation.TypeName;

@TypeName(value = "//Body")
public class LataaHavaintoResponse {

	@FieldFormat(value = "//lataaHavaintoResponse")
	private String result;

	public LataaHavaintoResponse() {
	}

	public String getResult() {
		return result;
	}
}
