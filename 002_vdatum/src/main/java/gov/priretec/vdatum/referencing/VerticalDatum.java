package gov.priretec.vdatum.referencing;

/**
 * A <i>vertical datum</i> is a physical definition of a vertical reference
 * level.  Typical vertical datums include the height datum (i.e. the geoid) and
 * the ellipsoid.
 * 
 */
public interface VerticalDatum extends Datum {
	/**
	 * Gets the type of this vertical datum.
	 * 
	 * @see VerticalDatumType
	 */
	VerticalDatumType getVerticalDatumType();
}
