package fi.iki.z7.core.tiira.soap;

@com.a.a.a.b(a = "//Body")
public class LataaHavaintoResponse {

	/**
	 * The whole response element is taken as one string and passed to onMessage unparsed.
	 */
	@com.a.a.a.a(a = "//lataaHavaintoResponse")
	private String result;

	public LataaHavaintoResponse() {
	}

	public String getResult() {
		return result;
	}
}
