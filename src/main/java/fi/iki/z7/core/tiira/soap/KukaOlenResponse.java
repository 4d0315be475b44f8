/*
 * Holds the first and last name read from a kukaOlenResponse element.
 */
package fi.iki.z7.core.tiira.soap;

import com.calnetra.client.annotation.FieldFormat;
import com.calnetra.client.annotation.TypeName;

@TypeName(value = "//kukaOlenResponse")
public class KukaOlenResponse {
	@FieldFormat(value = "etunimi")
	private String firstName;

	@FieldFormat(value = "sukunimi")
	private String lastName;

	/**
	 * A missing part appears as the text "null" in the joined name.
	 */
	public String getFullName() {
		return firstName + " " + lastName;
	}
}
