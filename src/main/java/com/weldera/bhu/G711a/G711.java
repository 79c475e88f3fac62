package com.weldera.bhu.G711a;

/**
 * G.711 A-law decoding (ITU-T G.711): each 8-bit A-law sample becomes one 16-bit linear PCM
 * sample.
 */
public class G711 {

	/**
	 * Decodes len A-law bytes of in into the first len samples of out.
	 */
	public static void alaw2linear(byte[] in, short[] out, int len) {
		for (int i = 0; i < len; i++) {
			out[i] = alaw2linear(in[i]);
		}
	}

	/**
	 * One sample: undo the even-bit inversion, then rebuild the value from its 3-bit segment and
	 * 4-bit step; the sign bit set means positive.
	 */
	private static short alaw2linear(byte a) {
		int v = (a ^ 0x55) & 0xff;
		int seg = (v & 0x70) >> 4;
		int t = (v & 0x0f) << 4;
		if (seg == 0) {
			t += 8;
		} else {
			t += 0x108;
			if (seg > 1) {
				t <<= seg - 1;
			}
		}
		return (short) ((v & 0x80) != 0 ? t : -t);
	}
}
