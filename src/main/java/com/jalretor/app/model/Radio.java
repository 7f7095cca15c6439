/*
 * Maps one station to a row of the Radios table through ActiveAndroid. setValues fills every
 * column except the favourite flag from a station element, so DatabaseUtil can refresh a stored
 * station without losing the user's choice. The getters feed the lists and the player. setFavorite
 * changes the flag in memory only; the row must be saved for the change to be stored.
 */
package com.jalretor.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.jalretor.app.util.Constants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A station as the station service describes it, plus the user's favourite flag.
 */
@Table(name = "Radios")
public class Radio extends Model {

	/**
	 * This is the service's own station id, separate from the row id that Model keeps;
	 * DatabaseUtil looks stations up by this column.
	 */
	@Column(name = "radio_id")
	private int radioId;
	@Column(name = "name")
	private String name;
	@Column(name = "dial")
	private String dial;
	@Column(name = "type")
	private String type;
	@Column(name = "status")
	private String status;
	@Column(name = "cc")
	private String countryCode;
	@Column(name = "cn")
	private String countryName;
	@Column(name = "rn")
	private String regionName;
	@Column(name = "mail")
	private String mail;
	@Column(name = "updateDate")
	private String updateDate;
	@Column(name = "streaming1URL")
	private String streamingUrl;
	@Column(name = "streaming1Type")
	private String streamingType;
	@Column(name = "image")
	private String imageId;
	/**
	 * Not part of the service's data: it is set only through setFavorite, and it survives
	 * refreshes because setValues never writes it.
	 */
	@Column(name = "favorite")
	private boolean favorite;

	/**
	 * Copies the station's values from a station element of the service's XML; the favourite flag
	 * is left as it is.
	 */
	public void setValues(Element station) {
		// Unlike the text fields, the id has no fallback: a missing id tag gives the empty string,
		// and parseInt then throws NumberFormatException.
		radioId = Integer.parseInt(value(station, Constants.ID));
		name = value(station, Constants.NAME);
		dial = value(station, Constants.DIAL);
		type = value(station, Constants.TYPE);
		status = value(station, Constants.STATUS);
		countryCode = value(station, Constants.COUNTRY_CODE);
		countryName = value(station, Constants.COUNTRY_NAME);
		regionName = value(station, Constants.REGION_NAME);
		mail = value(station, Constants.MAIL);
		updateDate = value(station, Constants.UPDATE_DATE);
		streamingUrl = value(station, Constants.URL);
		streamingType = value(station, Constants.STREAMING_TYPE);
		imageId = value(station, Constants.IMAGE);
	}

	/**
	 * Reads the trimmed text of the first element with the tag anywhere below the station. A
	 * missing tag gives the empty string, so the text fields are never null after setValues.
	 */
	private static String value(Element station, String tag) {
		NodeList nodes = station.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	public int getRadioId() {
		return radioId;
	}

	public String getName() {
		return name;
	}

	public String getDial() {
		return dial;
	}

	public String getType() {
		return type;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getStreamingUrl() {
		return streamingUrl;
	}

	public String getImageId() {
		return imageId;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
