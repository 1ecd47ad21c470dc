/*
 * Holds the usage-tracking settings (reporting hosts, ports, URL paths, report interval and queue
 * length) as string properties behind static getters and setters. A static block fills the
 * hard-coded defaults, then loads the override file once, when the class is first used, and checks
 * the integer overrides. An integer key holding a value out of range or not a number is reset to
 * its default string. The int setters reject out-of-range arguments with IllegalArgumentException,
 * so the int getters can parse the stored text directly.
 */
package com.bea.workshop.common.usagetrack;

import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Simple class to capture WebLogic Workshop usage data collection configuration
 * info and make it updatable for the product.
 */
public class Configuration
{
    // Restrictions info
    private static final int MAX_PORT = 65535;
    /**
     * Largest queue length accepted, both when loading overrides and in setQueuedDataLen.
     */
    private static final int MAX_QUEUE_LEN = 100;
    /**
     * 60 * 60 * 24 * 7 = 604800 seconds.
     */
    private static final int MAX_REPORT_INTERVAL = 60 * 60 * 24 * 7; // 1 week
    
    static final String DEFAULT_REPORTING_HOST = "feedback.vendor.example";
    static final String DEFAULT_REPORTING_PORT = "443";
    static final String DEFAULT_REPORTING_APPCONTEXT = "/usagetrack/track";
    
    static final String DEFAULT_INTERNAL_REPORTING_HOST = "feedback-staging.vendor.example";
    static final String DEFAULT_INTERNAL_REPORTING_PORT = "443";
    static final String DEFAULT_INTERNAL_REPORTING_APPCONTEXT = "/usagetrack/track";
    
    static final String DEFAULT_REPORT_INTERVAL_SECONDS = "14400"; // 4 hours

    static final String DEFAULT_DATA_QUEUE_LEN = "5";
    
    private static final String OVERRIDE_FILENAME = "preferences.override";
    
    /*
     * Current configuration info, whether hard-coded defaults or override values 
     */
    private static Properties currProps;
    
    /*
     * Default properties -- hard-coded here
     */
    private static Properties defaultProps = new Properties();

	static
	{
        defaultProps.setProperty( "reportingHost", DEFAULT_REPORTING_HOST );
        defaultProps.setProperty( "reportingPort", DEFAULT_REPORTING_PORT );
        defaultProps.setProperty( "reportingAppContext", DEFAULT_REPORTING_APPCONTEXT );
        defaultProps.setProperty( "internalReportingHost", DEFAULT_INTERNAL_REPORTING_HOST );
        defaultProps.setProperty( "internalReportingPort", DEFAULT_INTERNAL_REPORTING_PORT );
        defaultProps.setProperty( "internalReportingAppContext", DEFAULT_INTERNAL_REPORTING_APPCONTEXT );
        defaultProps.setProperty( "reportIntervalInSeconds", DEFAULT_REPORT_INTERVAL_SECONDS );
        defaultProps.setProperty( "reportDataQueueLen", DEFAULT_DATA_QUEUE_LEN );

        // currProps is chained to defaultProps, so getProperty returns the default for any key
        // missing from the override file, and setProperty on currProps never changes defaultProps.
        currProps = new Properties( defaultProps );
        
        // Customers might want to override these, and if they do, save their
        // preferences according to the following scheme.
        FileInputStream overrideStream = null;
        try
        {
            // The override file sits under the location that
            // UsageTrackStartupPlugin.getPluginConfiguration() returns; when it does not exist,
            // FileNotFoundException (an IOException) is caught below and only the defaults apply.
            overrideStream = new FileInputStream(
                    new File(UsageTrackStartupPlugin.getPluginConfiguration(), 
                            OVERRIDE_FILENAME));
            currProps.load( overrideStream );
            // The check runs only after load succeeds, since only then can the loaded values be
            // out of range.
            validateIntOverrides();
        }
        catch( IOException ioe )
        {
            // normal -- no overrides file around.
        }
        finally
        {
            if( null != overrideStream )
            {
                // A failure on close is ignored because the properties have already been read.
                try { overrideStream.close(); } catch( IOException iow ) { /* nothing! */ }              
            }
        }
	}
	
    /**
     * The lower bound is 0 for ports but 1 for the queue length and the interval, which matches
     * the checks in the matching setters.
     */
    private static void validateIntOverrides()
    {   // Number of these properties, validate them in a generic way
        validateIntProp(  "reportingPort", 0, MAX_PORT, DEFAULT_REPORTING_PORT );
        validateIntProp(  "internalReportingPort", 0, MAX_PORT, DEFAULT_REPORTING_PORT );
        validateIntProp(  "reportDataQueueLen", 1, MAX_QUEUE_LEN, DEFAULT_DATA_QUEUE_LEN );
        validateIntProp(  "reportIntervalInSeconds", 1, MAX_REPORT_INTERVAL, DEFAULT_REPORT_INTERVAL_SECONDS );
    }
    
    /**
     * Rewrites the key in currProps with defaultValue when its text is not an integer or falls
     * outside min..max inclusive. For example, reportDataQueueLen=500 fails 500 > 100 and becomes
     * "5", and reportIntervalInSeconds=abc throws NumberFormatException and becomes "14400".
     */
    private static void validateIntProp( String key, int min, int max, String defaultValue )
    {
        int propVal = max + 1;  // make it invalid by default
        try
        {
            // A key missing from the file reads through to its default here, which parses and
            // passes the range check, so currProps is left unchanged.
            propVal = Integer.parseInt( currProps.getProperty( key ) );
            if( (propVal < min) || (propVal > max) )
            {
                // The default is written into currProps itself, so it hides the bad override
                // instead of removing it.
                currProps.setProperty( key, defaultValue );
            }
        }
        catch( NumberFormatException nfe )
        {
            currProps.setProperty( key, defaultValue );
        }
    }
    
    public static String getReportingHost()
    {
        return currProps.getProperty( "reportingHost" );
    }
    
    public static void setReportingHost( String newHost )
    {
        currProps.setProperty( "reportingHost", newHost );
    }
    
    public static int getReportingPort()
    {
        // Parses the stored text without a try block; the load-time check and the int-only setter
        // keep this key numeric.
        return Integer.parseInt( currProps.getProperty( "reportingPort" ) );
    }
    
    public static void setReportingPort( int newPort ) throws IllegalArgumentException
    {
        // Port 0 is accepted, the same lower bound the load-time check uses.
        if( (newPort < 0) || (newPort > MAX_PORT) )
        {
            throw new IllegalArgumentException( "Argument to setReportingPort must be a value 0 - " +
                    Integer.toString( MAX_PORT ) );
        }
        // Else we're OK.
        currProps.setProperty( "reportingPort", Integer.toString( newPort ) );
    }
    
    public static String getReportingAppContext()
    {
        return currProps.getProperty( "reportingAppContext" );
    }
    
    public static void setReportingAppContext( String newContext )
    {
        currProps.setProperty( "reportingAppContext", newContext );
    }
    
    public static String getInternalReportingHost()
    {
        return currProps.getProperty( "internalReportingHost" );
    }
    
    public static void setInternalReportingHost( String newHost )
    {
        currProps.setProperty( "internalReportingHost", newHost );
    }
    
    public static int getInternalReportingPort()
    {
        // Parses directly for the same reason as getReportingPort.
        return Integer.parseInt( currProps.getProperty( "internalReportingPort" ) );
    }
    
    public static void setInternalReportingPort( int newPort ) throws IllegalArgumentException
    {
        // The range and message match setReportingPort, but this setter writes only the internal
        // port key.
        if( (newPort < 0) || (newPort > MAX_PORT) )
        {
            throw new IllegalArgumentException( "Argument to setInternalReportingPort must be a value 0 - " +
                    Integer.toString( MAX_PORT ) );
        }
        // Else we're OK.
        currProps.setProperty( "internalReportingPort", Integer.toString( newPort ) );
    }
    
    public static String getInternalReportingAppContext()
    {
        return currProps.getProperty( "internalReportingAppContext" );
    }
    
    public static void setInternalReportingAppContext( String newContext )
    {
        currProps.setProperty( "internalReportingAppContext", newContext );
    }

    public static int getReportIntervalSeconds()
    {
        // Returns seconds; the stored value stays within 1..604800.
        return Integer.parseInt( currProps.getProperty( "reportIntervalInSeconds" ) );
    }
    
    public static void setReportIntervalSeconds( int newInterval ) throws IllegalArgumentException
    {
        // 0 is rejected here, unlike the ports, and anything above a week (604800 s) is rejected
        // too.
        if( (newInterval < 1) || (newInterval > MAX_REPORT_INTERVAL) )
        {
            throw new IllegalArgumentException( "Argument to setReportIntervalSeconds must be 1 - " +
                    Integer.toString( MAX_REPORT_INTERVAL ) );
        }
        // Else we're OK.
        currProps.setProperty( "reportIntervalInSeconds", Integer.toString( newInterval ) );
    }
    
    public static int getQueuedDataLen()
    {
        // Returns the stored queue size limit, which is kept within 1..100.
        return Integer.parseInt( currProps.getProperty( "reportDataQueueLen" ) );
    }
    
    public static void setQueuedDataLen( int newLength ) throws IllegalArgumentException
    {
        // Uses the same 1..MAX_QUEUE_LEN bounds as the load-time check, so a value accepted here
        // would also survive being loaded from the override file.
        if( (newLength < 1) || (newLength > MAX_QUEUE_LEN) )
        {
            throw new IllegalArgumentException( "Argument to setQueuedDataLen must be 1 - " +
                    Integer.toString( MAX_QUEUE_LEN ) );
        }
        // Else we're OK.
        currProps.setProperty( "reportDataQueueLen", Integer.toString( newLength ) );
    }
    
}
