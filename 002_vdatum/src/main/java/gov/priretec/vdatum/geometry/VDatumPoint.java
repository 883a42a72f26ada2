/*
 * Builds text descriptions of points for a datum transformation: each constructor assembles a
 * fixed prefix once from datum, coordinate system, unit and zone, and the toString overloads
 * append formatted coordinate values to it. The horizontal part is the datum name, followed by
 * system, unit symbol and zone only for non-GEO systems, with the zone left out for XYZ. The
 * second constructor adds a comma-separated vertical part. getValue reads a field back from such a
 * string by its comma-separated position.
 */
package gov.priretec.vdatum.geometry;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.referencing.Datum;

/**
 * The class takes different types of parameters and returns the string that describes vdatum verteex points.
 * A concrete implementation is used from the parameters based on the contents - such as the Datum, coordinate system, etc. 
 */
public class VDatumPoint {

	/**
	 * Prefix shared by every toString call and built only in the constructors; each call appends
	 * to a new builder, so the instance stays unchanged.
	 */
	private final String vPointStr;
	/**
	 *  There are two different dimension values, with the concrete implementation based on the constructor parameters
	 */
	
	private final int dimension;
	/**
	 * Decides between angular and distance formatting of the first two values in each toString
	 * overload, matched against GEO ignoring case.
	 */
	private final String coordinateSystem;


	/**
	 * constructor, the dimension is set to 2
	 */
	public VDatumPoint (Datum horizontalDatum, String coordinateSystem, Unit horizontalUnit, String coordinateZone) {
		
		StringBuilder 	mpoint 			= new StringBuilder();
		
        mpoint.append(horizontalDatum.getName());
        
        // For GEO, horizontalUnit and coordinateZone are never read, so the prefix is just the
        // datum name.
        if(!coordinateSystem.equalsIgnoreCase(Key.GEO.toString())) {
			mpoint.append(":").append(coordinateSystem);
			mpoint.append(":").append(horizontalUnit.getSymbol());
			if (!coordinateSystem.equalsIgnoreCase(Key.XYZ.toString()))
				mpoint.append(":").append(coordinateZone);
        }
        this.coordinateSystem	= coordinateSystem;
        this.dimension			= 2;
        this.vPointStr			= mpoint.toString();

	}
	
	/**
	 * constructor, the dimension is set to 3
	 */

	public VDatumPoint (Datum horizontalDatum, String coordinateSystem, Unit horizontalUnit, String coordinateZone, Datum verticalDatum, Unit verticalUnit, boolean isSounding, String verticalHeightType) {
	
		StringBuilder 	mpoint 			= new StringBuilder();
		
        mpoint.append(horizontalDatum.getName());
        
        if(!coordinateSystem.equalsIgnoreCase(Key.GEO.toString())) {
			mpoint.append(":").append(coordinateSystem);
			mpoint.append(":").append(horizontalUnit.getSymbol());
			if (!coordinateSystem.equalsIgnoreCase(Key.XYZ.toString()))
				mpoint.append(":").append(coordinateZone);
        }
        
        // This comma splits the prefix into a horizontal field and a vertical field, so getValue
        // index 0 is horizontal and index 1 is vertical.
        mpoint.append(",");
        mpoint.append(verticalDatum.getName());
        mpoint.append(":").append(verticalUnit.getSymbol());
        // Sounding takes precedence over height type; with neither, the vertical field ends at the
        // unit symbol.
        if (isSounding)  mpoint.append(":sounding");
        else if(verticalHeightType != null) {  
        	mpoint.append(":height"); 
        	mpoint.append(":").append(verticalHeightType); 
        	}

        this.coordinateSystem	= coordinateSystem;
        this.dimension			= 3;
        this.vPointStr			= mpoint.toString();

	}
	
	public String toString(double layerX, double layerY) {
		StringBuilder 	mpoint 			= new StringBuilder();
        mpoint.append(vPointStr);
        if(coordinateSystem.equalsIgnoreCase(Key.GEO.toString())) {
    		mpoint.append(",").append(Registry.angularFormat(layerX));
    		mpoint.append(",").append(Registry.angularFormat(layerY));
        } else {
    		mpoint.append(",").append(Registry.distanceFormat(layerX));
    		mpoint.append(",").append(Registry.distanceFormat(layerY));
        }
		return mpoint.toString();
	}
	
	public String toString(double layerX, double layerY, double layerZ) {
		StringBuilder 	mpoint 			= new StringBuilder();
        mpoint.append(vPointStr);
        if(coordinateSystem.equalsIgnoreCase(Key.GEO.toString())) {
    		mpoint.append(",").append(Registry.angularFormat(layerX));
    		mpoint.append(",").append(Registry.angularFormat(layerY));
        } else {
    		mpoint.append(",").append(Registry.distanceFormat(layerX));
    		mpoint.append(",").append(Registry.distanceFormat(layerY));
        }
		// Z is always formatted as a distance, even for GEO.
		mpoint.append(",").append(Registry.distanceFormat(layerZ));
		return mpoint.toString();
	}
	
	public String toString(double layerX, double layerY, double omegaAlpha, double scaleK) {
		StringBuilder 	mpoint 			= new StringBuilder();
        mpoint.append(vPointStr);
        if(coordinateSystem.equalsIgnoreCase(Key.GEO.toString())) {
    		mpoint.append(",").append(Registry.angularFormat(layerX));
    		mpoint.append(",").append(Registry.angularFormat(layerY));
        } else {
    		mpoint.append(",").append(Registry.distanceFormat(layerX));
    		mpoint.append(",").append(Registry.distanceFormat(layerY));
        }
		// Convergence is always angular and the scale factor has its own format, whatever the
		// system.
		mpoint.append(",").append(Registry.angularFormat(omegaAlpha));
		mpoint.append(",").append(Registry.scaleFactorFormat(scaleK));
		return mpoint.toString();
	}
	

	/**
	 * Returns null for a null, blank or negative-index input, or for an index past the last field.
	 * Example: a 3-D prefix plus toString(x, y) gives four fields, so index 2 is x and index 3 is
	 * y.
	 */
	public static String getValue(String vdatumPointStr, int index) {
		String retVal = null;
		if (vdatumPointStr != null && vdatumPointStr.trim().length() > 0 && index >= 0) {
			String[] strAry = vdatumPointStr.trim().split(",");
			if (index >= 0 && index < strAry.length) retVal = strAry[index];
		}
		return retVal;
	}

}
