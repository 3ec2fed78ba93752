/*
 * Runs shell commands through the platform shell (cmd.exe /c on Windows, bash -l -c elsewhere) and
 * hands back their merged output as a reader, or starts a long-running server whose output is
 * appended to a timestamped file under Logs. The field p always holds the last started process, so
 * killStartADBserver can wait on each command before issuing the next one. The port check polls an
 * HTTP status endpoint on localhost until it answers or twenty minutes pass.
 */
package utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.commons.exec.OS;

public class CommandPrompt {

	private final String[] WIN_RUNTIME = new String[] { "cmd.exe","/c" };
	/**
	 * The -l flag runs bash as a login shell, which reads the user's profile before running the
	 * command string.
	 */
	private final String[] OS_LINUX_RUNTIME = new String[] { "/bin/bash", "-l", "-c" };
	/**
	 * Replaced on every runCommand or startAppiumServer call; waitFor on it only applies to the
	 * most recent process.
	 */
	private Process p;
	private ProcessBuilder builder;

	public CommandPrompt() {
	}

	/*
	 * This method kill current appium server opened.
	 */
	public void killServer(){
		System.out.println("Killing appium Server");
		runCommand("killall -9 node");
	}
	
	/*
	 * This method kill current adb server opened and start adb server.
	 */
	public void killStartADBserver(){
		System.out.println("Killing adb Server");
		runCommand("adb kill-server");
		// Waiting here makes kill-server finish before start-server begins.
		try{p.waitFor();}catch(InterruptedException e){}
		System.out.println("Starting adb Server");
		runCommand("adb start-server");
		try{p.waitFor();}catch(InterruptedException e){}
	}
	
	/*
	 * This method concatenates two array element for OS.
	 */
	private static <T> T[] concat(T[] first, T[] second) {
		// Example: concat({"cmd.exe","/c"}, {"adb devices"}) gives {"cmd.exe","/c","adb devices"},
		// so the whole command reaches the shell as one argument.
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/*
	 * This method execute the argument and start appium server
	 */
	public void startAppiumServer(String... command) {
		String[] allCommand = null;
		try {
			if (OS.isFamilyWindows()) {
				allCommand = concat(WIN_RUNTIME, command);
			} else {
				allCommand = concat(OS_LINUX_RUNTIME, command);

			}
			builder = new ProcessBuilder(allCommand);
			if (OS.isFamilyWindows())
				builder = builder.directory(new File("C:\\"));
			// Merges stderr into stdout so both end up in the same log file.
			builder.redirectErrorStream(true);
			/*
			 * Save The Appium log         
			 */
			File dir = new File(System.getProperty("user.dir")+ File.separator + "Logs");
			if (!dir.exists()) {
				dir.mkdir();
			}
			// The millisecond timestamp in the name gives each server start its own log file,
			// created on first write.
			builder.redirectOutput(ProcessBuilder.Redirect
					.appendTo(new File((new File("").getAbsolutePath()+ File.separator + "Logs"+  File.separator +"AppiumLog"+(System
							.currentTimeMillis())+ ".txt"))));
			p = builder.start();

		} catch (Exception e) {
			System.out.println(this.getClass().getName() + "startAppiumServer"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	
	/*
	 * This method execute the argument and return the buffer of output 
	 */
	public BufferedReader runCommand(String... command) {
		String[] allCommand = null;
		try {
			if (OS.isFamilyWindows()) {
				allCommand = concat(WIN_RUNTIME, command);
			} else {
				allCommand = concat(OS_LINUX_RUNTIME, command);

			}
			builder = new ProcessBuilder(allCommand);
			builder.redirectErrorStream(true);
			p = builder.start();
			// The caller must read and close this reader; null is returned instead when the
			// process cannot be started.
			return new BufferedReader(new InputStreamReader(p.getInputStream()));
		} catch (Exception e) {
			System.out.println("Exception occured" + e.getMessage());
			return null;
		}
	}

	/*
	 * Check Appium Server status whether it is running or not.
	 */
	 public static Boolean appiumServerstatus(int port) throws IOException, InterruptedException  {
		    boolean status = false;
		    try {
		      final String urlText = "http://127.0.0.1:" + port + "/wd/hub/status";
		      System.out.println("Trying to connect Appium Server on .." + urlText);
		      URL url = new URL(urlText);
		      HttpURLConnection openConnection = (HttpURLConnection)url.openConnection();
		      openConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0a2) Gecko/20110613 Firefox/6.0a2");

		      // An exception, such as a refused connection while the server is still starting,
		      // skips the assignments below and leaves status false.
		      status = (openConnection.getResponseMessage().equalsIgnoreCase("ok"));
		      status=true;
		      if(status!=false)System.out.println("Appium server Started Successfully");
		    } catch (Exception ex) {
		    	System.out.println(ex.getMessage());
		    	
		    }

		    return status;
	}
   
	/*
	 * Check Appium Node is running or not else check for 20 minutes and timeout.
	 */
   public void checkIsAppiumNodeStarted(int port) throws IOException, InterruptedException{
	   long startTime=System.currentTimeMillis();
	   // 20 * 60000 = 1,200,000 ms, that is twenty minutes from now.
	   long endTime = System.currentTimeMillis() + 20 * 60000;
		while (appiumServerstatus(port) != true) {
			if (System.currentTimeMillis() > endTime) {
				System.out.println("Unable to start Appium after"
						+ TimeUnit.MILLISECONDS.toSeconds(endTime-startTime));
				break;
			}
		}
   }
}
