// Stand-in for the probe platform's CryptoUtil: hex encoding for names, and AES file encryption
// with a key made from the setting crypto.key.
import com.cs.core.AppProperties;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil
{
	public static String encode(String value)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : value.getBytes(StandardCharsets.UTF_8))
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Writes the random IV, then the AES/CBC encrypted content. */
	public static void encryptFile(String source, String dest) throws Exception
	{
		byte[] key = MessageDigest.getInstance("SHA-256").digest(
				AppProperties.get("crypto.key").getBytes(StandardCharsets.UTF_8));
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		try (OutputStream out = new FileOutputStream(dest))
		{
			out.write(iv);
			out.write(cipher.doFinal(Files.readAllBytes(Paths.get(source))));
		}
	}
}
