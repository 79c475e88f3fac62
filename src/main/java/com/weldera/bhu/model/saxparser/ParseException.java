package com.weldera.bhu.model.saxparser;

/**
 * Raised when a received message cannot be read.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
