package gov.priretec.vdatum.filetransform.geotiff.utils;

import java.util.HashMap;

import org.gdal.osr.SpatialReference;

/**
 * WKT of the coordinate system named by a datum key such as WGS84, NAD83_2011 or NAD27, or by
 * {@code <key>_UTM_<zone>N} for a northern UTM zone on that datum, built by GDAL from the EPSG
 * geographic system of the datum.
 */
public class EpsgWKT {

	static final HashMap<String, Integer> epsgDatumMap = new HashMap<String, Integer>();

	static {
		epsgDatumMap.put("WGS84", 4326);
		epsgDatumMap.put("NAD83_2011", 6318);
		epsgDatumMap.put("NAD27", 4267);
		epsgDatumMap.put("AS62", 4169);
		epsgDatumMap.put("GU63", 4675);
		epsgDatumMap.put("OHD", 4135);
		epsgDatumMap.put("PR40", 4139);
	}

	/**
	 * Returns null for a datum with no EPSG system here, so the caller keeps the file's own
	 * projection.
	 */
	public static String getEPSGWKT(String key) {
		String datum = key;
		int zone = 0;
		int utm = key.indexOf("_UTM_");
		if (utm >= 0) {
			datum = key.substring(0, utm);
			zone = Integer.parseInt(key.substring(utm + 5, key.length() - 1));
		}
		Integer epsg = epsgDatumMap.get(datum);
		if (epsg == null) {
			return null;
		}
		SpatialReference srs = new SpatialReference();
		srs.ImportFromEPSG(epsg);
		if (zone != 0) {
			srs.SetUTM(zone, 1);
		}
		return srs.ExportToWkt();
	}
}
