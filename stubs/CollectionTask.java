// Stand-in for the probe platform's CollectionTask: a probe's collection task, run by the host.
import com.cs.core.probe.conf.ProbeConfig;

public interface CollectionTask extends Runnable
{
	CollectionTask attach(PerfConfig perfConfig, ProbeConfig probeConfig);
}
