/*
 * A JUnit run listener that launches the local Python servers and waits for them. Each script's
 * output, stderr included, goes to target/<script>.log. The run goes on once the local port 80
 * accepts a connection.
 */
package cn.albevo.gse;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-ins in stubs/ before the tests run and stops them afterwards (surefire's
 * listener). A stand-in that finds its port taken exits and leaves the running one serving.
 */
public class StandIns extends RunListener {
	private final List<Process> processes = new ArrayList<>();

	@Override
	public void testRunStarted(Description description) throws Exception {
		for (String script : new String[] { "stubs/gsapi_server.py", "stubs/wifi_module.py" })
			processes.add(new ProcessBuilder("python3", script).redirectErrorStream(true)
					.redirectOutput(new File("target", new File(script).getName() + ".log")).start());
		// Polls up to 100 times, 100 ms apart (about 10 s), and returns on the first accepted
		// connection.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the GSApi stand-in did not start");
	}

	@Override
	public void testRunFinished(Result result) {
		// Kills every started process, including any that already exited.
		for (Process p : processes)
			p.destroy();
	}
}
