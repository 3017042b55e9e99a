package com.jaltelio.update;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Vergleicht die MD5-Summe einer Datei mit der erwarteten Summe (hexadezimal)
 */
public class CheckMD5 {

	public boolean equalsMD5(String filename, String md5) throws IOException {
		InputStream input = new FileInputStream(filename);
		try {
			return DigestUtils.md5Hex(input).equalsIgnoreCase(md5);
		} finally {
			input.close();
		}
	}
}
