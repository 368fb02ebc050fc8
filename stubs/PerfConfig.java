// Stand-in for the probe platform's PerfConfig: one probe's settings, read from its property file,
// and the collectors' time, zip and stack trace helpers.
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PerfConfig
{
	private final Properties props = new Properties();

	public PerfConfig(File propertyFile) throws IOException
	{
		try (InputStream in = new FileInputStream(propertyFile))
		{
			props.load(in);
		}
	}

	public String getPerfConfigVal(String key, String defaultValue)
	{
		return props.getProperty(key, defaultValue);
	}

	public static String getTime(TimeZone timeZone)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(timeZone);
		return format.format(new Date());
	}

	/** Zips the files of a folder, and its subfolders too when withSubfolders is true. */
	public static void zipDirectory(String zipFile, String folder, boolean withSubfolders) throws IOException
	{
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			addToZip(zip, new File(folder), "", withSubfolders);
		}
	}

	private static void addToZip(ZipOutputStream zip, File folder, String prefix, boolean withSubfolders) throws IOException
	{
		for (File f : folder.listFiles())
		{
			if (f.isDirectory())
			{
				if (withSubfolders)
				{
					addToZip(zip, f, prefix + f.getName() + "/", true);
				}
				continue;
			}
			zip.putNextEntry(new ZipEntry(prefix + f.getName()));
			Files.copy(f.toPath(), zip);
			zip.closeEntry();
		}
	}

	public static String getStackTrace(Exception e)
	{
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
