/*
 * Mutable data holder for one record. It keeps start, end and extra times, dress code, species
 * count, an id list, free info, place, atlas, a row id, and hidden and no-export flags. Each field
 * has a plain getter and setter, with no validation between them.
 */
package fi.iki.z7.core;

import java.util.ArrayList;

public class SightingRecord {
	private long extraTime;
	private long endTime;
	private long startTime;
	/**
	 * -1 marks dressCode, speciesCount and rowId as not yet set.
	 */
	private int dressCode = -1;
	/**
	 * Starts null and is created lazily by getIds.
	 */
	private ArrayList<Long> ids;
	private int speciesCount = -1;
	private String info = ""; // other info like place and atlas exist in separate fields/variables
	private boolean hidden = false;
	private boolean noExport = false;
	private long rowId = -1;
	/**
	 * place and atlas start empty, but their setters store null if given it.
	 */
	private String place = "";
	private String atlas = "";

	public long getRowId() {
		return rowId;
	}

	public void setSpeciesCount(int speciesCount) {
		this.speciesCount = speciesCount;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	/**
	 * The time setters take a Long and unbox it into a primitive field, so passing null throws
	 * NullPointerException. The matching getters box the value back, never return null, and give 0
	 * if the time was never set.
	 */
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setIds(ArrayList<Long> ids) {
		this.ids = ids;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public ArrayList<Long> getIds() {
		// A null list, at start or after setIds(null), is replaced by a new empty list kept in the
		// field. Items added to the returned list therefore stay in this record.
		if (ids == null) {
			ids = new ArrayList<Long>();
		}
		return ids;
	}

	public void setDressCode(int dressCode) {
		this.dressCode = dressCode;
	}

	public void setExtraTime(Long extraTime) {
		this.extraTime = extraTime;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setNoExport(boolean noExport) {
		this.noExport = noExport;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public void setAtlas(String atlas) {
		this.atlas = atlas;
	}

	public Long getExtraTime() {
		return extraTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public int getSpeciesCount() {
		return speciesCount;
	}

	public int getDressCode() {
		return dressCode;
	}

	public String getInfo() {
		return info;
	}

	public String getPlace() {
		return place;
	}

	public String getAtlas() {
		return atlas;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isNoExport() {
		return noExport;
	}
}
