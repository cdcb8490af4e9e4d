package com.tutk.IOTC;

/**
 * Stand-in for the LAN search result of TUTK's IOTC SDK, which no registry serves: one device
 * found by Camera.SearchLAN().
 */
public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
	public int port;
}
