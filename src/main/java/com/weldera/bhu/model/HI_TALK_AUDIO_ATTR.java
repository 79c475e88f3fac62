/*
 * Carries four audio attributes for a talk session, namely encoding type, bits, samples and
 * channels, each stored as a char and exposed through setters only.
 */
package com.weldera.bhu.model;

public class HI_TALK_AUDIO_ATTR {
	
	char u8EncodeType;
	char u8AudioBits;
	char u8AudioSamples;
	char u8AudioChannels;
	
	public void setU8AudioSamples(char u8AudioSamples) {
		this.u8AudioSamples = u8AudioSamples;
	}

	public void setU8EncodeType(char u8EncodeType) {
		this.u8EncodeType = u8EncodeType;
	}

	public void setU8AudioChannels(char u8AudioChannels) {
		this.u8AudioChannels = u8AudioChannels;
	}

	public void setU8AudioBits(char u8AudioBits) {
		this.u8AudioBits = u8AudioBits;
	}
}
