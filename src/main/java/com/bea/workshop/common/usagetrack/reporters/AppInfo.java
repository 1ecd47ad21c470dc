/*
 * Collects product, JVM, OS and hardware details and hands each one to UsageTracker as a string
 * value under the usage-track plugin id, one setStringValue call per key in report(). Product
 * name, version and build come from the current TrackableProduct, JVM and OS data from system
 * properties, and the feature list from ReporterUtils. Physical memory is measured once, when the
 * class is initialized, by running the Windows systeminfo command or by reading /proc/meminfo on
 * Linux. Every later report reuses that number, and -1 stands for an unknown size.
 */
package com.bea.workshop.common.usagetrack.reporters;

import com.bea.workshop.common.usagetrack.ProtocolConstants;
import com.bea.workshop.common.usagetrack.startup.TrackableProduct;
import com.bea.workshop.common.usagetrack.stub.IStaticReporter;
import com.bea.workshop.common.usagetrack.stub.UsageTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Reporter capturing information about the app including product version,
 * build id, and VM details
 */
public class AppInfo implements IStaticReporter {

    static final String SYS32 = "system32"; //$NON-NLS-1$
    static final String PATH = "Path"; //$NON-NLS-1$
    /**
     * Filled in during class initialization, so the first use of AppInfo may wait for the
     * systeminfo child process on Windows; report() then sends this cached value without measuring
     * again.
     */
    static final int totalMemory = getSystemMemory();
    
    /**
     * @see com.bea.workshop.common.usagetrack.stub.IStaticReporter#report()
     */
    public void report() {
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_PRODUCTVERSION, //$NON-NLS-1$
                getTrackableProductVersion());
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_PRODUCTNAME, //$NON-NLS-1$
                getTrackableProductName());
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_PRODUCTBUILD, //$NON-NLS-1$
                getTrackableProductBuildId());
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_VM_VERSION, //$NON-NLS-1$
                System.getProperty("java.version")); //$NON-NLS-1$
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_VM_NAME, //$NON-NLS-1$
                System.getProperty("java.vm.name")); //$NON-NLS-1$
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_VM_VENDOR, //$NON-NLS-1$
                System.getProperty("java.vm.vendor")); //$NON-NLS-1$
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_VM_VMVERSION, //$NON-NLS-1$
                System.getProperty("java.vm.version")); //$NON-NLS-1$
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_OS, //$NON-NLS-1$
                System.getProperty("os.name")); //$NON-NLS-1$
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_NUMPROCESSORS, //$NON-NLS-1$
                Integer.toString(Runtime.getRuntime().availableProcessors()));
        // Sent as a whole number of megabytes, or "-1" when the OS is neither Windows nor Linux or
        // the lookup failed.
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_MEMSIZE, //$NON-NLS-1$
                Integer.toString(totalMemory));
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.APPLICATIONINFO_FEATURES, //$NON-NLS-1$
                ReporterUtils.getFeaturesAsString());
        // extra information section
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.EXTRAINFO_OS_LANGUAGE, //$NON-NLS-1$
                System.getProperty("user.language")); //$NON-NLS-1$
        // Platform.getNL() gives the locale of the Eclipse platform, which can differ from the
        // JVM's user.language reported just above.
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", ProtocolConstants.EXTRAINFO_ECLIPSE_LANGUAGE, //$NON-NLS-1$
        	Platform.getNL());
    }

    /**
     * Determine the amount of physical RAM in the system
     * @return RAM in Megabytes or -1 if the call failed. 
     */
    static int getSystemMemory() {
    	// Chooses by substring of os.name, so any name containing Windows or Linux picks that
    	// reader; every other OS gets -1 at once.
    	String os = System.getProperty("os.name"); //$NON-NLS-1$
    	if (os.contains("Windows")){ //$NON-NLS-1$
    		return getWindowsMemoryMB();
    	}
    	else if(os.contains("Linux")) { //$NON-NLS-1$
    		return getLinuxMemoryMB();
    	}
    	else {
    		return -1;
    	}
    }
    
    private static int getWindowsMemoryMB(){
		ProcessBuilder pb = null;
		int returnVal = -1;

		// The CSV format prints a header row and a value row of quoted fields, which are matched
		// up below.
		pb = new ProcessBuilder("systeminfo","/fo","csv");

		Map<String, String> env = pb.environment();

		String pathSeparator = System.getProperty("path.separator"); //$NON-NLS-1$
		String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$
		String systemRoot = env.get("SystemRoot");
		String currPath = env.get(PATH);

		// The child's Path is the current Path followed by system32 and system32\wbem under
		// SystemRoot, e.g. C:\bin with SystemRoot C:\Windows becomes
		// C:\bin;C:\Windows\system32;C:\Windows\system32\wbem. With no Path, only the two system
		// directories remain.
		StringBuilder pathBuilder = new StringBuilder(
				null != currPath ? (currPath + pathSeparator) : "");
		pathBuilder.append(systemRoot);
		pathBuilder.append(fileSeparator);
		pathBuilder.append(SYS32);
		pathBuilder.append(pathSeparator);

		StringBuilder wbemBuilder = new StringBuilder(systemRoot);
		wbemBuilder.append(fileSeparator);
		wbemBuilder.append(SYS32);
		wbemBuilder.append(fileSeparator);
		wbemBuilder.append("wbem");
		String wbemString = wbemBuilder.toString();
		pathBuilder.append(wbemString);

		// Only the child's environment map changes; this JVM's own environment is left as it is.
		env.put(PATH,pathBuilder.toString());

        //only run systeminfo when framedyn.dll is present in the wbem directory
		if(frameDynDLLExists(wbemString)){
			ArrayList<String> al = new ArrayList<String>();
			Process proc = null;
			try {
				// All standard output is read into the list before parsing; an IOException while
				// starting the child or reading its output gives -1.
				proc = pb.start();
				BufferedReader lineReader = new BufferedReader(
						new InputStreamReader(proc.getInputStream()));
				String inStr = null;

				while (null != (inStr = lineReader.readLine())) {
					al.add(inStr);
				}
			} 
			catch (IOException ioe) {
				return returnVal;
			}
			finally {
				// The child's streams are closed and the child ended on every path.
				if (null != proc) {
					try {
						proc.getInputStream().close();
						proc.getErrorStream().close();
						proc.getOutputStream().close();
					} catch (IOException ioe) {
						// nothing to do here
					}
					proc.destroy();
				}
			}
			int baseIndex;
			// No output at all makes get(0) throw, which returns -1.
			try {
				//the headers are on the first line, or on the second one
				//if the first line is empty
				baseIndex = (al.get(0).length() > 0) ? 0 : 1;
			} catch (IndexOutOfBoundsException ioobe) {
				return returnVal;
			}

			// Splitting on the quote-comma-quote between fields keeps each header and its value at
			// the same position, so the header's index picks the matching value.
			List<String> headers = Arrays.asList(al.get(baseIndex).split("\",\""));
			List<String> values = Arrays.asList(al.get(baseIndex + 1).split("\",\""));
			int idx = headers.indexOf("Total Physical Memory");

			if (idx >= 0) {
				try {
					String memStr = values.get(idx);
					// NumberFormat in the default locale reads the leading number and stops at the
					// unit, e.g. "16,384 MB" becomes 16384 where comma is the grouping sign.
					long longVal = NumberFormat.getNumberInstance().parse(memStr)
					.longValue();
					// A value without MB is taken as bytes, e.g. 17179869184 / 1024 / 1024 =
					// 16384. Any parse failure returns -1.
					if (!memStr.contains("MB"))
						longVal = longVal / 1024 / 1024;
					returnVal = (int) longVal;

				} catch (Exception e) {
					return returnVal;
				}
			}
		}
		return returnVal;
    }

    /**
     * systeminfo runs only when this is true; a directory with that name does not count.
     */
    private static boolean frameDynDLLExists(String pathString){
    	File dllFile = new File(pathString,"framedyn.dll");
    	return (dllFile.exists() && dllFile.isFile());
    }

    /**
     * Converts the first line of /proc/meminfo that contains MemTotal to megabytes; a missing
     * file, a missing line or an unparsable number gives -1.
     */
    private static int getLinuxMemoryMB() {
    	int returnVal = -1;
 
    	//find the line containing MemTotal
    	BufferedReader procReader ;
    	try {
    		procReader = new BufferedReader(new FileReader(new File("/proc/meminfo"))); //$NON-NLS-1$
    	} catch (FileNotFoundException fnfe) {
    		return returnVal;
    	}
    	
    	String inStr = null;
    	try {
    		// The empty loop stops on the MemTotal line or at end of file. At end of file inStr is
    		// null, so length() throws and the catch returns -1.
    		while((null != (inStr = procReader.readLine())) 
    				&& (!inStr.contains("MemTotal"))){}//$NON-NLS-1$

    		procReader.close();
    		
    		if(inStr.length() > 0){
    			//the 2nd token is the amount and the 3rd token is the unit
    			//data lines look like "MemTotal:       131938696 kB", so split on multiple spaces
    			List<String> memTotalSubStrs = Arrays.asList(inStr.split(" ++")); //$NON-NLS-1$
    			// For "MemTotal:       131938696 kB" the split gives MemTotal:, 131938696 and kB,
    			// and 131938696 / 1024 = 128846 MB.
    			returnVal = NumberFormat.getNumberInstance().parse(memTotalSubStrs.get(1)).intValue();
    			// A unit other than kB leaves the number as read.
    			if(memTotalSubStrs.get(2).equalsIgnoreCase("kb")){ //$NON-NLS-1$
    				returnVal = returnVal / 1024;
    			}
    		}	
    	} catch (Exception e) {
    		return returnVal;
    	} finally {
    		// This close covers the paths where reading threw before the close in the try; closing
    		// an already closed reader has no effect.
    		try {
				procReader.close();
			} catch (IOException ioe) {}
    	}
    	
    	return returnVal;
    }
    
    /**
     * The three product getters look up the current TrackableProduct on each call.
     */
    public String getTrackableProductBuildId() {
        return TrackableProduct.getTrackableProduct().getProductBuildId();
    }

    public String getTrackableProductVersion() {
        return TrackableProduct.getTrackableProduct().getProductVersion();
    }

    public String getTrackableProductName() {
        return TrackableProduct.getTrackableProduct().getProductName();
    }
}
