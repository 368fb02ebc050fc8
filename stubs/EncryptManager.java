// Stand-in for the probe platform's EncryptManager: hands on to CryptoUtil.
public class EncryptManager
{
	public static String encode(String value)
	{
		return CryptoUtil.encode(value);
	}

	public static void encryptFile(String source, String dest) throws Exception
	{
		CryptoUtil.encryptFile(source, dest);
	}
}
