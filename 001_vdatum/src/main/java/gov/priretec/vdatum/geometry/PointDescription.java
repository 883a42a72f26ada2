/*
 * Holds one point's attributes as string key/value pairs parsed from space-separated "key:value"
 * tokens. It also keeps georeferencing objects for the input and output sides. mapInfo fills the
 * map and then builds those two objects from the map's own text plus a region number.
 * setGeoreferencing can replace them later. Most getters taking an isSource flag delegate to one
 * of the two objects. group stamps coordinates, epochs and georeferencing onto a batch of
 * descriptions.
 */
package gov.priretec.vdatum.geometry;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.referencing.Datum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * PointDescription provides the description information of the point passed in
 * the parser.
 */
public class PointDescription implements Cloneable, Serializable
{

    private static final long serialVersionUID = -1013348065432082612L;

    // Keys used in PointDescription.
    public static final String  IZONE_KEY = "iZone";

    public static final String  OZONE_KEY = "oZone";

    public static final String  ICOMBINEDFACTOR_KEY = "iCombinedFactor";

    public static final String  IELEVATIONFACTOR_KEY = "iElevationFactor";

    public static final String  ICONVERGENCE_KEY = "iConvergence";

    public static final String  ISCALEFACTOR_KEY = "iScaleFactor";

    public static final String  OCOMBINEDFACTOR_KEY = "oCombinedFactor";

    public static final String  OELEVATIONFACTOR_KEY = "oElevationFactor";

    public static final String  OCONVERGENCE_KEY = "oConvergence";

    public static final String  OSCALEFACTOR_KEY = "oScaleFactor";

    public static final String  HORZLOCATION_KEY = "HorzLocation";

    public static final String  HORZAREA_KEY = "HorzArea";

    public static final String  VERTLOCATION_KEY = "VertLocation";

    public static final String  VERTAREA_KEY = "VertArea";

    public static final String  ISNODATA_KEY = "nodata";

    public static final String  OPOINT_KEY = "oPoint";

    public static final String  IPOINT_KEY = "iPoint";

    public static final String  NGVD29_KEY = "ngvd29z";

    public static final String  NAVD88_KEY = "navd88z";

    public static final String  DYNAMICHT_KEY = "dynamicHeight_m";

    public static final String  GRAVITY_KEY = "grav_gal";

    public static final String  SIGMA_KEY = "sigma";

    public static final String  EPOCH_KEY = "epoch";

    public static final String  IEPOCH_KEY = "iepoch";

    public static final String  OEPOCH_KEY = "oepoch";

    /**
     * Every attribute, including coordinates and flags, is stored as text and parsed only when
     * read.
     */
    private final HashMap<String, String> infomap;

    /**
     * Input-side georeferencing; it stays null until mapInfo or setGeoreferencing sets it, and
     * every input-side delegating getter requires it.
     */
    private SimpleGeoStringNADCON5 iSGS = null;

    /**
     * Output-side georeferencing, set the same way as iSGS and used by the output-side getters.
     */
    private SimpleGeoStringNADCON5 oSGS = null;

    private static final String  DEG2DMS_KEY = "deg2dms";

    public PointDescription()
    {
        this.infomap = new HashMap<String, String>();
    }

    public PointDescription(String info)
    {
        this.infomap = new HashMap<String, String>();
        // Null or blank text leaves the map empty and both georeferencing objects null.
        if ((info != null) && (info.trim().length() > 0))
        {
            mapInfo(info);
        }
    }

    // Assume #:~ #:~ ...
    /*
     * Set up the iSGS and oSGS containers inside.
     */
    private void mapInfo(String info)
    {
        // The integer after the last colon is the source region, e.g. "iPoint:-78,43 region:5"
        // gives 5. The text must therefore end with an integer, or Integer.valueOf throws
        // NumberFormatException.
        int index = info.lastIndexOf(':');
        int sourceRegion = Integer.valueOf(info.substring(index + 1).trim());

        if ((info != null) && (info.trim().length() > 0))
        {
            StringTokenizer st = new StringTokenizer(info, " ");
            while (st.hasMoreTokens())
            {
                String temp = st.nextToken();
                // Tokens without a colon, or that start with one, are skipped.
                if (temp.indexOf(":") > 0)
                {
                    String[] tempArr = temp.split(":");
                    // Everything after the first colon is kept, so "iPoint:a:b" stores "a:b" under
                    // iPoint; a repeated key keeps its last value.
                    infomap.put(tempArr[0], temp.substring(tempArr[0].length() + 1));
                }
            }
            // The georeferencing is built only after all tokens are stored, because mapGeo reads
            // them back through toString.
            mapGeo(sourceRegion);
        }
    }

    @Override
    public String toString()
    {
        // Produces "key:value " for each entry, with a trailing space; the order follows HashMap
        // iteration and is not fixed.
        Iterator<String> it = this.infomap.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext())
        {
            String key = it.next().toString();
            String value = this.infomap.get(key).toString();
            sb.append(key).append(":").append(value).append(" ");
        }
        return sb.toString();
    }

    public String get(String key)
    {
        // Keys are matched case-insensitively by substring, e.g. "iConvergence" gets angular
        // formatting and "oScaleFactor" gets scale-factor formatting; other keys return the raw
        // stored text or null.
        if (key.toLowerCase().contains("convergence"))
        {
            return Registry.angularFormat(this.infomap.get(key));
        }
        else if (key.toLowerCase().contains("factor"))
        {
            return Registry.scaleFactorFormat(this.infomap.get(key));
        }
        else
        {
            return this.infomap.get(key);
        }
    }

    public void remove(String key)
    {
        // The key is trimmed, matching how the two-argument put stores keys.
        if (this.infomap.containsKey(key.trim()))
        {
            this.infomap.remove(key.trim());
        }
    }

    public void put(String key, String value)
    {
        // Null or blank keys or values are ignored, so a value can never be set to empty; use
        // remove to clear a key.
        if ((key == null) || (value == null) || (key.trim().length() <= 0) || (value.trim().length() <= 0))
        {
            return;
        }
        this.infomap.put(key.trim(), value.trim());
    }

    /**
     * Needs a space after position 0. A space-separated word without a colon is skipped. Only the
     * text between the first and second colon is kept.
     */
    public void put(String entry)
    {
        if (entry == null || entry.trim().length() <= 0 || entry.indexOf(" ") <= 0)
        {
            return;
        }
        String[] word = entry.split(" ");
        for (int i = 0; i < word.length; i++)
        {
            String[] split = word[i].split(":");
            // A token such as ":x" splits into an empty key and "x", so it is stored under the
            // empty string.
            if (split.length > 1)
                this.infomap.put(split[0], split[1]);
        }
    }

    public double[] getCoordinates(boolean isSrc)
    {
        if (isSrc)
        {
            // Reads the input point text, e.g. "-78.0,43.0,20.0", and returns one double per
            // comma-separated part.
            if (this.get(PointDescription.IPOINT_KEY) != null)
            {
                String[] temp = this.get(PointDescription.IPOINT_KEY).split(",");
                double[] ret = new double[temp.length];
                for (int i = 0; i < temp.length; i++)
                {
                    try
                    {
                        ret[i] = Double.parseDouble(temp[i]);
                    }
                    catch (NumberFormatException e)
                    {
                        // An unparseable part becomes -999999.0 without stopping the parse, so
                        // "-78,abc" yields [-78.0, -999999.0].
                        ret[i] = -999999.0;
                    }
                }
                return ret;
            }
        }
        else
        {
            if (this.get(PointDescription.OPOINT_KEY) != null)
            {
                String[] temp = this.get(PointDescription.OPOINT_KEY).split(",");
                double[] ret = new double[temp.length];
                for (int i = 0; i < temp.length; i++)
                {
                    try
                    {
                        ret[i] = Double.parseDouble(temp[i]);
                    }
                    catch (NumberFormatException e)
                    {
                        ret[i] = -999999.0;
                    }
                }
                return ret;
            }
        }
        // A missing point key yields an empty array, not null.
        return new double[0];

    }

    public String[] getCoordinateString(boolean isSrc)
    {
        String[] result = new String[0];
        double[] coord = getCoordinates(isSrc);
        if (coord.length > 0)
        {
            if (hasGeoreferencing(isSrc))
            {
                int dim = getDimension(isSrc);
                // With georeferencing, the result length is the smaller of the side's dimension
                // and the stored value count, e.g. dimension 2 with three values gives two
                // strings.
                result = new String[(dim >= coord.length ? coord.length : dim)];
                // For now, only support two outputs at a time
                if (getCoordinateSystem(isSrc).equalsIgnoreCase(Key.GEO.toString()))
                {
                    if (isDeg2DMS())
                    {
                        result[0] = (new Angular(coord[0])).toDMS();
                        result[1] = (new Angular(coord[1])).toDMS();
                    }
                    else
                    {
                        result[0] = Registry.angularFormat(coord[0]);
                        result[1] = Registry.angularFormat(coord[1]);
                    }
                }
                else
                {
                    result[0] = Registry.distanceFormat(coord[0]);
                    result[1] = Registry.distanceFormat(coord[1]);
                }
            }
            else
            {
                // Without georeferencing, every stored value gets a slot, but only the first two
                // are formatted as angles.
                result = new String[coord.length];
                result[0] = Registry.angularFormat(coord[0]);
                result[1] = Registry.angularFormat(coord[1]);
            }
            // A third value is treated as a height and formatted as a distance.
            if (result.length == 3)
            {
                result[2] = Registry.distanceFormat(coord[2]);
            }
        }
        return result;
    }

    public boolean isDeg2DMS()
    {
        String token = this.get(PointDescription.DEG2DMS_KEY);

        // Only "y" in either case turns the flag on; a missing key means off.
        return (token != null && token.equalsIgnoreCase("y"));
    }

    public boolean isNODATA()
    {
        String token = this.get(PointDescription.ISNODATA_KEY);

        return (token != null && token.equalsIgnoreCase("y"));
    }

    public boolean isNonTidalPoint()
    {
        String vertLoc = this.get(PointDescription.VERTLOCATION_KEY);
        int vl = -1;
        try
        {
            // A missing key passes null here, which also throws NumberFormatException, so an
            // absent VertLocation reads as -1, not non-tidal.
            vl = Integer.parseInt(vertLoc);
        }
        catch (NumberFormatException e)
        {
            vl = -1;
        }
        return (vl == 1);
    }

    private boolean hasGeoreferencing(boolean isSource)
    {
        if (isSource)
        {
            return (iSGS != null);
        }

        return (oSGS != null);
    }

    private void mapGeo(int sourceRegion)
    {
        // The map text plus " region:N" is the input both georeferencing objects parse. This is
        // why mapInfo must fill the map before calling this method.
        String s = this.toString();
        iSGS = new SimpleGeoStringNADCON5(true, s + " region:" + sourceRegion);
        oSGS = new SimpleGeoStringNADCON5(false, s + " region:" + sourceRegion);
        // Only the output side takes the oZone override.
        if (this.get(OZONE_KEY) != null)
        {
            oSGS.setZone(this.get(OZONE_KEY));
        }
    }
    public void setGeoreferencing(boolean isSource, SimpleGeoStringNADCON5 sgs, int sourceRegion)
    {
        if (isSource)
        {
            // A new object is built from the given one's text, so later changes to sgs do not
            // reach this description.
            iSGS = new SimpleGeoStringNADCON5(isSource, sgs.toString() + " region:" + sourceRegion);
        }
        else
        {
            oSGS = new SimpleGeoStringNADCON5(isSource, sgs.toString() + " region:" + sourceRegion);
            if (this.get(OZONE_KEY) != null)
            {
                oSGS.setZone(this.get(OZONE_KEY));
            }
        }
    }

    public int getDimension(boolean isSource)
    {
        // This getter and the delegating getters below fail with a NullPointerException if that
        // side has not been georeferenced yet.
        if (isSource)
        {
            return iSGS.getDimension();
        }

        return oSGS.getDimension();
    }

    public Datum getHorizontalDatum(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.getHorizontalDatum();
        }

        return oSGS.getHorizontalDatum();
    }

    public Datum getVerticalDatum(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.getVerticalDatum();
        }

        return oSGS.getVerticalDatum();
    }

    public String getCoordinateSystem(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.getCoordinateSystem();
        }

        return oSGS.getCoordinateSystem();
    }

    public Unit getHorizontalUnit(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.getHorizontalUnit();
        }

        return oSGS.getHorizontalUnit();
    }

    public Unit getVerticalUnit(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.getVerticalUnit();
        }

        return oSGS.getVerticalUnit();
    }

    public String getZone(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.getZone();
        }

        return oSGS.getZone();
    }

    public boolean isSounding(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.isSounding();
        }

        return oSGS.isSounding();
    }

    public String getHeightSounding(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.getHeightSounding();
        }

        return oSGS.getHeightSounding();
    }

    public String getGEOIDModel(boolean isSource)
    {
        if (isSource)
        {
            return iSGS.getGEOIDModel();
        }

        return oSGS.getGEOIDModel();
    }

    public String getConvergence(boolean isSource)
    {
        String token = "";

        // this only makes sense when x and y offsets both relate to horizontal
        // datums.
        if (isSource)
        {
            // get has already applied angular formatting because the key contains "convergence".
            token = this.get(PointDescription.ICONVERGENCE_KEY);
        }
        else
        {
            token = this.get(PointDescription.OCONVERGENCE_KEY);
        }

        if (token != null)
        {
            if (this.isDeg2DMS())
            {
                // With the deg2dms flag set, the value is converted again into
                // degrees-minutes-seconds.
                return (new Angular(token)).toDMS();
            }
            return token;
        }

        return null;
    }

    public String getVerticalArea(boolean isSource)
    {
        // Always returns null whatever the side.
        return null;
    }

    public String getInEpoch(boolean isSrc)
    {
        // Returns the stored input epoch only for the source side; for the target side this
        // returns null.
        if (isSrc && this.get(IEPOCH_KEY) != null)
        {
            return this.get(IEPOCH_KEY);
        }
        return null;
    }

    public String getOutEpoch(boolean isSrc)
    {
        // Also keyed on isSrc, so asking with false always gives null even if an output epoch is
        // stored.
        if (isSrc && this.get(OEPOCH_KEY) != null)
        {
            return this.get(OEPOCH_KEY);
        }
        return null;
    }

    public static PointDescription[] group(boolean isDms, SimpleGeoStringNADCON5 iSGS, SimpleGeoStringNADCON5 oSGS, double[] dIn,
        double[] dOut, PointDescription[] pt, int N, double srcEpoch, double trgEpoch, int sourceRegion)
    {
        PointDescription[] ret = new PointDescription[N];
        // Only references are copied, so the descriptions in pt are the same objects that are
        // modified and returned.
        System.arraycopy(pt, 0, ret, 0, N);

        // use the smaller of the input and output dimensions.
        int dim = (iSGS.getDimension() >= oSGS.getDimension() ? oSGS.getDimension() : iSGS.getDimension());
        // With a dimension below 2, the copies come back without coordinates, epochs or
        // georeferencing.
        if (dim >= 2)
        {
            for (int i = 0; i < N; i++)
            {
                ret[i].setGeoreferencing(true, iSGS, sourceRegion);
                ret[i].setGeoreferencing(false, oSGS, sourceRegion);

                // Point i starts at i*dim; with dim = 3 and i = 1, x, y and z come from indexes 3,
                // 4 and 5.
                String newIpt = String.valueOf(dIn[i * dim]) + "," + String.valueOf(dIn[i * dim + 1]);
                String newOpt = String.valueOf(dOut[i * dim]) + "," + String.valueOf(dOut[i * dim + 1]);
                if (dim == 3)
                {
                    newIpt += "," + String.valueOf(dIn[i * dim + 2]);
                    newOpt += "," + String.valueOf(dOut[i * dim + 2]);
                }
                ret[i].put(PointDescription.IPOINT_KEY, newIpt);
                ret[i].put(PointDescription.OPOINT_KEY, newOpt);
                // Epochs are stored as Double.toString text, e.g. 2010.0 becomes "2010.0".
                ret[i].put(PointDescription.IEPOCH_KEY, Double.toString(srcEpoch));
                ret[i].put(PointDescription.OEPOCH_KEY, Double.toString(trgEpoch));

                if (isDms)
                {
                    // The flag is only set here, never cleared, so a description already marked
                    // "y" keeps DMS output when isDms is false.
                    ret[i].put(PointDescription.DEG2DMS_KEY, "y");
                }
            }
        }
        return ret;
    }

    public static void main(String[] args)
    {
        // Built without info text, so the description starts with no georeferencing; only the map
        // is filled through put.
        PointDescription pt = new PointDescription();
        pt.put(PointDescription.IPOINT_KEY, "-78.0,43.0,20.0");
        pt.put(PointDescription.OPOINT_KEY, "-78.0,43.0,20.0");
        System.out.println("ptdes.toString(): " + pt.toString());
        System.out.println("Input Horizontal Datum: " + pt.getHorizontalDatum(true).getName());
        System.out.println("Output Horizontal Datum: " + pt.getHorizontalDatum(false).getName());
    }
}
