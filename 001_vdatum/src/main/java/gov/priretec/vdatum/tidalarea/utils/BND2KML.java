package gov.priretec.vdatum.tidalarea.utils;

import java.io.File;

/**
 * Writes the KML of a tidal area from its boundary polygons: &lt;area&gt;/&lt;area&gt;.bnd gives
 * &lt;area&gt;/&lt;area&gt;.kml, with the GTX coverage taken from &lt;area&gt;.met beside it. The
 * writing is TidalKML's, without its index; the KML templates sit in resources/ beside this class.
 */
public class BND2KML {

    /**
     * Writes the KML of each boundary file given, e.g. -util -bnd2kml area/area.bnd.
     */
    public static void main(String[] args) {
        if (args == null || args.length < 1) {
            System.out.println("Usage: java -jar vdatum.jar -util -bnd2kml <area_folder>/<area_folder>.bnd");
            return;
        }
        for (String bnd : args) {
            new BND2KML(new File(bnd));
        }
    }

    /**
     * A missing or unreadable boundary file writes no KML.
     * @param bnd boundary file &lt;area&gt;/&lt;area&gt;.bnd
     */
    public BND2KML(File bnd) {
        if (!bnd.exists() || !bnd.canRead()) {
            System.out.println("[" + bnd.getAbsolutePath() + "] not found: no KML written.");
            return;
        }
        new TidalKML(new File[] {bnd.getAbsoluteFile().getParentFile()}, false);
    }
}
