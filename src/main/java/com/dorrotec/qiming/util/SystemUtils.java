/*
 * Returns the first IPv4 address that is not loopback, taken from all network interfaces, and
 * falls back to the loopback literal when none is found or the enumeration throws.
 */
package com.dorrotec.qiming.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class SystemUtils {
	/** 本机IPv4地址 */
	public static String getLocalIpAddress(Context context) {
		try {
			// Interfaces and their addresses are walked in enumeration order, so on a device with
			// several networks the first match wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
		} catch (Exception e) {
			TagUtil.TagError(e.toString());
		}
		return "127.0.0.1";
	}
}
