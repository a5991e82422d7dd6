package com.DormeDex.reader.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network checks made before a request is sent.
 */
public class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * True when the host name resolves to an address. Called on worker threads.
	 */
	public static boolean testDNS(String host) {
		try {
			InetAddress.getByName(host);
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
