/*
 * Plain holder pairing a URL with a text string, both public fields.
 */
package com.weldera.bhu.adapter;

public class UrlTextBean {
	public String url;
	public String text;
}
