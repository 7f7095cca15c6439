/*
 * Keeps a single instance that parses the station service's XML into Radio rows and answers the
 * app's queries on them. processRadiosXml must run before the read methods can return stations. It
 * looks each station up by its id through getRadio, so a station that is already stored updates
 * its row rather than adding a second one. getAllRegions builds its list from the stored radios
 * and takes colours from the shared colour cycle in Constants.
 */
package com.jalretor.app.database;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.jalretor.app.model.Radio;
import com.jalretor.app.model.Region;
import com.jalretor.app.util.Constants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stores the station service's stations and reads them back.
 */
public class DatabaseUtil {

	private static DatabaseUtil instance;

	private DatabaseUtil() {
	}

	/**
	 * The method is synchronized so that two threads asking at the same time get the same
	 * instance.
	 */
	public static synchronized DatabaseUtil getInstance() {
		if (instance == null) {
			instance = new DatabaseUtil();
		}
		return instance;
	}

	/**
	 * Stores every station of the service's answer; a known station is updated by its id and keeps
	 * its favourite flag.
	 */
	public void processRadiosXml(String xml) throws Exception {
		// Every element with the station tag is taken, at any depth in the document.
		NodeList stations = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName(Constants.STATION);
		// All saves run in one transaction: if any station throws, endTransaction runs without
		// setTransactionSuccessful and none of the batch's saves are kept.
		ActiveAndroid.beginTransaction();
		try {
			for (int i = 0; i < stations.getLength(); i++) {
				Element station = (Element) stations.item(i);
				// A station without an id element, or with a non-numeric id, throws here and
				// aborts the whole batch.
				Radio radio = getRadio(Integer.parseInt(station.getElementsByTagName(Constants.ID).item(0).getTextContent().trim()));
				if (radio == null) {
					radio = new Radio();
				}
				radio.setValues(station);
				radio.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public List<Radio> getAllRadios(String region) {
		return new Select().from(Radio.class).where(Constants.REGION_NAME + "=?", region).orderBy(Constants.NAME).execute();
	}

	/**
	 * The regions by name, each with its number of stations and the next colour of the cycle.
	 */
	public List<Region> getAllRegions() {
		// The radios come sorted by region name and LinkedHashMap keeps insertion order, so the
		// regions come out alphabetically; for example, radios in regions A, A and B give A=2
		// followed by B=1.
		List<Radio> radios = new Select().from(Radio.class).orderBy(Constants.REGION_NAME).execute();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Radio radio : radios) {
			Integer count = counts.get(radio.getRegionName());
			counts.put(radio.getRegionName(), count == null ? 1 : count + 1);
		}
		// Resetting first means the first region always gets the first colour of the cycle, so the
		// colours stay the same from one call to the next.
		Constants.resetColors();
		List<Region> regions = new ArrayList<Region>();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			regions.add(new Region(entry.getKey(), entry.getValue(), Constants.nextColor()));
		}
		return regions;
	}

	public List<Radio> getFavorites() {
		return new Select().from(Radio.class).where("favorite=?", true).orderBy(Constants.NAME).execute();
	}

	public Radio getOneRadio() {
		return new Select().from(Radio.class).executeSingle();
	}

	public Radio getRadio(int radioId) {
		return new Select().from(Radio.class).where("radio_id=?", radioId).executeSingle();
	}
}
