// Stand-in for the probe platform's LogLevel: the levels of a probe log line.
public enum LogLevel
{
	INFO, WARN, ERROR, FATAL
}
