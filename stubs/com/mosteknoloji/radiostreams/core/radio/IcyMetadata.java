// Stand-in for the radio streaming library's ICY metadata holder (local testing only).
package com.mosteknoloji.radiostreams.core.radio;

public class IcyMetadata {
	private final String streamTitle;

	public IcyMetadata(String streamTitle) {
		this.streamTitle = streamTitle;
	}

	public String getStreamTitle() {
		return streamTitle;
	}
}
