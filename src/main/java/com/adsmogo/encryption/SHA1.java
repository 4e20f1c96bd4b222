package com.adsmogo.encryption;

import com.adsmogo.util.AdsMogoUtilTool;

public class SHA1 {
	/** Lower-case hex SHA-1 of the UTF-8 bytes of str, "" on error. */
	public static String SHA(String str) {
		return AdsMogoUtilTool.hexDigest("SHA-1", str);
	}
}
