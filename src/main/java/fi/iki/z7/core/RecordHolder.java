/*
 * Mutable holder for one ImportResult, null until setRecord is called.
 */
package fi.iki.z7.core;

public class RecordHolder {
	private ImportResult record = null;

	public ImportResult getRecord() {
		return record;
	}

	public void setRecord(final ImportResult record) {
		this.record = record;
	}

}
