package com.jalretor.app.util;

import com.jalretor.app.model.Radio;

/**
 * The station last chosen in a list, for the player tab.
 */
public class RadioUtil {

	private static RadioUtil instance;
	private Radio radio;

	private RadioUtil() {
	}

	public static synchronized RadioUtil getInstance() {
		if (instance == null) {
			instance = new RadioUtil();
		}
		return instance;
	}

	public void setRadio(Radio radio) {
		this.radio = radio;
	}

	/**
	 * The chosen station's id, 0 when none was chosen.
	 */
	public int getRadioId() {
		return radio == null ? 0 : radio.getRadioId();
	}
}
