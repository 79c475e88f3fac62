/*
 * Pairs a name with a count; a null count fails on unboxing.
 */
package com.weldera.bhu.adapter;

public class NameCount {
	public String name;
	public int count;

	public NameCount(String namestring, Integer countit) {
		name = namestring;
		count = countit;

	}

}
