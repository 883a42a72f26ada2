/*
 * Reads the INITVLB properties resource from the classpath and returns its entries as a new
 * String-to-String map. getINITVLB_Map gets the Properties from openProp and copies each name and
 * value across. openProp closes the stream in every case, and on an IOException it prints a
 * message and returns whatever was loaded.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.VDatumTransformConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class INITVLB_Data {
	public static Map localINITVLBMap = null;
	private static String propPath = "/gov/priretec/vdatum/referencing/resources/";
	
    public static Map getINITVLB_Map() {
    	Properties initvlb = openProp( propPath + "INITVLB.properties" );
    	String key;
        Map<String, String> myMap = new HashMap<String, String>();
        // stringPropertyNames lists only entries whose key and value are both Strings, so each
        // copied pair is a String pair.
        for (Iterator<String> iter = initvlb.stringPropertyNames().iterator(); iter.hasNext();) {
            key = iter.next();
            myMap.put( key, initvlb.getProperty(key) );            	
        }
        return myMap;
    }

    private static Properties openProp( String pathToProp ) {
        Properties prop = new Properties();
        InputStream propIS = null;

        try {
            // The leading slash resolves the path from the classpath root, not from
            // VDatumTransformConsole's package.
            propIS = VDatumTransformConsole.class.getResourceAsStream(pathToProp);
            prop.load(propIS);
        }
        catch (IOException ioe) {
            System.err.println("VDatumTransformConsole: Open INITVLB property file in openProp: " + pathToProp + " failed: " + ioe.getMessage());
        }
        finally {
            if (propIS != null) {
                try {
                    propIS.close();
                }
                catch (Exception e) {
                    System.err.println("VDatumTransformConsole: Failed to close: INITVLB properties Error: " + e.getMessage());
                }
            }
        }

        return prop;
    }
}
