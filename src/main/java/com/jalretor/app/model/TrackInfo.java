/*
 * Counts, in one row per station id, the plays that succeeded, the plays that failed and a general
 * count. The increment methods change the fields in memory only, so the caller must save the row
 * for the counts to be stored.
 */
package com.jalretor.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Play results of one station since the last upload to the tracking service.
 */
@Table(name = "TrackInfo")
public class TrackInfo extends Model {

	@Column(name = "radioid")
	private int radioid;
	@Column(name = "success")
	private int success;
	@Column(name = "fail")
	private int fail;
	@Column(name = "generalCount")
	private int generalCount;

	public TrackInfo() {
	}

	public TrackInfo(int radioid) {
		this.radioid = radioid;
	}

	public void incrementSuccess() {
		success++;
	}

	public void incrementFail() {
		fail++;
	}

	public void incrementGeneralCount() {
		generalCount++;
	}

	public int getRadioid() {
		return radioid;
	}

	public int getSuccess() {
		return success;
	}

	public int getFail() {
		return fail;
	}
}
