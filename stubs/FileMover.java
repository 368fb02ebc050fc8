// Stand-in for the probe platform's FileMover: string and file helpers.
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileMover
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.trim().isEmpty();
	}

	public static void moveFile(String source, String dest) throws IOException
	{
		Files.move(Paths.get(source), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void move(String source, String dest) throws IOException
	{
		moveFile(source, dest);
	}
}
