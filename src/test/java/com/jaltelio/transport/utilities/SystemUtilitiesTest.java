/*
 * Checks that checkIPAddress returns the loopback address unchanged when given it.
 */
package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SystemUtilitiesTest {

	@Test
	void configuredAddressOfThisMachineIsKept() throws Exception {
		assertEquals("127.0.0.1", SystemUtilities.getInstance().checkIPAddress("127.0.0.1"));
	}
}
