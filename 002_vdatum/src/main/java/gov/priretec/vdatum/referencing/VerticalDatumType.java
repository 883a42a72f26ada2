package gov.priretec.vdatum.referencing;

import java.io.ObjectStreamException;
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
	
	/** Returns the matching constant so that == comparisons remain valid. */
	private Object readResolve() throws ObjectStreamException {
		if (ORTHOMETRIC.name.equals(name)) {
			return ORTHOMETRIC;
		}
		if (ELLIPSOIDAL.name.equals(name)) {
			return ELLIPSOIDAL;
		}
		if (TIDAL.name.equals(name)) {
			return TIDAL;
		}
		return this;
	}
	
	private static final long serialVersionUID = 8384656698739379100L;
} // End of class VerticalDatumType
