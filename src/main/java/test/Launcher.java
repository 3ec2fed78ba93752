package test;

import deviceDetector.DeviceDetection;

import java.io.IOException;

import utilities.CommandPrompt;

public class Launcher {

	/**
	 * Order matters: stop node, pause, restart adb, detect devices, write the ini, start Appium,
	 * then wait on port 4723.
	 */
	public static void main(String[] args) throws IOException, InterruptedException{
		CommandPrompt cp=new CommandPrompt();
		/*
		 *  Kill All appium server Nodes.
		 */
		cp.killServer();
		
		// The pause gives the killed node processes time to exit.
		try{Thread.sleep(2000);
		}catch(Exception e){}
		/*Restart ADB server */
		cp.killStartADBserver();
		DeviceDetection  devices=new DeviceDetection();
		
		devices.totalNoOFDeviceAvailable();
		
		//Add all deviceInfo into INI file 
		devices.deviceProperty();
		devices.iniParser();
		cp.startAppiumServer("nohup appium &");
		    /* Check for Appium Node is Running */
		 cp.checkIsAppiumNodeStarted(4723);
	}

}
