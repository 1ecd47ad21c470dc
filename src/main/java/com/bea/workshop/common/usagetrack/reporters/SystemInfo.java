package com.bea.workshop.common.usagetrack.reporters;

import com.bea.workshop.common.usagetrack.ProtocolConstants;
import com.bea.workshop.common.usagetrack.UsageTrackPlugin;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;
import com.bea.workshop.common.usagetrack.stub.IStaticReporter;
import com.bea.workshop.common.usagetrack.stub.UsageTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.rmi.dgc.VMID;

/**
 * Information capturing identifying information for this system and the
 * workspace
 */
public class SystemInfo implements IStaticReporter {

    private static final String WS_GUID_FILE = "ws_guid.txt"; //$NON-NLS-1$
    /**
     * Kept in the plugin configuration directory. attemptUpgrade also checks the older location
     * for it.
     */
    private static final String SYS_GUID_FILE = ".bea_info.txt"; // $NON-NLS-1$

    /**
     * Place to house externally set system ID, which is used in place of
     * the one stored on disk
     */
    private static String EXTERNALLY_SET_SYSID = null;

    /**
     * Externally set a Trackable System ID
     * @param sysId The System ID to be set as a Usage Tracker System ID
     */
    public static void setExternallyDefinedSysId(String sysId) {
        // While this is non-null, getSysID returns it without touching disk. Setting null restores
        // the on-disk lookup.
        EXTERNALLY_SET_SYSID = sysId;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.common.usagetrack.stub.IStaticReporter#report()
     */
    public void report() {
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", //$NON-NLS-1$
                ProtocolConstants.MESSAGEHEADER_SYSTEMGUID, getSysID());
        UsageTracker.setStringValue("com.bea.workshop.common.usagetrack", //$NON-NLS-1$
                ProtocolConstants.MESSAGEHEADER_WORKSPACEGUID, getWSID());
    }

    /**
     * Gets the system info file and reads the system's id from it. If the file
     * doesn't exist, a new one is created.
     * 
     * @return system ID
     */
    public String getSysID() {
        // Check to see if ID was populated externally
        if (EXTERNALLY_SET_SYSID != null) {
            return EXTERNALLY_SET_SYSID;
        }
        String sysID = null;
        BufferedReader in;
        PrintStream out;
        try {
            // With no configuration location, each call returns a fresh VMID and nothing is
            // persisted.
            File installLoc = UsageTrackStartupPlugin.getPluginConfiguration();
            if (installLoc != null) {
                File f = new File(installLoc, SYS_GUID_FILE);
                if (!f.exists()) {
                    // Copies an ID from the old location first, so a system keeps its existing ID
                    // after the move.
                    attemptUpgrade(f);
                }

                // Checked again because attemptUpgrade may have just created the file.
                if (f.exists()) {
                    in = new BufferedReader(new InputStreamReader(
                            new FileInputStream(f)));
                    try {
                        // Only the first line is used. An empty file yields null.
                        sysID = in.readLine();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ioe) {
                                // NO-OP
                            }
                        }
                    }
                } else {
                    // No system ID yet. Create one and write it out.
                    sysID = new VMID().toString();
                    // Persisting the new ID keeps it stable across later runs. A write failure is
                    // handled below.
                    out = new PrintStream(f);
                    try {
                        out.println(sysID);
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            } else {
                sysID = new VMID().toString();
            }
        } catch (IOException ioe) {
        	// Every I/O failure falls back to a VMID that is not saved, so the ID can differ from
        	// run to run.
        	UsageTrackPlugin.log(ioe, "Failed to get system GUID"); //$NON-NLS-1$
            sysID = new VMID().toString();
        }
        return sysID;
    }

    /**
     * Copies the system ID from the old configuration location, if present,
     * into the given file.
     */
    private void attemptUpgrade(File f) {
    	File oldFile = new File(UsageTrackStartupPlugin.getPre10ConfigPath(), SYS_GUID_FILE);
    	String sysID = null;
    	try {
    		if (oldFile.exists()) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(oldFile)));
    			// f is created only once the old ID is read, so a failed read leaves no file and a
    			// new ID is made. A failure to create f still closes the reader.
    			PrintStream out = null;
    			try {
    				sysID = in.readLine();
    				out = new PrintStream(f);
    				out.println(sysID);
    			} catch (IOException ioe) {
    				
    			} finally {
    				if (in != null) {
    					try {
    						in.close();
    					} catch (IOException ioe) {
    						
    					}
    				}
    				if (out != null) {
    					out.close();
    				}
    			}
    		}
    	} catch (FileNotFoundException fnfe) {}
    	
    }
    
    /**
     * Get the globally unique Workspace ID
     * @return String representing the globally unique Workspace ID or a brand new one
     * in the event we are unable to read one.
     */
    private String getWSID() {
        BufferedReader in;
        PrintStream out;
        String wsGuid = null;
        try {
            // The state location is per workspace, so each workspace has its own ID. The system ID
            // is shared across workspaces that use the same configuration.
            File f = UsageTrackPlugin.getDefault().getStateLocation().append(
                    WS_GUID_FILE).toFile();
            if (f.exists()) {
                in = new BufferedReader(new InputStreamReader(
                        new FileInputStream(f)));
                try {
                    // Only the first line is used. An empty file yields null.
                    wsGuid = in.readLine();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ioe) {
                            // no-op
                        }
                    }
                }
            } else {
                // No guid yet. Create one and write it out.
                wsGuid = new VMID().toString();
                out = new PrintStream(f);
                try {
                    out.println(wsGuid);
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        } catch (IOException ioe) {
        	UsageTrackPlugin.log(ioe, "Failed getting the Workspace GUID"); //$NON-NLS-1$
            // As with the system ID, a failure gives an unsaved ID that changes on each call.
            wsGuid = new VMID().toString();
        }
        return wsGuid;

    }
}
