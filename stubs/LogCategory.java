// Stand-in for the probe platform's LogCategory: the probe log a line goes to.
public enum LogCategory
{
	CONFIGURATION, PERF
}
