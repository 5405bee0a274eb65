import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * One-way message digest of texts (SHA-256, as hex), used for the keys of SysConfig
 */
public class PasswordEncryptor {
	private static final PasswordEncryptor m_instance = new PasswordEncryptor(); // Shared instance.

	/**
	 * @return the shared instance
	 */
	public static PasswordEncryptor getPasswordEncryptor() {
		return m_instance;
	}

	/**
	 * Digests the given text
	 * 
	 * @param text text to digest
	 * @return SHA-256 digest of the text's UTF-8 bytes, as hex
	 */
	public char[] encrypt(char[] text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest(new String(text).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(bytes).toCharArray();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
