/*
 * Starts the local scan service with the command-line arguments unchanged.
 */
package com.jaltelio.scan;

public class Start {
	public static void main (String... args) {
		new LocalScanService (args);
	}
}
