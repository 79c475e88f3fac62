package com.mirilin.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldera.bhu.G711a.AudioSpeek;

import org.junit.Test;

/**
 * Needs libopencore-amr.so from stubs/native/build.sh on java.library.path.
 */
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class OpencoreAmrRoundTripTest {

	private static double rms(short[] s) {
		double sum = 0;
		for (short v : s) {
			sum += (double) v * v;
		}
		return Math.sqrt(sum / s.length);
	}

	@Test
	public void sineFramesSurviveEncodeAndDecode() {
		short[] pcm = new short[AudioSpeek.frameSize];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000.0));
		}
		int enc = OpencoreAmr.encoderInit(0);
		int dec = OpencoreAmr.decoderInit();
		byte[] amr = new byte[AudioSpeek.amrFrameSize];
		short[] out = new short[AudioSpeek.frameSize];
		try {
			for (int frame = 0; frame < 10; frame++) {
				// Mode 5 (7.95 kbit/s) gives the 21-byte frames AudioSpeek sends.
				int len = OpencoreAmr.encoderEncode(enc, 1, pcm, amr, 5);
				assertEquals(AudioSpeek.amrFrameSize, len);
				assertEquals(5, (amr[0] >> 3) & 0x0f);
				OpencoreAmr.decoderDecode(dec, amr, out, 4);
			}
		} finally {
			OpencoreAmr.encoderExit(enc);
			OpencoreAmr.decoderExit(dec);
		}
		double in = rms(pcm);
		double decoded = rms(out);
		assertTrue("decoded rms " + decoded + " for input rms " + in,
				decoded > in * 0.5 && decoded < in * 1.5);
	}
}
