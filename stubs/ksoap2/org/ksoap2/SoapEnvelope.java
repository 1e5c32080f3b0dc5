/*
 * Stand-in for the ksoap2 client, which no reachable registry serves: a small replacement
 * written from the app's calls, holding only the members the app uses.
 */
package org.ksoap2;

/**
 * A SOAP envelope: the request written out (bodyOut) and the reply read back (bodyIn).
 */
public class SoapEnvelope {

	/** SOAP 1.1. */
	public static final int VER11 = 110;

	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
