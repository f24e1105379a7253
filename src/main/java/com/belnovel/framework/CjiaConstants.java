/*
 * Shared constants: success codes in int and string form, a header code, HTTP timeouts in seconds
 * for the network clients, and a theme key.
 */
package com.belnovel.framework;

public class CjiaConstants {

	public static final int SUCCESS_CODE_INT = 0;
	public static final String SUCCESS_CODE = "0";

	public static final int HEADERCODE_401 = -401;
	
	public static final String CJIA_KEY = "cjia@com";

	public static final int HTTP_CONNECT_TIMEOUT = 10;
	public static final int HTTP_CONNECT_TIMEOUT_LONG = 30;
	public interface Key {
		String THEME_MODE = "theme_mode";
	}
}
