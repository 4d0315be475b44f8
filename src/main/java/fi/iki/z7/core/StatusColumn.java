package fi.iki.z7.core;

public enum StatusColumn {

	/**
	 * Explicit indices 0 to 3, in the order of the status export header.
	 */
	STATUS_FINABBREV(0), STATUS_FINNAME(1), STATUS_SWENAME(2), STATUS_ENGNAME(3);

	private final int index;

	StatusColumn(int index) {
		this.index = index;
	}

	int getIndex() {
		return index;
	}
}
