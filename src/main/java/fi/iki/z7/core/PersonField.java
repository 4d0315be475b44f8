/*
 * Seven person fields with explicit indexes 0 to 6 matching their ordinals, read through
 * package-private getIndex.
 */
package fi.iki.z7.core;

public enum PersonField {

	PERSON_FIRSTNAME(0), PERSON_SURNAME(1), PERSON_REGISTERED(2), PERSON_DEFAULT(3), PERSON_SAVER(4),

	PERSON_TIIRAID(5),

	PERSON_TIIRA_KUNTA(6);

	private final int index;

	PersonField(int index) {
		this.index = index;
	}

	int getIndex() {
		return index;
	}
}
