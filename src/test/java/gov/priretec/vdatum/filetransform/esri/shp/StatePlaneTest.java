/*
 * Checks that transforming a one-point shapefile into a state plane zone writes a .prj with that
 * zone's projection, parameters and linear unit. It borrows ESRI_SHPTest's helpers to write the
 * input and run the command, sharing this test's temporary directory. The transform runs twice
 * into the same result folder, first in US survey feet and then in international feet, and the
 * .prj is read back after each run.
 */
package gov.priretec.vdatum.filetransform.esri.shp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatePlaneTest {

    @TempDir
    Path tmp;

    /** A shapefile written in a state plane zone gets the zone's .prj. */
    @Test
    void stateplaneOutputGetsItsPrj() throws Exception {
        ESRI_SHPTest shp = new ESRI_SHPTest();
        // The helper keeps its own tmp field, so it is pointed at this test's directory, where
        // result/p.prj is read back.
        shp.tmp = tmp;
        ESRI_SHPTest.shapefile(tmp.resolve("p"), 11, true, new double[] {-76.5, 39.25, 10});
        shp.run(tmp.resolve("p.shp"), "ihorz:nad83", "ivert:navd88:m:height", "ohorz:nad83:spc:us_ft:1900",
            "overt:navd88:m:height");
        String prj = Files.readString(tmp.resolve("result/p.prj"));
        assertTrue(prj.startsWith("PROJCS[\"NAD_1983_StatePlane_Maryland_FIPS_1900\"")
            && prj.contains("PROJECTION[\"Lambert_Conformal_Conic\"],PARAMETER[\"False_Easting\",1312333.333333333],"
                + "PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",-77.0],"
                + "PARAMETER[\"Standard_Parallel_1\",38.3],PARAMETER[\"Standard_Parallel_2\",39.45],"
                + "PARAMETER[\"Latitude_Of_Origin\",37.666666666666664],UNIT[\"Foot_US\",0.3048006096012192]]"), prj);
        // international feet: zone 5400's false easting and northing (100000, 200000 m) divided by 0.3048
        shp.run(tmp.resolve("p.shp"), "ihorz:nad83", "ivert:navd88:m:height", "ohorz:nad83:spc:ft:5400",
            "overt:navd88:m:height");
        // The second run writes over result/p.prj, so this read sees zone 5400's file rather than
        // zone 1900's.
        prj = Files.readString(tmp.resolve("result/p.prj"));
        assertTrue(prj.contains("PARAMETER[\"False_Easting\",328083.9895013123],PARAMETER[\"False_Northing\",656167.9790026246],"),
            prj);
    }
}
