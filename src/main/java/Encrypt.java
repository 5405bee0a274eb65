import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption (AES with the fixed key below) of the values written into SysConfig
 */
public class Encrypt {
	private static final byte[] KEY = "PatchInstallerK1".getBytes(StandardCharsets.UTF_8); // 128-bit AES key.

	/**
	 * Encrypts the given text
	 * 
	 * @param text text to encrypt
	 * @return the encrypted UTF-8 bytes of the text, as Base64
	 */
	public static String encryptPass(String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
