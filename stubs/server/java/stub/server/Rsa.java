/*
 * The app's RSA parameters as the stand-in server reads them (Utils.getRsaData: RSA/ECB/PKCS1Padding with the
 * private key of Constant.PRIVATE_KEY_FILE, Base64). The key pair is the file that android.sh makes in
 * target/assets; the server decrypts with its certificate's public key.
 */
package stub.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

public final class Rsa {
	/** Constant.KEYSTORE_PASSWORD of the app (deault=false). */
	static final String PASSWORD = "YOUR_KEYSTORE_PASSWORD";
	private static PublicKey key;

	private Rsa() {
	}

	private static synchronized PublicKey key() throws Exception {
		if (key == null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stub.rsa", "target/assets/online_private_key.p12"))) {
				ks.load(in, PASSWORD.toCharArray());
			}
			key = ks.getCertificate(ks.aliases().nextElement()).getPublicKey();
		}
		return key;
	}

	/** The plain text of an RSA parameter, or the value itself when it is not one (a plain id). */
	public static String decrypt(String value) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, key());
			return new String(c.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return value;
		}
	}
}
