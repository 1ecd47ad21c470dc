package com.bea.workshop.common.usagetrack;

import com.bea.usagetrack.protocol.v100.TrackingAckDocument;
import com.bea.usagetrack.protocol.v100.TrackingMessage;
import com.bea.usagetrack.protocol.v100.TrackingMessageDocument;
import com.bea.workshop.common.usagetrack.msgbuilders.TrackingMessageBuilder;
import com.bea.workshop.common.usagetrack.ssl.SSLPoster;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Reflects an actual message reported out to the outside world, after it has
 * been formated appropriately (and not before).
 * 
 *  
 */
public class ReportMessage
{
    TrackingMessage m_trackingMsg;

    ReportData m_DataMap;

    private static final String LOG_FILE = "last_message.xml";

    public ReportMessage(ReportData data)
    {
        m_DataMap = data;
        // Built once from the data. Changes made to the ReportData afterwards are not in this
        // message.
        m_trackingMsg = TrackingMessageBuilder.build(m_DataMap);
    }

    public void report() throws IOException
    {
        // Unless we establish a connection, nothing will be sent
        SSLPoster poster = setUpConnection();
        try
        {
            XmlOptions options = new XmlOptions();
            options.setCharacterEncoding( "UTF-8" );
            TrackingMessageDocument tmDoc = TrackingMessageDocument.Factory
                    .newInstance( options );
            tmDoc.setTrackingMessage( m_trackingMsg );

            // Will not return until we receive a response back
            InputStream input = sendMessage( poster, tmDoc );
            receiveResponse( input, tmDoc );
        }
        finally
        {
            poster.close();
        }
    }

    private SSLPoster setUpConnection() throws IOException
    {
        HostInfo host = HostInfo.getInstance();
        return new SSLPoster( host.getHostname(), host.getPort(), host.getPath() );

    }

    private InputStream sendMessage( SSLPoster poster,
                                     TrackingMessageDocument tmDoc )
            throws IOException
    {
        // The declaration names UTF-8, matching the encoding option set on the document.
        String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        message = message.concat( tmDoc.toString() );
        // Written before posting, so the file holds the last attempted message even when the post
        // fails.
        logMessageToDisk( message );

        return poster.post( message );
    }

    /**
     * Will log last message to disk, so if any problems can inspect it.
     * @param message Message text to write.
     */
    private void logMessageToDisk( String message )
    {
        PrintWriter pw = null;
        try
        {
            File pluginDir = UsageTrackPlugin.getDefault()
                    .getStateLocation().toFile();
            File logFile = new File( pluginDir, LOG_FILE );
            // Creates or truncates the file. Open and encoding errors are IOExceptions, so they
            // are only logged and do not stop the report.
            pw = new PrintWriter( logFile, "UTF8" );
            pw.print( message );
        }
        catch( IOException ioe )
        {
            UsageTrackPlugin.log( ioe,"Failed to log message to disk" );
        }
        finally
        {
            if( pw != null )
            {
                pw.close();
            }
        }
    }

    /**
     * Will extract the response from the server, and assume that there is
     * nothing wrong if it fetches without throwing an exception and whether or
     * not we get the sent header back.
     * 
     * @param input Response stream from the server.
     * @param tDoc Document that was sent.
     * @throws IOException If the response could not be parsed.
     */
    private void receiveResponse( InputStream input,
                                  TrackingMessageDocument tDoc )
            throws IOException
    {
        TrackingAckDocument tAck = null;
        try
        {
            tAck = TrackingAckDocument.Factory.parse( input );
        }
        catch( XmlException xe )
        {
            // Wrapping parse errors as IOException makes ReportJob treat a bad ack like a network
            // failure and keep the entry queued.
            IOException ioe = new IOException( "XmlException reading TrackingAck from server" );
            ioe.initCause( xe );
            throw ioe;
        }
        finally
        {
            // The response stream is always closed; errors while closing are ignored.
            if( null != input )
            {
                try
                {
                    input.close();
                }
                catch( IOException ioe )
                {
                    ;
                }
            }
        }

        // Headers are compared by their string form. A mismatch is only logged, so the entry still
        // counts as sent and is popped.
        if( !tDoc.getTrackingMessage().getMessageHeader().toString().equals(
                tAck.getTrackingAck().getMessageHeader().toString() ) )
        {
            // We received an ack, but the headers are different! Log, but don't
            // let the exception bubble up.
            logWarning( "Message header received != the one sent" );
        }
    }

    /**
     * Log a warning.
     * 
     * @param msg Message to be logged with the warning.
     */
    private void logWarning( String msg )
    {
        UsageTrackPlugin
                .log( new Status(IStatus.WARNING, "com.bea.workshop.common.usagetrack", 0, msg, null) );
    }

}
