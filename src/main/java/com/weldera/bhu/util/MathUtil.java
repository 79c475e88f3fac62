package com.weldera.bhu.util;

public class MathUtil {

	/**
	 * The 32 bits of n, lowest first: element i is 1 when bit i is set. 5 gives {1, 0, 1, 0, ...}.
	 * This is the reverse of summing 2^i over the chosen indexes, as the channel masks are built.
	 */
	public static int[] IntToBin(int n) {
		int[] bits = new int[32];
		for (int i = 0; i < 32; i++) {
			bits[i] = (n >>> i) & 1;
		}
		return bits;
	}
}
