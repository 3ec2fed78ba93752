/*
 * Tests DeviceDetection by filling its device lists or running commands through it, then checking
 * what it writes or returns. The ini test puts one iOS line straight into the lists and reads back
 * iniDir/mobile.ini. The Mac test loads the classes again under a new class loader so the
 * operating system check sees macOS. The property test checks which output lines of a shell
 * command are kept.
 */
package deviceDetector;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

import com.google.common.collect.LinkedListMultimap;

import org.apache.commons.exec.OS;
import org.ini4j.Wini;
import org.junit.Test;

public class DeviceDetectionTest {

	@Test
	public void iniParserWritesAnIOSDeviceSectionNamedByItsUDID() throws Exception {
		new File("app").mkdir();
		// An empty app/rig.ipa is made first, and its absolute path is what the section's appPath
		// must hold.
		File ipa = new File("app", "rig.ipa");
		ipa.createNewFile();
		String udid = "00008030a1b2c3d4e5f60718293a4b5c6d7e8f90";
		DeviceDetection devices = new DeviceDetection();
		// as addDevicesintoList keeps an instruments line
		devices.deviceString.add("iPhone XS (12.4) [" + udid + "]");
		devices.devicelist.add(udid);
		devices.deviceProperty();
		devices.iniParser();

		Wini ini = new Wini(new File("iniDir", "mobile.ini"));
		assertEquals(Collections.singleton(udid), ini.keySet());
		assertEquals("iOS", ini.get(udid, "platformName"));
		assertEquals("iPhone XS", ini.get(udid, "deviceName"));
		assertEquals("12.4", ini.get(udid, "platformOS"));
		assertEquals("false", ini.get(udid, "simulator"));
		assertEquals(ipa.getAbsolutePath(), ini.get(udid, "appPath"));
	}

	@Test
	public void addDevicesintoListOnMacSkipsInstrumentsLinesWithoutBrackets() throws Exception {
		// OS reads os.name once, so the classes are loaded afresh while it names macOS
		URL[] classPath = Stream.of(DeviceDetection.class, OS.class, LinkedListMultimap.class, Wini.class)
				.map(type -> type.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Mac OS X");
		// With the platform class loader as parent, the copies already loaded by the test are not
		// reused, so OS and DeviceDetection are defined again while os.name reads macOS.
		try (URLClassLoader mac = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
			Class<?> type = mac.loadClass(DeviceDetection.class.getName());
			// the instruments stand-in ends its list with a blank line
			assertEquals(Arrays.asList("emulator-5554-Android", "R58M41ABCDE-Android",
					"iPhone XS (12.4) [00008030a1b2c3d4e5f60718293a4b5c6d7e8f90]"),
					type.getMethod("addDevicesintoList").invoke(type.getConstructor().newInstance()));
		} finally {
			// Restoring os.name in finally keeps a failed assertion from leaving later tests on
			// macOS.
			System.setProperty("os.name", os);
		}
	}

	@Test
	public void getSetDevicePropertySkipsBlankAndCommandNotFoundLines() throws Exception {
		DeviceDetection devices = new DeviceDetection();
		// The shell prints a command-not-found line, then a blank line, then 11, and only 11 lands
		// under the serial key.
		devices.getSetDeviceProperty("nosuchcommand; echo; echo 11", "R58M41ABCDE-Android");
		assertEquals(Arrays.asList("11"), devices.multimap.get("R58M41ABCDE-Android"));
	}
}
