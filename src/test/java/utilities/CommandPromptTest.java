/*
 * Checks that runCommand returns error output together with standard output, and that
 * appiumServerstatus reports false on a port with no listener.
 */
package utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import deviceDetector.DeviceDetection;

public class CommandPromptTest {

	@Test
	public void runCommandMergesErrorOutputIntoItsOutput() throws Exception {
		List<String> lines = new CommandPrompt().runCommand("echo out; nosuchcommand").lines().collect(Collectors.toList());
		assertTrue(lines.toString(), lines.contains("out"));
		// The lines list is the failure message, so a miss shows what the shell printed.
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("nosuchcommand: command not found")));
	}

	@Test
	public void appiumServerstatusIsFalseWhereNothingListens() throws Exception {
		assertFalse(CommandPrompt.appiumServerstatus(new DeviceDetection().returnFreePort()));
	}
}
