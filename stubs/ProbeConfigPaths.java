// Stand-in for the probe platform's ProbeConfigPaths: the folders under the app home, which is the
// system property app.home or else the working directory.
import java.io.File;

public class ProbeConfigPaths
{
	public static File getProbeConfigFolder()
	{
		return folder("probes");
	}

	public static File getAppTempFolder()
	{
		return folder("temp");
	}

	public static String getPath(String[] parts)
	{
		return String.join(File.separator, parts);
	}

	public static File getFile(String folder, String name)
	{
		return new File(folder, name);
	}

	private static File folder(String name)
	{
		File folder = new File(System.getProperty("app.home", System.getProperty("user.dir")), name);
		folder.mkdirs();
		return folder;
	}
}
