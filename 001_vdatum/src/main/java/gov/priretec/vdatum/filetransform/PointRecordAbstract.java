/*
 * Base point record that counts a point as NODATA when Registry flags any one of its X, Y or Z
 * values, and stores georeferencing text exactly as given.
 */
package gov.priretec.vdatum.filetransform;

import gov.priretec.vdatum.Registry;

public abstract class PointRecordAbstract implements PointRecord {
    
	private String geoString;

	private static final long serialVersionUID = 8464046375901684423L;

	@Override
	public boolean isNODATA() {
		return Registry.isNODATA(getX()) 
				|| Registry.isNODATA(getY()) 
				|| Registry.isNODATA(getZ());
	}

	@Override
	public void setGeoreferencingInfo(String string) {
		this.geoString = string;
	}

	@Override
	public String getGeoreferencingInfo() {
		return geoString;
	}

	
}
