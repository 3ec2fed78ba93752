package deviceDetector;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logger.Log;

import org.apache.commons.exec.OS;
import org.ini4j.Wini;

import utilities.CommandPrompt;

/**
 * Collects attached Android and iOS devices, reads their properties into a multimap keyed by
 * serial, and writes one mobile.ini section per device. Call addDevicesintoList (or
 * totalNoOFDeviceAvailable), then deviceProperty, then iniParser.
 */
public class DeviceDetection {
	
	static CommandPrompt cmd=new CommandPrompt();
	/*
	 * This is the raw data available for android and iOS devices
	 */
	List<String> deviceString=new ArrayList<String>();
	List<String> devicelist=new ArrayList<String>();
	/*
	 * The Multimap For Devices  raw data available after devices has been parsed.
	 */
	List<String> device=new ArrayList<String>();
	/**
	 * LinkedListMultimap keeps insertion order per key. iniParser relies on that: index 0
	 * platform, 1 model or name, 2 OS version, 3 simulator flag.
	 */
	ListMultimap<String, String> multimap = LinkedListMultimap.create();
	Map<String,String> deviceInfo=new HashMap<String,String>();
	List<String> list;
	List<String> sheets;
	int DefaultPort;
	//Data member
	BufferedReader r;
	String  filepath;
	String [][] object=null;
	
	public DeviceDetection(){
	}
	/*
	 * Mehtod :			addDevicesintoList
	 * Purpose:			To add devices into list
	 * Arguments: 		none
	 * Return Value: 	List<String> 
	 */
	
	public List<String> addDevicesintoList() throws IOException{		
		BufferedReader r=cmd.runCommand("adb devices");
		String line=" ";
		Log.INFO("List of Device founds");
		while( (line=r.readLine()) !=null){
			if(line.contains("device") && 
					!(line.contains("List of devices attached")
							||line.contains("command not found"))){
			Log.INFO(line);//add all  devices info
			// Every occurrence of "device" becomes "-Android", and all whitespace is then removed.
			// For example, "emulator-5554\tdevice" becomes "emulator-5554-Android".
			line=line.trim().replaceAll("device", "-Android");
			deviceString.add(line.trim().replaceAll("\\s", ""));
			devicelist.add(line.trim().replaceAll("\\s", ""));	//add to list
			} 
		}
		r.close();
		
		line="";
		if(OS.isFamilyMac()){
			r=cmd.runCommand("instruments -s devices");
			while( (line=r.readLine()) !=null){
				if(!(line.contains("-")||!line.contains("[")||line.contains("Known Devices")||
						line.contains("command not found")||
						line.contains("CoreData: annotation:  Failed to load optimized model at path"))){
				Log.INFO(line);//add all  devices info
				deviceString.add(line);
				// Only the text between the square brackets is kept as the iOS list entry.
				// deviceProperty uses the same text as the multimap key.
				line=line.substring(line.indexOf("[")+1, line.indexOf("]")).trim();
				devicelist.add(line);	//add to list
				}
			}
			r.close();
		}
		Log.INFO("In temp"+deviceString);	
		
		return deviceString;
	}		
	/*
	 * Mehtod :			totalNoOFDeviceAvailable
	 * Purpose:			To get Total No Of Devicea available
	 * Arguments: 		none
	 * Return Value: 	int 
	 */
	public int totalNoOFDeviceAvailable() throws IOException{
		// The lists are never cleared, so calling this twice counts every device twice.
		addDevicesintoList();
		int totDev=devicelist.size();
		Log.INFO("No of available devices: "+totDev);
		Log.INFO(devicelist.toString());
		return totDev;
	}
	/*
	 * Mehtod :			returnFreePort
	 * Purpose:			To get a free port
	 * Arguments: 		none
	 * Return Value: 	int 
	 */
	public int returnFreePort() throws IOException{
		// Port 0 makes the OS pick a free ephemeral port. The socket is closed at once so the port
		// can be handed to the ini file.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();				
		return port;
	}
	
	
	
	/*
	 * Mehtod :			getSetDeviceProperty
	 * Purpose:			commonMethod to execute commands to get the Android device specific property.
	 * Arguments: 		String Command, String serial
	 * Return Value: 	void
	 */
	public void getSetDeviceProperty(String Command,String Serial ) throws IOException{
		BufferedReader r=cmd.runCommand(Command);
		String line=" ";
		while( (line=r.readLine()) !=null){
			if(!(line.equals("")
					||line.contains("command not found"))){
				Log.INFO(line);
				// Where this line appears, the bare serial is stored in its place, so the entry
				// count stays the same.
				if(line.contains("Android SDK built")){
					line=Serial.replaceAll("-Android", "");
				}
				// Each non-blank output line adds one value. Extra output lines would shift the
				// positions iniParser reads.
				multimap.put(Serial,line);
				Log.INFO("multimap size"+multimap.size());
			}
		}
		r.close();
	}
	

	/*
	 * Mehtod :			getSetiOSDeviceProperty
	 * Purpose:			To store a property of an iOS device.
	 * Arguments: 		String Serial, String Property
	 * Return Value: 	void
	 */
	
	public void getSetiOSDeviceProperty(String Serial,String Property ){
		multimap.put(Serial,Property);
		Log.INFO("multimap size"+multimap.size());
	}
	
	/*
	 * Mehtod :			deviceProperty 
	 * Purpose:			To get Android and iOS device properties
	 * Arguments: 		none
	 * Return Value: 	void
	 */
	
	public void deviceProperty() throws IOException{
		for(int i=0;i<deviceString.size();i++){
			/*
			 * Getting Android Devices specific information
			 */
			if(deviceString.get(i).contains("Android")){
				String serial=deviceString.get(i);
				// Platform first, then model, then version, then the emulator flag. This order
				// matches the indices read in iniParser.
				multimap.put(serial,"android");
				
				getSetDeviceProperty("adb -s "+ serial.replaceAll("-Android","").trim() +" shell  getprop ro.product.model",serial);
				getSetDeviceProperty("adb -s "+ serial.replaceAll("-Android","").trim() +" shell getprop ro.build.version.release",serial);
				if(serial.contains("emulator")){
				multimap.put(serial,"true");
				}else{
					multimap.put(serial,"false");
				}
				
			}			
			/*
			 * Getting iOS Devices specific information
			 */
			else{
				// The iOS line is read as "Name (version) [UDID]". The name comes before the first
				// "(", and the version sits inside the parentheses.
				String deviceName=deviceString.get(i).substring(0,deviceString.get(i).indexOf("(")).trim();
				String osv=deviceString.get(i).substring(deviceString.get(i).indexOf("(")+1,deviceString.get(i).indexOf(")")).trim();
				String serial=deviceString.get(i).substring(deviceString.get(i).indexOf("[")+1,deviceString.get(i).indexOf("]")).trim();
				Log.INFO(deviceName+"...... "+osv+"......"+serial);
				multimap.put(serial,"iOS");
				getSetiOSDeviceProperty(serial,deviceName);
				getSetiOSDeviceProperty(serial,osv);
				// iOS entries are always flagged "false" in the simulator slot.
				multimap.put(serial,"false");
			}
			Log.INFO("multimap size"+multimap.size());
		}
		Log.INFO(multimap.toString());
	}
	
	/*
	 * Mehtod :			iniParser
	 * Purpose:			inifile parser
	 * Arguments: 		none
	 * Return Value: 	void
	 */
	
	public void iniParser(){
		String apkPath=null;
		String ipaPath=null;
		File	direc;
		
		File dir = new File(System.getProperty("user.dir") + File.separator + "iniDir");
		if(!dir.exists())dir.mkdir();
		direc= new File(System.getProperty("user.dir") + File.separator + "app");
		if(direc.exists()) {
			File[] listOfFiles = direc.listFiles();
			// If several files match, the last .apk or .ipa listed wins. The match is on ".apk" or
			// ".ipa" anywhere in the name.
			for (int i = 0; i < listOfFiles.length; i++) {
			    if (listOfFiles[i].isFile()) {
			      if(listOfFiles[i].getName().contains(".apk")){
			      apkPath= System.getProperty("user.dir") +File.separator+ "app"+File.separator+listOfFiles[i].getName();
			      }else if(listOfFiles[i].getName().contains(".ipa")){
				      ipaPath= System.getProperty("user.dir") +File.separator+ "app"+File.separator+listOfFiles[i].getName();
				  }
			    }
			}
		}
		
		
		
		try {
			File file = new File(dir+ File.separator + "mobile.ini");
			// The file is recreated on every run, so sections for devices no longer attached
			// disappear.
			if(file.exists())file.delete();
			file.createNewFile();
			Wini ini = new Wini(file);
			for(String device:devicelist){
				List<String> deviceData=multimap.get(device);
				// The ini section name is the serial without the "-Android" suffix.
				device=device.replace("-Android", "");
	            ini.put(device, "platformOS",deviceData.get(2));
	            ini.put(device, "platformName",deviceData.get(0));
	            ini.put(device, "deviceName",deviceData.get(1));
	            ini.put(device, "hostURL",Inet4Address.getLocalHost().getHostAddress());
	            ini.put(device, "simulator",deviceData.get(3));
	            // Each device gets two separate free ports.
	            ini.put(device, "androidDeviceSocket",returnFreePort());
	            ini.put(device, "androidSystemPort",returnFreePort());
	            if(deviceData.get(0).equalsIgnoreCase("Android")){
		            if(apkPath!=null)
		            ini.put(device, "appPath",apkPath);
	            }else if(deviceData.get(0).equalsIgnoreCase("iOS")){
		               if(ipaPath!=null)
				            ini.put(device, "appPath",ipaPath);
		            }
	            
	            // The file is written after each device, so earlier sections are already on disk
	            // if a later device throws.
	            ini.store();
			}
         
           
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
}
