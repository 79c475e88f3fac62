package com.weldera.bhu.model;

/**
 * A host and port pair, as stored for the speech and video servers by BHUPreference.
 */
public class HostAddress {
	String host;
	int port;

	public HostAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
