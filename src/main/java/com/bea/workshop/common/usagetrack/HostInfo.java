package com.bea.workshop.common.usagetrack;

import com.bea.workshop.common.usagetrack.internal.InternalUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stores info about where data should be sent from the client host.
 *  
 */
public class HostInfo
{
    private final String hostname;
    private final int port;
    private final String path;
    /**
     * Computed once, when the class loads; later network changes are not picked up.
     */
    private static final boolean runningWithinBEA;
    private static final String domainStr = ".vendor.example";
	
	static
	{
		boolean isThisBEA = false;
		try
		{
			InetAddress localMachine = InetAddress.getLocalHost();
			String hostName = localMachine.getCanonicalHostName();
			// Takes the last domainStr.length() characters. A host name shorter than the suffix
			// throws IndexOutOfBoundsException, which is treated as running externally.
			String nameEnd = hostName.substring(hostName.length() - domainStr.length());
			isThisBEA = nameEnd.equalsIgnoreCase(domainStr);
		}
		catch (UnknownHostException uhe)
		{
			// If the lookup fails, the flag stays false and the external settings are used.
			UsageTrackPlugin.log(uhe, "Unable to get local hostname");
		}
		catch (IndexOutOfBoundsException ioobe)
		{
			// Normal -- running externally
		}

		runningWithinBEA = isThisBEA;
	}
	
    /**
     * Get the host info object to use to send data to. Whether we're running
     * inside the company's own network determines which one this is.
     * @return An override HostInfo if one is configured, otherwise either the
     * internal HostInfo object or the external one, depending on whether we
     * think we're running internally or not.
     */
    public static HostInfo getInstance()
    {
    	/*
    	 * An override host, if present, takes precedence (e.g. for testing).
    	 */
    	HostInfo overRiddenHostInfo = InternalUtils.getHostOverride();
    	// The override is checked on every call, before the internal/external choice.
    	if (null != overRiddenHostInfo)
    		return overRiddenHostInfo;
    	
        if( runningWithinBEA )
        {
            // Configuration is read at call time, so setter changes affect the next instance.
            return new HostInfo( Configuration.getInternalReportingHost(),
                    Configuration.getInternalReportingPort(), Configuration.getInternalReportingAppContext() );
        }
        else
        {
            return new HostInfo( Configuration.getReportingHost(),
                    Configuration.getReportingPort(), Configuration.getReportingAppContext() );
        }        
    }
    
    public HostInfo( String hostname, int port, String path )
    {
        this.hostname = hostname;
        this.port = port;
        this.path = path;
    }

    /**
     * @return Returns the hostname.
     */
    public String getHostname()
    {
        return hostname;
    }

    /**
     * @return Returns the path.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * @return Returns the port.
     */
    public int getPort()
    {
        return port;
    }
}
