package TW.Talrolor.Che;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Tools {

	/**
	 * Encrypts a stored password with AES, keyed on WiFiSetting.sec_str1, as Base64 text.
	 * An empty value stays empty.
	 */
	public static String encrypt(String plain) {
		if (plain == null || plain.length() == 0) return "";
		try {
			byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reverses encrypt. An empty value, or one that encrypt did not make, gives "".
	 */
	public static String decrypt(String enc) {
		if (enc == null || enc.length() == 0) return "";
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(enc, Base64.NO_WRAP));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(WiFiSetting.sec_str1.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return cipher;
	}

	/**
	 * The SSID that WifiInfo reports is quoted: "\"iTaiwan\"" becomes "iTaiwan".
	 */
	public static String stripLeadingAndTrailingQuotes(String str) {
		if (str.length() > 1 && str.startsWith("\"") && str.endsWith("\"")) {
			return str.substring(1, str.length() - 1);
		}
		return str;
	}
}
