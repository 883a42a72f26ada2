package gov.priretec.vdatum.referencing;

import java.io.Serializable;

/**
 * <B>VerticalDatumType</B> represents a surface to which vertical heights may be 
 * measured in VDatum.
 */
public final class VerticalDatumType implements Serializable {
	
	/** Orthometric vertical datum type. */
	public static final VerticalDatumType ORTHOMETRIC = new VerticalDatumType(
					"ORTHOMETRIC");

	/** Ellipsoidal vertical datum type. */
	public static final VerticalDatumType ELLIPSOIDAL = new VerticalDatumType(
					"ELLIPSOIDAL");

	/** Tidal vertical datum type. */
	public static final VerticalDatumType TIDAL = new VerticalDatumType("TIDAL");

	/** Type value */
	private final String name;
	
	/** Creates a vertical datum type. */
	private VerticalDatumType(final String name) {
		// The constructor is private, so only the three constants are created here.
		// SupportedVerticalDatum compares types with ==.
		this.name = name;
	}
	
	private static final long serialVersionUID = 8384656698739379100L;
} // End of class VerticalDatumType
