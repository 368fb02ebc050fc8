// Stand-in for the probe platform's ProbeLog: prints each line to standard output, formatting the
// message only when arguments are given.
public class ProbeLog
{
	public static void log(String message, Object... args)
	{
		print("LOG", message, args);
	}

	public static void log(LogCategory category, LogLevel level, String message, Object... args)
	{
		print(category + " " + level, message, args);
	}

	public static void debug(String message, Object... args)
	{
		print("DEBUG", message, args);
	}

	public static void error(String message, Object... args)
	{
		print("ERROR", message, args);
	}

	public static void trace(Throwable t, String message, Object... args)
	{
		print("TRACE", message, args);
		t.printStackTrace(System.out);
	}

	private static void print(String prefix, String message, Object... args)
	{
		System.out.println("[" + prefix + "] " + (args.length == 0 ? message : String.format(message, args)));
	}
}
