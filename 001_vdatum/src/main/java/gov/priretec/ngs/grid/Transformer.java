package gov.priretec.ngs.grid;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.transgrid.BoundingBox;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Tells which region's grids cover a point. The regions are listed in
 * &lt;grid path&gt;/nadcon5/&lt;type&gt;.inf (type "nadcon" for the NADCON5 shift grids), in the .inf
 * format of the grid set: <code>grids=conus;alaska</code>, then <code>conus.maxlat</code>,
 * <code>conus.maxlon</code>, <code>conus.minlat</code> and <code>conus.minlon</code> per region,
 * longitudes east (0..360). The region names are those of the console's <code>region:</code>
 * numbers (alaska, as, conus, guamcnmi, hawaii, prvi, stgeorge, stpaul, stlawrence).
 */
public class Transformer {

    private static final String FILESEP = System.getProperty("file.separator");

    private final double lat;
    private final double lon;
    private final String type;
    private String region;

    /**
     * @param lat latitude in degrees
     * @param lon longitude in degrees, east (0..360) or negative west
     * @param type the grid set, "nadcon"
     */
    public Transformer(double lat, double lon, String type) {
        this.lat = lat;
        this.lon = lon;
        this.type = type;
    }

    /**
     * Looks the point up; the first listed region whose bounds hold it wins. A missing list
     * covers nothing.
     *
     * @param report true to add, when no region covers the point, a message saying so
     * @return "region," when a region covers the point, else "," and the message (it names the
     *         grids)
     */
    public String transform(boolean report) {
        region = null;
        Properties inf = new Properties();
        try (FileInputStream in = new FileInputStream(Registry.makeOSIString(Registry.VDATUM_GRIDPATH + FILESEP
                + "nadcon5" + FILESEP + type + ".inf"))) {
            inf.load(in);
        } catch (IOException e) {
            // no list: no region
        }
        String grids = inf.getProperty(Key.GRIDS.toString());
        if (grids != null) {
            double east = (lon < 0.0) ? lon + 360.0 : lon;
            for (String name : grids.split(";")) {
                BoundingBox box = new BoundingBox(
                        Double.parseDouble(inf.getProperty(name + "." + Key.MAXLAT.toString())),
                        Double.parseDouble(inf.getProperty(name + "." + Key.MAXLON.toString())),
                        Double.parseDouble(inf.getProperty(name + "." + Key.MINLAT.toString())),
                        Double.parseDouble(inf.getProperty(name + "." + Key.MINLON.toString())));
                if (box.contains(east, lat)) {
                    region = name;
                    return region + ",";
                }
            }
        }
        return report ? ",no " + type + " grids cover [" + lat + ", " + lon + "]" : ",";
    }

    /**
     * @return the region found by the last transform, or null when none covers the point
     */
    public String getRegion() {
        return region;
    }
}
