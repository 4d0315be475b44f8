package fi.iki.z7.core.tiira.soap;

@com.a.a.a.b(a = "//kukaOlenResponse")
public class KukaOlenResponse {
	@com.a.a.a.a(a = "etunimi")
	private String firstName;

	@com.a.a.a.a(a = "sukunimi")
	private String lastName;

	/**
	 * Joined with one space, so a missing part shows up as the text null.
	 */
	public String getFullName() {
		return firstName + " " + lastName;
	}
}
