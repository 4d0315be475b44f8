package fi.iki.z7.core;

public enum BirdColumn {

	/**
	 * Explicit indices 0 to 11 run without gaps from BIRD_ID to BIRD_TIIRAID, in the order of the
	 * species export header.
	 */
	BIRD_ID(0), BIRD_FIN_GROUP(1), BIRD_ENG_GROUP(2), BIRD_LATIN_GROUP(3), BIRD_FIN_NAME(4), BIRD_SWE_NAME(5), BIRD_ABBREV(6), BIRD_LATIN_NAME(
			7), BIRD_CATEGORY(8), BIRD_ENG_NAME(9), BIRD_SWE_GROUP(10),

	BIRD_TIIRAID(11);

	private final int index;

	BirdColumn(int index) {
		this.index = index;
	}

	int getIndex() {
		return index;
	}
}
