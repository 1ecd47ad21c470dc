package com.bea.workshop.common.usagetrack;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Capture the information that has been collected from UI interaction (and JVM
 * activity) by the client, and later report it remotely.
 *  
 */
public class ReportData implements Serializable
{
    // home of data
    Date timeStamp = null;

    /**
     * Keys are plugin id's, and values under that are
     * keys in that plugin's info.
     */
    HashMap<String, Map<String, String>> strMap = new HashMap<String, Map<String, String>>();

    /**
     * Keys are plugin id's, and values under that are
     * keys in that plugin's info.
     */
    HashMap<String, Map<String, Long>> longMap = new HashMap<String, Map<String, Long>>();
    

    /**
     * Instances are serialized inside QueuedData. With no serialVersionUID declared, changing the
     * fields can make earlier queue files unreadable, so readFromFile returns null.
     */
    public ReportData()
    {
        super();
    }

    /**
     * @return Returns the timeStamp. If one hasn't been set previously, sets
     *         one to the current time.
     */
    public Date getTimeStamp()
    {
        // The stamp is fixed on the first call, not at construction; clear() lets the next call
        // set a new one.
        if( null == timeStamp )
        {
            timeStamp = new Date();
        }
        return timeStamp;
    }

    /**
     * Clears all recorded data from map. All maps that are necessary are left
     * initialized. Nulls out the time stamp.
     */
    public void clear()
    {
        timeStamp = null;
        strMap.clear();
        longMap.clear();
    }

    /**
     * Records that a plug-in has a particular string value. If value is null,
     * removes that item from the data map (if any value previously had existed
     * there). If plugin (PI) ID not there yet, creates that.
     * 
     * @param pluginID Plug-in ID.
     * @param name Name of item.
     * @param value String value.
     */
    public void recordPluginString( String pluginID, String name, String value )
    {
        // A null value for an unknown plugin returns early, so no empty map is created for it.
        if( null == strMap.get( pluginID ) )
        {
            if( null == value )
                return;

            strMap.put( pluginID, new HashMap<String, String>() );
        }

        if( null == value )
        {
            // Removing the last name leaves an empty map for the plugin in place.
            strMap.get( pluginID ).remove( name );
        }
        else
        {
            strMap.get( pluginID ).put( name, value );
        }
    }

    /**
     * Retrieves the value of the given string for the plug-in stored in this
     * map. Returns null if that string doesn't exist.
     * 
     * @param pluginID Plug-in ID being asked about.
     * @param name Name of item being asked about.
     * @return Returns the string for that plug-in and name, or null if that
     *         doesn't exist. Null is also returned if that plugin ID is not
     *         found in the map.
     */
    public String retrievePluginString( String pluginID, String name )
    {
        if( null != strMap.get( pluginID ) )
        {
            return strMap.get( pluginID ).get( name );
        }
        return null;
    }

    /**
     * Records that a plug-in has a particular Long (int*) value. If value is
     * null, removes that item from the data map (if any value previously had
     * existed there). If plugin (PI) ID not there yet, creates that.
     * 
     * @param pluginID Plug-in ID.
     * @param name Name of item.
     * @param value Long value.
     */
    public void recordPluginLong( String pluginID, String name, Long value )
    {
        // Same rules as recordPluginString, applied to the Long map.
        if( null == longMap.get( pluginID ) )
        {
            if( null == value )
                return;

            longMap.put( pluginID, new HashMap<String, Long>() );
        }

        if( null == value )
        {
            longMap.get( pluginID ).remove( name );
        }
        else
        {
            longMap.get( pluginID ).put( name, value );
        }
    }

    /**
     * Retrieves the long value of the given item for the plug-in stored in this
     * map. Returns null if that string doesn't exist.
     * 
     * @param pluginID Plug-in ID being asked about.
     * @param name Name of item being asked about.
     * @return Returns the long for that plug-in and name, or null if that
     *         doesn't exist. Null is also returned if that plugin ID is not
     *         found in the map.
     */
    public Long retrievePluginLong( String pluginID, String name )
    {
        if( null != longMap.get( pluginID ) )
        {
            return longMap.get( pluginID ).get( name );
        }
        return null;
    }

    /**
     * Increments the given Long value by 1 (or initializes it to 1 if not there
     * before). Returns old value (0 if it wasn't there). Can retrieve the new
     * value by calling retrievePluginLong) after this method is done.
     * 
     * @param pluginID Plug-in ID being asked about.
     * @param name Name of item being asked about.
     * @return Old value of that item, or 0 if it wasn't there before.
     */
    public Long incrementPluginLong( String pluginID, String name )
    {
        // Unlike the record methods, this always creates the plugin map.
        Map<String, Long> piMap = longMap.get( pluginID );
        if( null == piMap )
        {
            piMap = new HashMap<String, Long>();
            longMap.put( pluginID, piMap );
        }
        Long oldVal = piMap.get( name );
        if( null == oldVal )
        {
            oldVal = new Long( 0 );
        }

        // Example: absent returns 0 and stores 1; 4 returns 4 and stores 5.
        piMap.put( name, new Long( oldVal.longValue() + 1 ) );
        return oldVal;
    }

    /**
     * Returns the set of all key-value pairs in the String part of this map.
     * All embedded maps are of type Map<String,String>.
     * @return Set of entries representing key-value pairs.
     */
    public Set<Map.Entry<String, Map<String, String>>> strEntrySet()
    {
        // Returns the live HashMap entry set, so changes made through it alter this data.
        return strMap.entrySet();
    }
    
    /**
     * Returns the set of all key-value pairs in the Long part of this map.
     * All embedded maps are of type Map<String,Long>.
     * @return Set of entries representing key-value pairs.
     */
    public Set<Map.Entry<String, Map<String, Long>>> longEntrySet()
    {
        return longMap.entrySet();
    }
    
    /**
     * Struct to hold both maps associated with Plugin ID, only
     * so we can return both from a single call to get them removed from here.
     *  
     */
    public class MapPair
    {
        /**
         * MapPair is an inner class, so each instance needs an enclosing ReportData;
         * removePluginMaps supplies it.
         */
        Map<String, String> strings;
        Map<String, Long> longs;
        
        public MapPair( Map<String, String> strMap, Map<String, Long> longMap )
        {
            strings = strMap;
            longs = longMap;
        }
        
        public Map<String, String> getStrMap()
        {
            return strings;
        }
        
        public Map<String, Long> getLongMap()
        {
            return longs;
        }
    }
    
    /**
     * Removes the maps associated with the given plugin, and returns them
     * in a new map pair.
     * @param pluginID ID of plugin in question.
     * @return MapPair holding the removed maps.
     */
    public MapPair removePluginMaps( String pluginID )
    {
        // Either map may be null when the plugin had nothing of that kind.
        return new MapPair( strMap.remove( pluginID ), longMap.remove( pluginID ) );
    }
    
    /**
     * Puts the given collected maps associated with the given plugin ID.
     * This complements removePluginMaps( ) above, and is used in the case
     * where we speculatively removed some maps from this data, but then 
     * decided not to.
     * 
     * @param pluginID Plugin associated with these maps.
     * @param pair Maps to insert.
     */
    public void insertPluginMaps( String pluginID, MapPair pair )
    {
    	// Null maps are skipped so a plugin gains no null entry. A present map replaces whatever
    	// the plugin currently holds.
    	if(  null != pair.strings )
            strMap.put( pluginID, pair.strings );
    	if( null != pair.longs )
            longMap.put( pluginID, pair.longs );
    }
}
