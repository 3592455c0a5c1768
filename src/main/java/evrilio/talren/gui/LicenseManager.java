package evrilio.talren.gui;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * A licence manager found on the network by the licence runtime: its identifier, its host name and
 * its address. Keys seen without a manager belong to {@link #NULL_LICENSE_MANAGER}.
 */
public class LicenseManager {

	/**
	 * The manager of the keys found without a network manager; compared by identity.
	 */
	public static final LicenseManager NULL_LICENSE_MANAGER = new LicenseManager("", "", "");

	private final String id;
	private final String hostname;
	private final String ip;

	/**
	 * @param id the identifier of the manager
	 * @param hostname the host name of the manager
	 * @param ip the address of the manager
	 */
	public LicenseManager(String id, String hostname, String ip) {
		this.id = id;
		this.hostname = hostname;
		this.ip = ip;
	}

	public String getId() {
		return id;
	}

	public String getHostname() {
		return hostname;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * @return true when the manager runs on this computer (its address is a loopback address or
	 *         one of the addresses of this computer)
	 */
	public boolean isLocal() {
		// A null or empty address, as that of NULL_LICENSE_MANAGER, is never local.
		if (ip == null || ip.isEmpty()) {
			return false;
		}
		try {
			// getByName may resolve a host name through DNS. Any failure, including an unknown
			// host, counts as not local.
			InetAddress address = InetAddress.getByName(ip);
			// isAnyLocalAddress covers the wildcard address; getByInetAddress is non-null only
			// when an interface of this computer has the address.
			return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return hostname;
	}
}
