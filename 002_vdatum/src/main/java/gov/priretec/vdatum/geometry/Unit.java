package gov.priretec.vdatum.geometry;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * An enumeration representing a unit of measurement.
 */
public class Unit implements Serializable {
    
	/**
	 * serial version UID for makeing this class serializable
	 */
	private static final long serialVersionUID = -6123982943119385875L;

	/**
	 * The meter unit.
	 */
	public static final Unit METER = new Unit("meter", "m", 1.0);

	/**
	 * The mile unit.
	 */
	public static final Unit MILE = new Unit( "mile (International)", "mi", 1609.344);
	
	/**
     * The foot (International) unit.
     */
    public static final Unit FOOT = new Unit( "foot (International)", "ft", 0.3048);
    
    /**
     * The mile (U.S. Survey) unit.
     */
    public static final Unit US_MILE = new Unit( "mile (U.S. Survey)", "US_mi", 1609.3472186944373);
    
    /**
     * The foot (U.S. Survey) unit.
     */
    public static final Unit US_FOOT = new Unit( "foot (U.S. Survey)", "US_ft", 0.3048006096012192);

    /**
     * The degree unit.
     */
    public static final Unit DEGREE = new Unit( "decimal degree", "deg", 1.0);

    /**
     * The arc minute unit.
     */
    public static final Unit ARCMINUTE = new Unit( "arc minute", "min", 1/60.0);
     
    /**
     * The arc second unit.
     */
    public static final Unit ARCSECOND = new Unit( "arc second", "sec", 1/3600.0);
    
    /**
     * The radian unit.
     */
    public static final Unit RADIAN = new Unit( "radian", "rad", Math.toDegrees(1.0));

    /**
     * The list of linear units, in order of preferability
     */
    public static final String[] LINEAR_UNIT_NAME = {
    	Unit.METER.toString(),
    	Unit.FOOT.toString(),
    	Unit.US_FOOT.toString()
    };

    /**
     * The list of linear units, in order of preferability
     */
    public static final Unit[] LINEAR_UNIT = {
    	Unit.METER,
    	Unit.FOOT,
    	Unit.US_FOOT
    };

    private final String unitName;
    private final String unitSymbol;
    /**
     * Factor from this unit to the base unit: meters for linear units, degrees for angular ones.
     * US_FOOT holds 1200/3937 m, so 1 US_ft is about 1.000002 ft.
     */
    private final double conversionFactor;
    
    private static final NumberFormat format = NumberFormat.getNumberInstance();
    
    static {
        format.setMaximumFractionDigits(6);  // Should be enough for submillimeter precision.
        format.setGroupingUsed(false);
    }

    /**
     * Constructs a unit of measurement with the given name, symbol and
     * conversion factor to the base unit.
     * @param name the name of the unit
     * @param symbol the symbol of the unit
     * @param factor the factor of the unit
     */
    public Unit(String name, String symbol, double factor) {
        this.unitName = name;
        this.unitSymbol = symbol;
        this.conversionFactor = factor;
    }

    /**
     * Converts the given <code>value</code> to value in terms of 
     * the base unit.
     * @param value the value in this unit to be converted
     * @return the value in terms of the base unit
     */
    public double toBaseUnit(double value) {
        // Example: 10 ft gives 10 × 0.3048 = 3.048 m, and 1 rad gives about 57.29578 deg.
        return value * conversionFactor;
    }

    /**
     * Converts the given <code>value</code> in terms of the base 
     * unit to this unit.
     * @param value the base value to be converted
     * @return the value in this unit, after conversion
     */
    public double fromBaseUnit(double value) {
        // A factor of 0, which the public constructor allows, gives infinity or NaN here.
        return value / conversionFactor;
    }

    /**
     * Format the unit in a <em>number</em> <em>symbol</em> format.
     * The number to be formatted is taken in this unit.
     * @param value the value in this unit to be formatted
     * @return a string containing the value followed by the unit symbol
     */
    public String format(double value) {
        StringBuilder buffer = new StringBuilder();
        // Uses the shared number format, so format(3.0) on METER gives "3 m".
        buffer.append(format.format(value));
        buffer.append(' ');
        buffer.append(unitSymbol);
        return buffer.toString();
    }

    /**
     * Returns a string representation of this unit.
     * @return a string representation of this unit, as a unit name and 
     * symbol.
     */
    @Override
	public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(unitName);
        buffer.append(' ');
        buffer.append('(');
        buffer.append(unitSymbol);
        buffer.append(')');
        return buffer.toString();
    }

    /**
     * Returns a string representation the symbol of this unit.
     * @return a string representation of the symbol of this unit
     */
    public String getSymbol() {
    	return unitSymbol;
    }

    /**
     * Returns a hash code for this unit.
     * @return the hash code for this unit.
     */
    @Override
	public int hashCode() {
        long code = Double.doubleToLongBits(conversionFactor + 0.0);
        // Uses the factor alone, matching equals, and the factor's 64 bits are folded into 32.
        return (int)(code ^ (code >>> 32));
    }
    
    /**
     * Compares the specified object with this unit for equality.
     * The conversion factor in this class is applied as the dominant of equality.
     * @param object the object to be compared for equality
     * @return <code>true</code> if the specified object is equal to this 
     * unit; <code>false</code> otherwise.
     */
    @Override
	public boolean equals(final Object object) {
        if (object instanceof Unit){
        	// Equality looks at the factor alone, so METER and DEGREE, both 1.0, compare equal.
        	// SimpleGeoString's geocentric unit check uses this comparison.
        	return ((Unit)object).conversionFactor == conversionFactor;
        }
        else {
        	return false;
        }
    }
    
    /**
     * Converts a value from the given unit to the target unit.
     * @param value the value to be converted, in the <code>from</code> unit
     * @param from the unit before the conversion
     * @param to the unit after the conversion
     * @return the value in the <code>to</code> unit, after the conversion is applied.
     */
    public static double convert( final double value, 
    									   final Unit from, 
    									   final Unit to) {
        // The same instance returns the value unchanged; otherwise the value goes through the base
        // unit. For example, 10 ft to US_ft is 10 × 0.3048 / 0.3048006096 ≈ 9.99998. Units of
        // different kinds, such as meters and degrees, are not rejected.
        return (from==to) ? value : to.fromBaseUnit(from.toBaseUnit(value));
    }
    
    /**
     * Determine a unit from its string representation.
     * @param str
     * @param isVertical
     * @return the unit as parsed from the string
     */
    public static Unit getUnit(String str, boolean isVertical){
    	// Blank text gives DEGREE for horizontal and METER for vertical.
    	if (str==null || str.trim().length()<=0){
    		//give the default if null
        	if (!isVertical)
        		return Unit.DEGREE;
        	else
        		return Unit.METER;
    	}
    	
    	// Matching is case-insensitive and returns the shared constants, which convert and
    	// getUnitIndex compare by identity.
    	String unitStr = str.trim().toLowerCase();
    	
    	//if horizontal
    	if (!isVertical && 
    		(unitStr.equalsIgnoreCase(Unit.DEGREE.getSymbol() ) ||
    		 unitStr.equalsIgnoreCase("degree" ) ||
    		 unitStr.equalsIgnoreCase("degrees" )) ){
    		// Degrees are accepted only for horizontal units; "deg" for a vertical unit falls
    		// through and throws.
    		return Unit.DEGREE;
    	}
    	
    	//meter
    	if (unitStr.equalsIgnoreCase(Unit.METER.getSymbol() ) ||
       		 unitStr.equalsIgnoreCase("meter" ) ||
    		 unitStr.equalsIgnoreCase("meters" )) 
    		return Unit.METER;
    	
    	// international foot
    	if (unitStr.equalsIgnoreCase(Unit.FOOT.getSymbol() ) ||
      		 unitStr.equalsIgnoreCase("foot" ) ||
    		 unitStr.equalsIgnoreCase("feet" )) 
    		return Unit.FOOT;
    	
    	// us foot
    	if (unitStr.equalsIgnoreCase(Unit.US_FOOT.getSymbol() ) ||
    		unitStr.equalsIgnoreCase("ft_us" )  ||
    		unitStr.equalsIgnoreCase("ft-us" )  ||
    		unitStr.equalsIgnoreCase("us_ft" )  ||
    		unitStr.equalsIgnoreCase("us-ft" )  ||
    		unitStr.equalsIgnoreCase("foot-us" )  ||
    		unitStr.equalsIgnoreCase("feet-us" )  ||
       		unitStr.equalsIgnoreCase("foot_us" )  ||
    		unitStr.equalsIgnoreCase("feet_us" )  ||
    		unitStr.equalsIgnoreCase("us-foot" )  ||
    		unitStr.equalsIgnoreCase("us-feet" )  ||
    		unitStr.equalsIgnoreCase("us_foot" )  ||
    		unitStr.equalsIgnoreCase("us_feet" ) ) 
    		return Unit.US_FOOT;
    	
    	// Mile, radian and arc units are not recognized by name here.
    	throw new IllegalArgumentException("Invalid unit" +
        		" [" + str + "].");
    }
    
    /**
     * get index from linear units list
     * @param str
     * @param isVertical
     * @return the index of the unit in the legar units list
     */
    public static int getUnitIndex(String str, boolean isVertical){
    	int indLU = -1;
    	Unit thisUnit = getUnit(str,isVertical);
    	// LINEAR_UNIT and LINEAR_UNIT_NAME list the same units in the same order, so this index
    	// addresses both. DEGREE is not in the list and yields -1, while unknown text throws from
    	// getUnit instead.
    	for (int i=0;i<LINEAR_UNIT.length;i++)
    		if (thisUnit==LINEAR_UNIT[i])
    			return i;
    	return indLU;
    }
}
