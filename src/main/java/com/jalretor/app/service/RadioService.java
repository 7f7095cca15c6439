package com.jalretor.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jalretor.app.callback.InitServiceRadioCallback;
import com.mosteknoloji.radiostreams.core.radio.IcyMetadata;
import com.mosteknoloji.radiostreams.core.radio.Radio;

import java.net.ProtocolException;
import java.net.URISyntaxException;

/**
 * Plays the station that it is handed through the radio library, and passes the radio's state
 * changes and metadata on to the bound screen's listener.
 */
public class RadioService extends Service implements Radio.RadioChangeListener {

	private final IBinder binder = new LocalBinder();
	private com.jalretor.app.model.Radio station;
	/** The radio now playing, null once paused. */
	private Radio radio;
	/** The radio before the current one, or the paused one. */
	private Radio lastRadio;
	private Radio.RadioChangeListener radioListener;
	private InitServiceRadioCallback listener;

	public class LocalBinder extends Binder {

		public RadioService getService() {
			return RadioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		pauseRadioState();
		super.onDestroy();
	}

	public void setRadioListener(Radio.RadioChangeListener radioListener) {
		this.radioListener = radioListener;
	}

	public void setListener(InitServiceRadioCallback listener) {
		this.listener = listener;
	}

	public Radio.RadioChangeListener getRadioListener() {
		return radioListener;
	}

	public InitServiceRadioCallback getListener() {
		return listener;
	}

	public void start(com.jalretor.app.model.Radio station) {
		this.station = station;
		if (listener != null) {
			listener.onInit(station);
		}
	}

	/**
	 * Opens the station's stream in a new radio; the one playing before, if any, is paused.
	 */
	public void playRadioState() throws URISyntaxException, ProtocolException {
		pauseRadioState();
		Radio next = new Radio(station.getStreamingUrl());
		next.setListener(this);
		next.play();
		radio = next;
	}

	public void pauseRadioState() {
		if (radio != null) {
			lastRadio = radio;
			radio = null;
			lastRadio.pause();
		}
	}

	public boolean isPlaying() {
		return radio != null;
	}

	public com.jalretor.app.model.Radio getStation() {
		return station;
	}

	public Radio getRadio() {
		return radio;
	}

	public Radio getLastRadio() {
		return lastRadio;
	}

	@Override
	public void radioStateChanged(Radio.RadioState state) {
		if (radioListener != null) {
			radioListener.radioStateChanged(state);
		}
	}

	@Override
	public void radioMetadataChanged(IcyMetadata metadata) {
		if (radioListener != null) {
			radioListener.radioMetadataChanged(metadata);
		}
	}
}
