/*
 * Runs the whole launcher once with no arguments and checks its effects: mobile.ini sections for
 * the two Android serials, the Appium server answering on port 4723, and a new log file. The
 * server is stopped in finally, and the test then waits for port 4723 to go quiet.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.ini4j.Wini;
import org.junit.Test;

import utilities.CommandPrompt;

public class LauncherTest {

	@Test
	public void mainWritesTheAttachedDevicesAndStartsAppium() throws Exception {
		CommandPrompt cp = new CommandPrompt();
		// killServer must reach the stand-in of stubs/bin, never the real killall.
		assertTrue(cp.runCommand("type -p killall").lines().anyMatch(l -> l.endsWith("stubs/bin/killall")));
		new File("app").mkdir();
		File apk = new File("app", "rig.apk");
		apk.createNewFile();
		File logs = new File("Logs");
		// Emptying Logs first lets list()[0] be the log this run creates.
		if (logs.exists()) for (File log : logs.listFiles()) log.delete();
		try {
			Launcher.main(new String[0]);

			Wini ini = new Wini(new File("iniDir", "mobile.ini"));
			assertEquals(new HashSet<>(Arrays.asList("emulator-5554", "R58M41ABCDE")), ini.keySet());
			assertEquals("emulator-5554", ini.get("emulator-5554", "deviceName"));
			assertEquals("true", ini.get("emulator-5554", "simulator"));
			assertEquals("9", ini.get("emulator-5554", "platformOS"));
			assertEquals("SM-G973F", ini.get("R58M41ABCDE", "deviceName"));
			assertEquals("false", ini.get("R58M41ABCDE", "simulator"));
			assertEquals("11", ini.get("R58M41ABCDE", "platformOS"));
			for (String serial : ini.keySet()) {
				assertEquals("android", ini.get(serial, "platformName"));
				assertEquals(apk.getAbsolutePath(), ini.get(serial, "appPath"));
				// Within one section the socket and the system port must not be equal.
				assertNotEquals(ini.get(serial, "androidDeviceSocket"), ini.get(serial, "androidSystemPort"));
			}
			assertTrue(CommandPrompt.appiumServerstatus(4723));
			assertTrue(logs.list()[0].matches("AppiumLog\\d+\\.txt"));
		} finally {
			cp.killServer();
		}
		long end = System.currentTimeMillis() + 10000;
		while (CommandPrompt.appiumServerstatus(4723) && System.currentTimeMillis() < end) Thread.sleep(100);
		assertFalse(CommandPrompt.appiumServerstatus(4723));
	}
}
