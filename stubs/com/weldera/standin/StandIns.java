/*
 * Stand-ins (not the real products) for the two parties the app is a client of: the home
 * gateway and the P2P service. Starts them together on 127.0.0.1 only. Ports are the app's own
 * defaults and can be moved with system properties:
 *   standin.gateway.port  8080  gateway UDP channel (the app's LAN port)
 *   standin.setup.port    1000  LAN search (UDP) and set-up session (TCP)
 *   standin.rtsp.port     554   RTSP listener for recorded-file addresses
 *   standin.p2p.port      7780  P2P rendezvous/relay (UDP)
 *   standin.http.port     18780 P2P HTTP service
 * The app reaches them with -Dbhu.lan.search.host=127.0.0.1 -Dbhu.host.default=127.0.0.1 and
 * the P2P host http://127.0.0.1:18780 stored through its P2P setting (BHUApplication.setP2PHost).
 */
package com.weldera.standin;

import java.io.IOException;

public class StandIns {

	static GatewayState state;
	static GatewayStandIn gateway;
	static GatewaySetupServer setup;
	static P2PStandIn p2p;

	public static synchronized void start() throws IOException {
		if (gateway != null)
			return;
		state = GatewayState.load();
		int gatewayPort = Integer.getInteger("standin.gateway.port", 8080);
		gateway = new GatewayStandIn(state);
		gateway.start(gatewayPort);
		setup = new GatewaySetupServer(state, gatewayPort);
		setup.start(Integer.getInteger("standin.setup.port", 1000), Integer.getInteger("standin.rtsp.port", 554));
		p2p = new P2PStandIn(state, gateway, gatewayPort);
		p2p.start(Integer.getInteger("standin.http.port", 18780), Integer.getInteger("standin.p2p.port", 7780));
	}

	public static synchronized void stop() {
		if (p2p != null)
			p2p.stop();
		if (setup != null)
			setup.stop();
		if (gateway != null)
			gateway.stop();
		p2p = null;
		setup = null;
		gateway = null;
		state = null;
	}

	public static GatewayState state() {
		return state;
	}

	public static GatewayStandIn gateway() {
		return gateway;
	}

	public static P2PStandIn p2p() {
		return p2p;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-ins running on 127.0.0.1; press Ctrl-C to stop");
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				StandIns.stop();
			}
		});
		Thread.currentThread().join();
	}
}
