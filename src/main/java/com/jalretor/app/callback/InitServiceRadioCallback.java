package com.jalretor.app.callback;

import com.jalretor.app.model.Radio;

/**
 * Told by RadioService when it is handed a station.
 */
public interface InitServiceRadioCallback {

	void onInit(Radio station);
}
