/*
 * Hashes a whole file with MD5 and gives the digest as lower-case hex text. A failed read or a
 * missing algorithm yields an empty string instead of an exception.
 */
package info.selnorex.appcenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Handler {
	/** the file's MD5 in lower case hex, "" when it cannot be read */
	public String md5Calc(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) >= 0) {
				digest.update(buf, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// "%02x" pads each byte to two digits: byte 0x0a gives "0a", so the 16 digest
				// bytes always make 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}
}
