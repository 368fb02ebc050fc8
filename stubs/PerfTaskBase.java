// Stand-in for the probe platform's PerfTaskBase: the base of a performance collection task; its
// status reports and run records are printed through ProbeLog.
import com.cs.core.probe.conf.ProbeConfig;

import java.util.Date;

public abstract class PerfTaskBase implements Runnable
{
	protected void reportStatus(String eventName, boolean isError, ProbeConfig probeConfig)
	{
		ProbeLog.log("EVENT %s%s", eventName, isError ? " (error)" : "");
	}

	protected void recordLastRun(Date time, ProbeConfig probeConfig)
	{
		ProbeLog.log("RUN last run at %s", time);
	}

	protected void recordRun(Date time, int retentionSeconds, ProbeConfig probeConfig)
	{
		ProbeLog.log("RUN recorded at %s, kept %d s", time, retentionSeconds);
	}
}
