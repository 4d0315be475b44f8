package fi.iki.z7.core.tiira.soap;

@com.a.a.a.b(a = "//Body")
public class LataaHavaintoRiviResponse {

	@com.a.a.a.a(a = "//lataaHavaintoRiviResponse")
	private String result;

	public LataaHavaintoRiviResponse() {
	}

	/**
	 * Parses on every call. A missing or non-numeric result throws NumberFormatException.
	 */
	public int getResult() {

		return Integer.parseInt(result);
	}
}
