package com.bea.workshop.common.usagetrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Stack;

/**
 * Used to keep self-sizing list of reports (ReportData objects) that should be
 * sent back to the collector. This class only handles the maintenance of the
 * actual queue of data, rather than the thread control to access it.
 *  
 */
public class QueuedData extends Stack<ReportData>
{
    /**
     * File name inside the plugin state location. persistToFile and readFromFile must agree on it.
     */
    private static String QDFILE_NAME = "QueuedReportData";
    /**
     * This is the size cap, not the current count. It is serialized along with the entries, so a
     * restored queue keeps the cap it was saved with.
     */
    private int numElements;

    /**
     * Starts empty; the cap is not range-checked. A cap of 0 or less makes every push empty the
     * queue.
     */
    public QueuedData(int maxSize)
    {
        super();
        numElements = maxSize;
    }
    
    /**
     * Write out this object instance to disk, using the current default
     * serialization rules. Set up to be able to recover it in a later session.
     * 
     * @throws IOException Thrown if we run into trouble writing out to disk.
     */
    void persistToFile() throws IOException
    {
        ObjectOutputStream oos;
        File installLoc = UsageTrackPlugin.getDefault().getStateLocation().toFile();
        if (installLoc != null)
        {
            File f = new File(installLoc, QDFILE_NAME);
            // FileOutputStream replaces any earlier file, so only the latest state is kept.
            oos = new ObjectOutputStream( new FileOutputStream( f ) );
            try
            {
                oos.writeObject( this );
            }
            finally
            {
                if( oos != null )
                {
                    oos.close();
                }
            }
        }
    }

    /**
     * Try to recover the previous session of QueuedData from disk, and return
     * that. If we run into trouble finding the file on disk, etc., we will
     * return null.
     * 
     * @return If previous data found, returns that object, else null.
     */
    static QueuedData readFromFile()
    {
        // Any failure gives null: a missing file, a stream error, a changed class, or a stored
        // object of another type.
        QueuedData returnQData = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try
        {
            File installLoc = UsageTrackPlugin.getDefault().getStateLocation().toFile();
            if (installLoc != null)
            {
                File f = new File(installLoc, QDFILE_NAME);
                fis = new FileInputStream( f );
                ois = new ObjectInputStream( fis );
                returnQData = (QueuedData) ois.readObject();                       
            }
        }
        catch( Exception e ) // culminates IOExceptions, ClassNotFoundExceptions
        {
            returnQData = null;
        }
        finally
        {
            try
            {
                if( ois != null )
                {
                    ois.close();
                }
                else if( fis != null )
                {
                    // the stream header could not be read
                    fis.close();
                }
            }
            catch( IOException ioe )
            {
                UsageTrackPlugin.log(ioe, "Failure closing " + QDFILE_NAME + " after reading QueuedData object from it.");
            }
        }

        return returnQData;
    }

    /**
     * Adds an item to the data so far. This version trims it so as not to exceed
     * the limit of numElements.
     * 
     * @see java.util.Stack#push(java.lang.Object)
     * 
     * @return Pushed element.
     */
    @Override
    public ReportData push( ReportData rData )
    {
        // Pushes first and trims second, so the new entry stays unless the cap is 0 or less.
        super.push( rData );
        trimQueue();
        return rData;
    }
    
    /**
     * Set the max number of elements to hang onto. Trims existing queue to
     * this size.
     */
    public void setNumElements( int num )
    {
        // Shrinking drops the oldest entries at once; growing keeps everything.
        numElements = num;
        trimQueue();
    }
    
    /**
     * Is called both when setting the element queue size (from an outside object)
     * and when pushing on a new element.
     */
    private void trimQueue()
    {
        while( size() > numElements )
        {
            // Index 0 is the bottom of the Stack, the oldest report. Example: with cap 5, a sixth
            // push drops the first one pushed.
            this.removeElementAt( 0 );
        }
    }
}
