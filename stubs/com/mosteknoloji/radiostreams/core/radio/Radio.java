// Stand-in for the radio streaming library's player: reads an ICY stream over HTTP, reports states and metadata, plays no sound.
package com.mosteknoloji.radiostreams.core.radio;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * play() starts one daemon thread for each session, and a fresh object token marks that session as
 * current. pause() clears the token, drops the connection and reports STOPPED. Every callback runs
 * under callbackLock and checks the token first, so a thread whose session has been replaced
 * reports nothing more. The thread reads the body in chunks of at most metaint bytes and reports
 * PLAYING once 8192 bytes have arrived. It passes on each StreamTitle it finds, and a failed
 * connection or read ends the session in ERROR.
 */
public class Radio {
	public enum RadioState { RADIO_STATE_CONNECTING, RADIO_STATE_BUFFERING, RADIO_STATE_PLAYING, RADIO_STATE_STOPPED, RADIO_STATE_ERROR }

	public interface RadioChangeListener {
		void radioStateChanged(RadioState state);
		void radioMetadataChanged(IcyMetadata metadata);
	}

	private final URI uri;
	private volatile RadioChangeListener listener;
	private volatile float volume = 1f;
	private Object session; // current play session; null when stopped or paused
	private HttpURLConnection conn;
	private final Object callbackLock = new Object(); // no callback of a session can run after pause() reported STOPPED

	public Radio(String url) throws URISyntaxException {
		uri = new URI(url);
	}

	public void setListener(RadioChangeListener listener) { this.listener = listener; }
	public void setVolume(float volume) { this.volume = volume; }
	public float getVolume() { return volume; }

	public synchronized void play() throws ProtocolException {
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) throw new ProtocolException("Unsupported protocol: " + scheme);
		if (session != null) return;
		final Object s = new Object();
		session = s;
		Thread t = new Thread(() -> run(s), "Radio");
		t.setDaemon(true);
		t.start();
	}

	public void pause() {
		HttpURLConnection c;
		synchronized (this) {
			if (session == null) return;
			session = null;
			c = conn;
			conn = null;
		}
		if (c != null) c.disconnect();
		synchronized (callbackLock) {
			RadioChangeListener l = listener;
			if (l != null) l.radioStateChanged(RadioState.RADIO_STATE_STOPPED);
		}
	}

	private void run(Object s) {
		RadioState end = RadioState.RADIO_STATE_STOPPED;
		HttpURLConnection c = null;
		try {
			state(s, RadioState.RADIO_STATE_CONNECTING);
			c = (HttpURLConnection) uri.toURL().openConnection();
			c.setRequestProperty("Icy-MetaData", "1");
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			synchronized (this) {
				if (session != s) return;
				conn = c;
			}
			if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
			int metaint = c.getHeaderFieldInt("icy-metaint", 0);
			state(s, RadioState.RADIO_STATE_BUFFERING);
			DataInputStream in = new DataInputStream(c.getInputStream());
			byte[] buf = new byte[4096];
			long audio = 0;
			int left = metaint;
			while (true) {
				int n = in.read(buf, 0, metaint > 0 ? Math.min(buf.length, left) : buf.length);
				if (n < 0) break;
				if (audio < 8192 && (audio += n) >= 8192) state(s, RadioState.RADIO_STATE_PLAYING);
				if (metaint > 0 && (left -= n) == 0) {
					left = metaint;
					int len = in.read();
					if (len < 0) break;
					byte[] m = new byte[len * 16];
					in.readFully(m);
					String text = new String(m, StandardCharsets.UTF_8).replace("\0", "");
					int i = text.indexOf("StreamTitle='");
					if (i < 0) continue;
					int j = text.indexOf("';", i + 13);
					String title = text.substring(i + 13, j < 0 ? text.length() : j);
					synchronized (callbackLock) {
						RadioChangeListener l = listener;
						if (l != null && active(s)) l.radioMetadataChanged(new IcyMetadata(title));
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			end = RadioState.RADIO_STATE_ERROR;
		} finally {
			if (c != null) c.disconnect();
		}
		synchronized (callbackLock) {
			synchronized (this) {
				if (session != s) return;
				session = null;
				conn = null;
			}
			RadioChangeListener l = listener;
			if (l != null) l.radioStateChanged(end);
		}
	}

	private synchronized boolean active(Object s) { return session == s; }

	private void state(Object s, RadioState st) {
		synchronized (callbackLock) {
			RadioChangeListener l = listener;
			if (l != null && active(s)) l.radioStateChanged(st);
		}
	}
}
