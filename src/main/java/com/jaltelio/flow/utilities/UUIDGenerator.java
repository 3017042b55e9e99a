package com.jaltelio.flow.utilities;

import com.fasterxml.uuid.EthernetAddress;
import com.fasterxml.uuid.Generators;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.UUID;

public class UUIDGenerator {
	/**
	 * Time-based (type 1) UUID whose node is the hardware address of the host's interface; a host
	 * without one (loopback) gives its IP address bytes, marked as multicast so that they cannot
	 * clash with a real hardware address.
	 */
	public static UUID makeType1UUIDFromHost(InetAddress host) throws Exception {
		EthernetAddress node=null;
		// This is null when no interface holds the address. fromInterface can also give null, for
		// example on loopback.
		NetworkInterface networkInterface=NetworkInterface.getByInetAddress(host);
		if(networkInterface!=null) {
			node=EthernetAddress.fromInterface(networkInterface);
		}
		if(node==null) {
			byte[] address=host.getAddress();
			byte[] nodeBytes=new byte[6];
			int n=Math.min(6, address.length);
			System.arraycopy(address, address.length-n, nodeBytes, 6-n, n);
			// Setting the low bit of the first byte marks the node as multicast. The example
			// becomes 01 00 C0 A8 00 07.
			nodeBytes[0]|=0x01;
			node=EthernetAddress.valueOf(nodeBytes);
		}
		return Generators.timeBasedGenerator(node).generate();
	}
}
