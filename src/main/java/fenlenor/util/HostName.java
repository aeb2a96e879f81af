/*
 * Returns the local host's name, or "No name" if the lookup throws.
 */
package fenlenor.util;

import java.net.InetAddress;

/**
 * HostName.java
 * get host name
 */
public class HostName {
	public static String getHostName() {
		String name = "No name";
		try {
			name = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
		}
		return name;
	}
}
