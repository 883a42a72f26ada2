package gov.priretec.vdatum.geometry;

import gov.priretec.vdatum.Registry;

import java.util.StringTokenizer;

/**
 * An angle held in decimal degrees. The value -999999 marks NODATA and is passed through unchanged
 * by every accessor.
 */
public class Angular {
	// Number of arc seconds per radian
	public static final double RHOSEC = 206264.8062471;

	private final double theta; // Angle in degrees

	public Angular(double theta) {
		this.theta = theta;
	}

	public Angular(String inString) {
		// Null, blank, or the NODATA text itself all give NODATA without any parsing.
		if (inString != null && inString.trim().length() > 0 && !inString.trim().equalsIgnoreCase(String.valueOf(-999999))) {
			double degrees = 0.;
			double minutes = 0.;
			double seconds = 0.;
			String incoming = inString.trim();

			double angle;
			// if the angle is negative, remember and remove the minus so the parsing remains clean
			int negated = 0;
			// Only a leading minus is accepted. It is stripped and applied to every component
			// below. A minus anywhere else makes the whole angle NODATA.
			if (incoming.indexOf("-") >= 0) {
				if (incoming.indexOf("-") == 0) {
					negated = 1;
					incoming = incoming.substring(1);
				} else {
					theta = -999999.0;
					return;
				}
			}

			// A decimal point at index 5 or lower, a short input without a point, or any separator
			// selects separated degrees. Anything else is read as packed DDDMMSS.ss, e.g.
			// "0773536.5" gives 77 + 35/60 + 36.5/3600 = 77.59347.
			try {
				// either numeric degrees... i.e. 340.456
				if (incoming.lastIndexOf(".") <= 5 && (incoming.length() < 5 || incoming.lastIndexOf(".") >= 0)
						|| incoming.matches("(?s).*[ \t\n\r\f,].*")) {
					// ... or string degrees: i.e.
					// 340 456 00
					StringTokenizer tokens = new StringTokenizer(incoming, " \t\n\r\f,");
					// Input made only of separators gives no tokens, so the angle stays 0.
					int numberOfTokens = tokens.countTokens();

					if (numberOfTokens == 1)
						degrees = Double.parseDouble(tokens.nextToken());

					if (numberOfTokens == 2) {
						degrees = Double.parseDouble(tokens.nextToken());
						// Minutes and seconds drop any sign of their own, so the sign comes only
						// from the leading minus.
						minutes = Math.abs(Double.parseDouble(tokens.nextToken()));
					}

					if (numberOfTokens >= 3) {
						degrees = Double.parseDouble(tokens.nextToken());
						minutes = Math.abs(Double.parseDouble(tokens.nextToken()));
						seconds = Math.abs(Double.parseDouble(tokens.nextToken()));
					}
				} else {
					// ... or packed degrees, minutes and seconds without separators: i.e. DDDMMSS.ss
					String digits;

					if (incoming.lastIndexOf(".") < 0) {
						seconds = Double.parseDouble(incoming.substring(incoming.length() - 2));
						digits = incoming.substring(0, incoming.length() - 2);
					} else {
						seconds = Double.parseDouble(incoming.substring(incoming.lastIndexOf(".") - 2));
						digits = incoming.substring(0, incoming.lastIndexOf(".") - 2);
					}
					minutes = Double.parseDouble(digits.substring(digits.length() - 2));
					degrees = Double.parseDouble(digits.substring(0, digits.length() - 2));
				}

				// now compute the angle
				if (negated == 0)
					angle = degrees + minutes / 60. + seconds / 3600.;
				else
					angle = -degrees - minutes / 60. - seconds / 3600.;

			} catch (NumberFormatException nfe) {
				// Any component that does not parse turns the whole angle into NODATA.
				angle = -999999.0; // angle is a NODATA
			}

			theta = angle;
		} else
			theta = -999999.0;
	}

	public double degrees() {
		return theta;
	}
	
	public String toDegrees() {
		if (Registry.isNODATA(theta))
			return String.valueOf(-999999);
		else
			return Registry.angularFormat(theta);
	}

	/**
	 * Works on the magnitude so floor rounds toward zero, then prefixes the sign. For example,
	 * -77.02667 gives degrees 77, minutes 1.6002 floored to 1, and seconds 36.012.
	 */
	public String toDMS() {
		if (Registry.isNODATA(theta))
			return String.valueOf(-999999);
		else {
			final int sign;
			if (theta < 0.)
				sign = 1;
			else
				sign = 0;

			double degrees = 0d;
			double minutes = 0d;
			double seconds = 0d;

			final double arc;
			if (sign != 0)
				arc = -theta;
			else
				arc = theta;
			degrees = Math.floor(arc);
			minutes = (arc - degrees) * 60.;
			seconds = (minutes - Math.floor(minutes)) * 60.;
			minutes = Math.floor(minutes);

			StringBuilder answer = new StringBuilder();
			if (sign != 0)
				answer.append("-");
			answer.append(String.valueOf((int)degrees)).append(" ");
			// Pads minutes and seconds to two integer digits.
			if (minutes < 10)
				answer.append("0");
			answer.append(String.valueOf((int)minutes)).append(" ");
			if (seconds < 10)
				answer.append("0");
			answer.append(Registry.distanceFormat(seconds));

			return answer.toString();
		}
	}

	public double radians() {
		if (Registry.isNODATA(theta))
			return -999999.0;
		else
			return Math.toRadians(theta);
	}
	
	public static void main(String[] args) {
		Angular angle = new Angular("-77.02667");
		System.out.println("DMS: " + angle.toDMS());
	}
}
