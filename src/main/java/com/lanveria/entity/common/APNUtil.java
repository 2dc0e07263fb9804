/*
 * Finds an IPv4 address for this device, first from the Wi-Fi DHCP info and otherwise from the
 * first non-loopback IPv4 address of any network interface. It reaches the Wi-Fi service through
 * the static AppActivity.mActivity, so that field must be set before this is called.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.lanveria.made.AppActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class APNUtil {

	/**
	 * This device's IPv4 address on its network: the Wi-Fi address, else that of another network
	 * (such as mobile data); null when it has none.
	 */
	public static String getLocalIpAddress() {
		WifiManager wifi = (WifiManager) AppActivity.mActivity.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		// An address of 0 means Wi-Fi has none, so the interface scan runs instead.
		if (dhcp != null && dhcp.ipAddress != 0) {
			int ip = dhcp.ipAddress;
			// DhcpInfo.ipAddress holds the address little-endian, so the low byte is the first
			// octet: 0x0101A8C0 gives 192.168.1.1.
			return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
		}
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// The first match in enumeration order wins, and IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
