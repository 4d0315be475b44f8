package fi.iki.z7.core;

/**
 * Accuracy classes in metres. The bird scale is U10M, U50M, U250M, U500M, O500M and the place
 * scale U50M, U200M, U1KM, U5KM, O5KM; U50M belongs to both. Values rise along each scale, and
 * each "over" class lies one metre above the last "under" class.
 */
public enum Accuracy {
	U10M(10, "< 10 m"), U50M(50, "< 50 m"), U250M(250, "< 250 m"), U500M(500, "< 500 m"), O500M(501, "> 500 m"),

	U200M(200, "< 200 m"), U1KM(1000, "< 1 km"), U5KM(5000, "< 5 km"), O5KM(5001, "> 5 km");

	private final int value;
	private final String label;

	Accuracy(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
