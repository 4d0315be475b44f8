/*
 * Exposes the lataaHavaintoRiviResponse text as an int.
 */
package fi.iki.z7.core.tiira.soap;

import com.calnetra.client.annotation.FieldFormat;
import com.calnetra.client.annotation.TypeName;

@TypeName(value = "//Body")
public class LataaHavaintoRiviResponse {

	@FieldFormat(value = "//lataaHavaintoRiviResponse")
	private String result;

	public LataaHavaintoRiviResponse() {
	}

	public int getResult() {

		// Text "42" gives 42; null or non-numeric text throws NumberFormatException.
		return Integer.parseInt(result);
	}
}
