package com.jaltelio.transport;

/**
 * Sitzungsdaten des Transport-Servers: Debug-Modus und der von SystemUtilities
 * gestartete MongoDB-Prozess.
 */
public class TransportSession
{
	public static Process mongoProcess = null;

	private static boolean debugMode = false;

	public static boolean getDebugMode()
	{
		return debugMode;
	}
}
