// Stand-in for the probe platform's ProbeBase: the base of a configuration collection task; its
// events are printed through ProbeLog.
import com.cs.core.probe.conf.ProbeConfig;

import java.util.Date;

public abstract class ProbeBase implements CollectionTask
{
	protected volatile boolean shutdownRequested = false;
	protected boolean dataCollectionDone = false;

	public abstract boolean isShutdownRequested();

	public abstract void setShutdownRequested();

	protected void generateEvent(String eventName, boolean isError, ProbeConfig probeConfig)
	{
		ProbeLog.log("EVENT %s%s", eventName, isError ? " (error)" : "");
	}

	protected void setEventStartTime(Date start, ProbeConfig probeConfig)
	{
		ProbeLog.log("EVENT start time %s", start);
	}

	protected void updateEventTime(Date start, int intervalSeconds, ProbeConfig probeConfig)
	{
		ProbeLog.log("EVENT time from %s, interval %d s", start, intervalSeconds);
	}
}
