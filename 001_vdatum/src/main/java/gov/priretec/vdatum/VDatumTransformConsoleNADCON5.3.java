package gov.priretec.vdatum;

import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.HTDPTransformNADCON5;
import gov.priretec.vdatum.referencing.INITVLB_Data;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.referencing.igld85.IGLD85;
import gov.priretec.vdatum.referencing.igld85.LW_IGLD85;
import gov.priretec.vdatum.referencing.igld85.OHWM_IGLD85;
import gov.priretec.vdatum.transgrid.BoundingBox;
import gov.priretec.vdatum.transgrid.TransgridException;

/**
 * verticalTransform rewrites several fields (fileType, dstGeoidModel, the XGEOID and EGM datums),
 * so one instance should serve one transformation at a time.
 */
public final class VDatumTransformConsoleNADCON5 {

    /**
     * Classpath prefix for the INITVLB.properties resource.
     */
    private static String propPath = "/gov/priretec/vdatum/referencing/resources/";
    
    private int dimension;

    // base information
    private Datum srcHorzDatum;
    private Datum dstHorzDatum;

    private String srcCoorSysID;
    private String dstCoorSysID;

    private Datum srcVertDatum;
    private Datum dstVertDatum;
    
    private boolean isSEAK;
    private boolean isSEAKNAD83;

    // principal vertical reference
    private Datum srcVertPrincipal;
    private Datum dstVertPrincipal;

    // GEOID models associated with src,dst.
    private String dstGeoidModel;
    private String srcGeoidModel;

    private Datum dstEGMDatum = null;
    private Datum srcEGMDatum = null;

    // NAD83 transformation variables.
    private double inEpoch = 0;
    private double outEpoch = 0;
    private String fileType;

    // IGS08 transformation variables.
    
    private Datum dstXGEO16bDatum = null;
    private Datum srcXGEO16bDatum = null;
    private Datum dstXGEO17bDatum = null;
    private Datum srcXGEO17bDatum = null;
	private Datum dstXGEO18bDatum = null;
	private Datum srcXGEO18bDatum = null;
	private Datum dstXGEO19bDatum = null;
	private Datum srcXGEO19bDatum = null;


    // SEAK region bounding boxes.
    private final BoundingBox[] SEAKBB =
	new BoundingBox[] {
	    new BoundingBox(60.11, 226.29, 58.33, 217.50),
	    new BoundingBox(58.34, 228.09, 56.56, 219.00),
	    new BoundingBox(56.57, 230.09, 53.61, 221.90)};

    /**
     * Only the value 1 enables the SEAK bounding-box test.
     */
    private int vdRegion = 0;

    private Datum mainNAD83Datum;

    /**
     * Transforms the heights of the given points from the source to the destination vertical datum.
     *
     * @param srcLLZ source coordinates
     * @param dstLLZ destination coordinates
     * @param lsZone point descriptions
     * @param dstLen number of points
     * @param useMainNAD83 transform NAD83 heights to the main NAD83 datum
     * @param vertconFlag flag passed to the VERTCON transformation
     * @throws VDatumTransformException
     * @throws TransgridException
     */
    private void verticalTransform(double[] srcLLZ, double[] dstLLZ, PointDescription[] lsZone, int dstLen,
	    boolean useMainNAD83, boolean vertconFlag)
	throws VDatumTransformException, TransgridException {

	//normalizing the longitude.
	for (int i = 0; i < dstLen; ++i) {
	    // Longitudes are kept in 0..360 because the SEAK boxes and the PRVI test use east
	    // longitudes. For example, -68.5 becomes 291.5, which falls in the 291..292 PRVI band.
	    if (!Registry.isNODATA(srcLLZ[i * dimension])
		&& srcLLZ[i * dimension] < 0) {
		srcLLZ[i * dimension] += 360;
	    }
	}
	// Number of doubles in use, for example 4 points with dimension 3 gives 12.
	int llzLen = dstLen * dimension;
	double[] tmpBuffer = new double[dstLen];
	// Layout of tidalFlags: slots 0..dstLen-1 hold a per-point location code (-3 until set, -2 for
	// a no-data point), slots dstLen..2*dstLen-1 hold a per-point area index (-1 until set), and
	// the last slot is a summary flag. With dstLen 4 the array has 9 slots and the summary is read
	// from index 8.
	int[] tidalFlags = new int[dstLen * 2 + 1];

	// initialize flags.	
	tidalFlags[dstLen * 2] = 0;
	for (int i = 0; i < dstLen; i++) {
	    tmpBuffer[i] = 0.0;
	    tidalFlags[i] = -3;
	    tidalFlags[i + dstLen] = -1;
	    // A no-data value in any of the three coordinates marks the point, so this loop requires
	    // dimension of at least 3.
	    if (Registry.isNODATA(srcLLZ[i * dimension])
		|| Registry.isNODATA(srcLLZ[i * dimension+1])
		|| Registry.isNODATA(srcLLZ[i * dimension+2])) {
		tidalFlags[i] = -2;
		lsZone[i].put("nodata","y");	
	    }
	    // PRVI tagging uses normalized east longitude 291..292 and latitude 17..19, inclusive.
	    if (srcLLZ[i * dimension] >= 291 && srcLLZ[i * dimension] <= 292
		&& srcLLZ[i * dimension+1] >= 17 && srcLLZ[i * dimension+1] <= 19){
		lsZone[i].put("region","prvi");
	    }
	}

	// making a copy of source coordinates.	
	double[] tmpSrcLLZ = new double[llzLen];
	// Every intermediate step writes into this copy in place, and dstLLZ is filled only at the
	// returns or the final copies.
	System.arraycopy(srcLLZ, 0, tmpSrcLLZ, 0, llzLen);

	// These flags are recomputed on each call, and they stay false unless vdRegion is 1.
	isSEAK = false;
	isSEAKNAD83 = false;
	if(vdRegion == 1) {
	    // determine if the region is SEAK or not.
	    boolean[][] inSEAKRegion = new boolean[3][dstLen];
	    for (int j = 0; j < inSEAKRegion.length; j++) {
		for (int i = 0; i < inSEAKRegion[0].length; i++) {
		    inSEAKRegion[j][i] =
			SEAKBB[j].contains(srcLLZ[i * dimension], srcLLZ[i * dimension+1]);
		}
	    }
	    
	    // A single point inside any box marks the whole batch as SEAK, and every SEAK branch below
	    // then applies to all points.
	    for (int i = 0; i < inSEAKRegion[0].length; i++) {
		for (int j = 0; j < inSEAKRegion.length; j++) {
		    if (inSEAKRegion[j][i]) {
			isSEAK = true;
			break;
		    }
		}
	    }

	    // SEAK handling goes through IGS08 only for a NAD83 horizontal source or an ellipsoidal
	    // vertical source.
	    if (isSEAK && (DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum)
			   || DatumIdentifierNADCON5.isEllipsoidalDatum(srcVertDatum, vdRegion))) {
		isSEAKNAD83 = true;
	    }
	} 
	
	if (isSEAKNAD83) {
	    // SEAK NAD83 3D source going to LMSL: an ellipsoidal source is first moved to the main
	    // NAD83 datum, then to IGS08, so that XGEOID17B can apply.
	    if ((dstVertPrincipal == SupportedVerticalDatum.LMSL)
		&& (srcHorzDatum == srcVertDatum)
		&& (DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum))) {

		
		if(DatumIdentifierNADCON5.isEllipsoidalDatum(srcVertDatum, vdRegion)) {
		    HTDPTransformNADCON5 hTransform =
			new HTDPTransformNADCON5(srcVertDatum, mainNAD83Datum);
		    hTransform.setDimension(dimension);
		    hTransform.setEpochs(inEpoch, outEpoch);
		    hTransform.setFileType(fileType);
		    
		    hTransform.setValue(INITVLB_Data.localINITVLBMap);
		    
		    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,
			    srcCoorSysID, dstCoorSysID);
		    
		    for (int i = 0; i < dstLen; ++i) {
			if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			    && tmpSrcLLZ[i * dimension] < 0) {
			    tmpSrcLLZ[i * dimension] += 360;
			    lsZone[i].put("VertLocation","0");
			}
		    }
		}

		// Marks XGEOID17B as a destination geoid, so the later dstXGEO17bDatum checks apply it.
		dstXGEO17bDatum = SupportedVerticalDatum.XGEOID17B;
		
		HTDPTransformNADCON5 hTransform =
			new HTDPTransformNADCON5(srcVertDatum,SupportedGeodeticDatum.IGS08);
		// fileType is a field, so "txt" set here also applies to every later HTDP step in this
		// call that reads it.
		fileType = "txt";
		hTransform.setDimension(dimension);
		hTransform.setEpochs(inEpoch, outEpoch);
		hTransform.setFileType(fileType);
		hTransform.setValue(getINITVLB(openProp(propPath+"INITVLB.properties")));
		hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,
			    srcCoorSysID, dstCoorSysID);
		for (int i = 0; i < dstLen; ++i) {
		    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			&& tmpSrcLLZ[i * dimension] < 0) {
			tmpSrcLLZ[i * dimension] += 360;
			lsZone[i].put("VertLocation","0");
		    }
		}
	    }
	    if ((srcVertPrincipal == SupportedVerticalDatum.LMSL)
		&& (dstHorzDatum == dstVertDatum)) {

		dstXGEO17bDatum = SupportedVerticalDatum.XGEOID17B;

		HTDPTransformNADCON5 hTransform =
			new HTDPTransformNADCON5(SupportedGeodeticDatum.NAD83, dstVertDatum);
		// Reset to null so that the "txt" chosen for the IGS08 step above does not carry into this
		// NAD83 step.
		fileType = null;		
		hTransform.setDimension(dimension);
		hTransform.setEpochs(inEpoch, outEpoch);
		hTransform.setFileType(fileType);
		hTransform.setValue(INITVLB_Data.localINITVLBMap);
		hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,
			    srcCoorSysID, dstCoorSysID);
		for (int i = 0; i < dstLen; ++i) {
		    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			&& tmpSrcLLZ[i * dimension] < 0) {
			tmpSrcLLZ[i * dimension] += 360;
			lsZone[i].put("VertLocation","0");
		    }
		}
	    }
	}	

	// The empty then-branches in this chain mean only names containing the tag are handled. The
	// source tag is checked before the destination tag, so the destination test at the next block
	// compares against the source as it stands after setVerticalInfo has run here.
	if (!srcVertDatum.getName().contains("EGM")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("WGS84_G1674")) {

		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		// EGM to WGS84_G1674 needs only the geoid step, so the result is returned here.
		return;

	    } else {
		srcEGMDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.WGS84_G1674,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	if (!dstVertDatum.getName().contains("EGM")) {
	} else {

	    if (srcVertDatum.getName().equals("WGS84_G1674")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);

		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;

	    } else {
		dstEGMDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.WGS84_G1674,
				this.getVerticalUnit(false), this.isSounding(false),
				this.getGEOIDModel(false),this.vdRegion);
	    }
	}

	if (!srcVertDatum.getName().contains("XGEOID16B")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("IGS08")) {

		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;

	    } else {
		srcXGEO16bDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	if (!dstVertDatum.getName().contains("XGEOID16B")) {
	} else {
    	    if (srcVertDatum.getName().equals("IGS08")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);

		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);

		return;
	    } else {
    		dstXGEO16bDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(false), this.isSounding(false), 
				this.getGEOIDModel(false),this.vdRegion);
	    }
	}
	
	if (!srcVertDatum.getName().contains("XGEOID17B")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("IGS08")) {
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;

	    } else {
		srcXGEO17bDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	if (!dstVertDatum.getName().contains("XGEOID17B")) {
	} else {
    	    if (srcVertDatum.getName().equals("IGS08")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
    		dstXGEO17bDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(false), this.isSounding(false), 
				this.getGEOIDModel(false),this.vdRegion);
	    }
	}
	
	if (!srcVertDatum.getName().contains("XGEOID18B")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("IGS08")) {
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
		srcXGEO18bDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	if (!dstVertDatum.getName().contains("XGEOID18B")) {
	} else {
    	    if (srcVertDatum.getName().equals("IGS08")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
    		dstXGEO18bDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(false), this.isSounding(false), 
				this.getGEOIDModel(false),this.vdRegion);
	    }
	}
	
        if (!srcVertDatum.getName().contains("XGEOID19B")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("IGS08")) {
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
		srcXGEO19bDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	if (!dstVertDatum.getName().contains("XGEOID19B")) {
	} else {
	    if (srcVertDatum.getName().equals("IGS08")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
	    	dstXGEO19bDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(false), this.isSounding(false),
				this.getGEOIDModel(false),this.vdRegion);
	    }
	} 

	// perform the corresponding transformations according to src/dst
	// SVZ set.

	if ((srcVertPrincipal == dstVertPrincipal)
		&& (dstVertPrincipal == SupportedGeodeticDatum.NAD83)) {
	    
	    // Both principals are NAD83, so one HTDP step followed by any destination geoid steps
	    // completes the transformation.
	    HTDPTransformNADCON5 hTransform;
	    
	    if(useMainNAD83) {
		hTransform = 
			new HTDPTransformNADCON5(srcVertDatum, mainNAD83Datum );
	    } else {
    		hTransform = 
    			new HTDPTransformNADCON5(srcVertDatum, dstVertDatum );
	    }

	    hTransform.setDimension(dimension);
	    hTransform.setEpochs(inEpoch, outEpoch);
	    hTransform.setFileType(fileType);

	    // This path reads INITVLB from the properties resource, while most other HTDP steps use
	    // INITVLB_Data.localINITVLBMap.
	    hTransform.setValue(getINITVLB(openProp(propPath+"INITVLB.properties")));
	    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen, srcCoorSysID,
		    dstCoorSysID);
	    for (int i = 0; i < dstLen; ++i) {
		if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			&& tmpSrcLLZ[i * dimension] < 0) {
		    tmpSrcLLZ[i * dimension] += 360;
		    lsZone[i].put("VertLocation","0");
		}
	    }
	    
	    if (dstEGMDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstEGMDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    if (dstXGEO16bDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO16bDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    if (dstXGEO17bDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    if (dstXGEO18bDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO18bDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    if (dstXGEO19bDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO19bDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
	    
	    return;

	}

	if (!DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum)) {
	    if((srcVertPrincipal == SupportedGeodeticDatum.NAD83)
		    &&!isSEAKNAD83)	{

		HTDPTransformNADCON5 hTransform;
		// NAD27 and NAD83_1986 targets are not passed to HTDP, and NAD83 is used in their place.
		if(dstHorzDatum==SupportedGeodeticDatum.NAD27||dstHorzDatum==SupportedGeodeticDatum.NAD83_1986){
		    hTransform = 
			    new HTDPTransformNADCON5(srcVertDatum, SupportedGeodeticDatum.NAD83);

		}else {
		    hTransform = 
			    new HTDPTransformNADCON5(srcVertDatum, dstHorzDatum);
		}

		hTransform.setDimension(dimension);
		hTransform.setEpochs(inEpoch, outEpoch);
		hTransform.setFileType(fileType);

		hTransform.setValue(INITVLB_Data.localINITVLBMap);

		// In SEAK the HTDP call is skipped, so the points keep their source frame.
		if(!isSEAK) {
		    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen, srcCoorSysID,
			    dstCoorSysID);
		}

		for (int i = 0; i < dstLen; ++i) {
		    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			    && tmpSrcLLZ[i * dimension] < 0) {
			tmpSrcLLZ[i * dimension] += 360;
		    }
		}
	    } else if (srcVertDatum == SupportedVerticalDatum.IGLD85) {
		IGLD85 igld = null;
		// The grid object is closed in finally, so it is released even when the height lookup
		// throws.
		try {
			igld = new IGLD85();
			igld.setDimension(dimension);
			igld.getNAVD88Height(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen);
		} catch (TransgridException e) {
			throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][IGLD85] Unable to get NAVD88 height.", e);
		}finally{
			if(igld != null){
			    igld.close();
			    igld = null;
			}
		}
	    } else if (srcVertDatum == SupportedVerticalDatum.LWD_IGLD85) {
		LW_IGLD85 igld = null;
		try {
			igld = new LW_IGLD85();
			igld.setDimension(dimension);
			igld.getNAVD88Height(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen);
			// Only the first point's VertLocation is set here.
			lsZone[0].put("VertLocation","0");
		} catch (TransgridException e) {
			throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][LWD_IGLD85] Unable to get NAVD88 height.", e);
		}finally{
			if(igld != null) {
			    igld.close();
			    igld = null;
			}
		}
	    } else if (srcVertDatum == SupportedVerticalDatum.OHWM_IGLD85) {
		OHWM_IGLD85 igld = null;
		try {
			igld = new OHWM_IGLD85();
			igld.setDimension(dimension);
			igld.getNAVD88Height(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen);
			lsZone[0].put("VertLocation","0");
		} catch (TransgridException e) {
		    throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][OHWM_IGLD85] Unable to get NAVD88 height.", e);
		}finally{
			if(igld != null) {
			    igld.close();
			    igld = null;
			}
		}
	    } else {
		if (srcVertDatum == SupportedVerticalDatum.NGVD29) {
		    vertconTransform(tmpSrcLLZ, tmpBuffer, dstLLZ, srcVertDatum, dstVertDatum,
			    lsZone, dstLen, vertconFlag);
		    // vertconTransform writes into dstLLZ, so the result is copied back to keep tmpSrcLLZ
		    // as the working buffer.
		    System.arraycopy(dstLLZ, 0, tmpSrcLLZ, 0, llzLen);	    		
		}
	    		
		if(!isSEAKNAD83 || !DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum)){
		    int dirFlag=1;
		    //normalizing the longitude.
		    for (int i = 0; i < dstLen; ++i) {
			if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
				&& tmpSrcLLZ[i * dimension] < 0) {
			    tmpSrcLLZ[i * dimension] += 360;
			}
		    }
	    		
		    pickTidalTransform(srcVertDatum, tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, dirFlag);

		    for (int i = 0; i < dstLen; i++) {
			if (!Registry.isNODATA(tmpBuffer[i])) {
			    // For NGVD29, tmpBuffer already holds the full converted height and replaces z.
			    // Other tidal datums add an offset, for example 1.20 + 0.35 = 1.55.
			    if (srcVertDatum == SupportedVerticalDatum.NGVD29) {
				tmpSrcLLZ[i * dimension + 2] = tmpBuffer[i];
			    } else {
				tmpSrcLLZ[i * dimension + 2] = tmpSrcLLZ[i * dimension + 2] + tmpBuffer[i];
			    }
			} else {
			    // A no-data offset turns the height itself into no-data, so later steps and the
			    // "nodata" tag see it.
			    tmpSrcLLZ[i * dimension + 2] = Registry.evalNODATA(tmpBuffer[i]);
			}
		    }
		}
	    }
	}

	// Heights that became no-data in the source-side steps are tagged before the principal change.
	for (int i = 0; i < dstLen; i++) {
	    if (Registry.isNODATA(tmpSrcLLZ[i * dimension + 2])) {
		lsZone[i].put("nodata","y");
	    }
	}

	if (srcVertPrincipal != dstVertPrincipal) {
	    if (srcVertPrincipal == SupportedGeodeticDatum.NAD83) {

			HTDPTransformNADCON5 hTransform = new HTDPTransformNADCON5(srcVertDatum,
				SupportedGeodeticDatum.NAD83);
			hTransform.setDimension(dimension);
			hTransform.setEpochs(inEpoch, outEpoch);
			hTransform.setFileType(fileType);
			
			hTransform.setValue(INITVLB_Data.localINITVLBMap);
			// For SEAK NAD83 going to LMSL, the prepared transform is replaced by IGS08 to NAD83,
			// because the data was moved to IGS08 earlier in this call.
			if(isSEAKNAD83  && (dstVertPrincipal == SupportedVerticalDatum.LMSL)
				&& DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum)){

				fileType = null;
				hTransform	= new HTDPTransformNADCON5(SupportedGeodeticDatum.IGS08,
						SupportedGeodeticDatum.NAD83);
				
				hTransform.setDimension(dimension);
				hTransform.setEpochs(inEpoch, outEpoch);
				hTransform.setFileType(fileType);
				hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,srcCoorSysID, dstCoorSysID);
			}
			
			for (int i = 0; i < dstLen; ++i) {
			    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
				&& tmpSrcLLZ[i * dimension] < 0) {
				tmpSrcLLZ[i * dimension] += 360;
			    }
			}

			// Only the first non-null destination geoid in this else-if chain is applied, unlike
			// the both-NAD83 path, which applies every non-null one. XGEOID17B is passed over here
			// when isSEAKNAD83 is set.
			if (dstXGEO16bDatum != null) {
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO16bDatum.getName(),
				    tidalFlags, lsZone, dstLen, true);

			} else if(dstXGEO17bDatum != null && !isSEAKNAD83 ){
				
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
				    tidalFlags, lsZone, dstLen, true);

			}else if(dstXGEO18bDatum != null){

			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO18bDatum.getName(),
				    tidalFlags, lsZone, dstLen, true);

			}
			else if(dstXGEO19bDatum != null){
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO19bDatum.getName(),
				    tidalFlags, lsZone, dstLen, true);
			}
			else {
			    // This overwrites the dstGeoidModel field, so the forced model stays in place
			    // after this call.
			    if (isSEAKNAD83 && DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum)){
				this.dstGeoidModel = "geoid12b";
			    }
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstGeoidModel,
				    tidalFlags, lsZone, dstLen, true);
			}
			
			if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
			    try {
					tidalTransform("tss.gtx", tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, false);

					for (int i = 0; i < dstLen; i++) {
					    if (!Registry.isNODATA(tmpBuffer[i])) {
						// The TSS offset is added going to LMSL and subtracted coming from it, for
						// example 10.00 + 0.25 = 10.25 and 10.25 - 0.25 = 10.00.
						tmpSrcLLZ[i * dimension + 2] = tmpSrcLLZ[i * dimension + 2]
							+ tmpBuffer[i];
					    } else {
							tmpSrcLLZ[i * dimension + 2] = Registry
								.evalNODATA(tmpBuffer[i]);
					    }
					}
			    } catch(TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5]1 TSS transform failed.", e);
			    }
			}
	    }
	    if (srcVertPrincipal == SupportedVerticalDatum.NAVD88) {
		    if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
			// SEAK path from NAVD88 to LMSL: the source geoid is removed, the data goes NAD83 to
			// IGS08, XGEOID17B is applied, and then TSS is applied below.
			if(isSEAKNAD83) {
			    geoidTransform(tmpSrcLLZ, tmpBuffer, srcGeoidModel,
				    tidalFlags, lsZone, dstLen, false);
			    
			    // transform from NAD83 to IGS08.
			    HTDPTransformNADCON5 hTransform = 
				new HTDPTransformNADCON5(SupportedGeodeticDatum.NAD83, 
							 SupportedGeodeticDatum.IGS08);
			    hTransform.setDimension(dimension);
			    hTransform.setEpochs(inEpoch, outEpoch);
			    fileType = "txt";
			    hTransform.setFileType(fileType);
			    hTransform.setValue(getINITVLB(openProp(propPath+"INITVLB.properties")));
			    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,srcCoorSysID, dstCoorSysID);
			    for (int i = 0; i < dstLen; ++i) {
				if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
					&& tmpSrcLLZ[i * dimension] < 0) {
				    tmpSrcLLZ[i * dimension] += 360;
				    lsZone[i].put("VertLocation","0");
				}
			    }
			    dstXGEO17bDatum = SupportedVerticalDatum.XGEOID17B;
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
					       tidalFlags, lsZone, dstLen, true);
			}
			
			try {
				tidalTransform("tss.gtx", tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, false);
				for (int i = 0; i < dstLen; i++) {
					if (!Registry.isNODATA(tmpBuffer[i])) {
						tmpSrcLLZ[i * dimension + 2] = tmpSrcLLZ[i * dimension + 2]
					     				+ tmpBuffer[i];
					} else {
						tmpSrcLLZ[i * dimension + 2] = Registry
					      		.evalNODATA(tmpBuffer[i]);
					}
				}
			} catch(TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5]2 TSS transform failed.", e);
			}
			
		    } else {
			// Ellipsoidal destinations go through NAD83 here, except for NAD27 or NAD83_1986
			// sources.
			if (DatumIdentifierNADCON5.isEllipsoidalDatum(dstHorzDatum, vdRegion) 
			    && (srcHorzDatum != SupportedGeodeticDatum.NAD27)
			    && (srcHorzDatum != SupportedGeodeticDatum.NAD83_1986)) {
			    
			    HTDPTransformNADCON5 hTransform = 
				new HTDPTransformNADCON5(srcVertDatum, SupportedGeodeticDatum.NAD83);

			    hTransform.setDimension(dimension);
			    hTransform.setEpochs(inEpoch, outEpoch);
			    hTransform.setFileType(fileType);
			    hTransform.setValue(INITVLB_Data.localINITVLBMap);
			    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,srcCoorSysID, dstCoorSysID);
			    for (int i = 0; i < dstLen; ++i) {
				if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
					&& tmpSrcLLZ[i * dimension] < 0) {
				    tmpSrcLLZ[i * dimension] += 360;
				}
			    }
			}
		    }
    
		    // NAVD88 to NAD83: the longitude wrap runs again, and then the source geoid is removed
		    // with the source-side flag false.
		    if (dstVertPrincipal==SupportedGeodeticDatum.NAD83) {
			for (int i = 0; i < dstLen; ++i) {
			    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
				&& tmpSrcLLZ[i * dimension] < 0) {

				tmpSrcLLZ[i * dimension] += 360;

        			lsZone[i].put("VertLocation","0");

			    }
			}
			
			geoidTransform(tmpSrcLLZ, tmpBuffer, srcGeoidModel,
				tidalFlags, lsZone, dstLen, false);
		    }
	    }
	     
	    if (srcVertPrincipal == SupportedVerticalDatum.LMSL) {
		    try {
				tidalTransform("tss.gtx", tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, false);
				
				for (int i = 0; i < dstLen; i++) {
				    if (!Registry.isNODATA(tmpBuffer[i])) {
				    	tmpSrcLLZ[i * dimension + 2] = tmpSrcLLZ[i * dimension + 2]
					    	- tmpBuffer[i];
				    } else {
				    	tmpSrcLLZ[i * dimension + 2] = Registry.evalNODATA(tmpBuffer[i]);
				    }
				}
		    } catch(TransgridException e) {
    			throw new VDatumTransformException("[VDatumTransformConsoleNADCON5]3 TSS transform failed.", e);
		    }
		    // SEAK from LMSL to NAVD88: dstGeoidModel is applied, then XGEOID17B with the
		    // source-side flag.
		    if(isSEAK && dstVertPrincipal == SupportedVerticalDatum.NAVD88) {
			
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstGeoidModel,
				    tidalFlags, lsZone, dstLen, true);
			    
				dstXGEO17bDatum = SupportedVerticalDatum.XGEOID17B;
			    if (dstXGEO17bDatum != null) {
					geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
						tidalFlags, lsZone, dstLen, false);
				}			
    		    }
			
		    if (dstVertPrincipal == SupportedGeodeticDatum.NAD83) {
				geoidTransform(tmpSrcLLZ, tmpBuffer, 
					dstGeoidModel, tidalFlags, lsZone, dstLen, false);
		    }
	    }
	} else {
	    // in case the grid file is different between src and dst.
	    if ((srcVertPrincipal == dstVertPrincipal)
		&& ((srcGeoidModel!=null)&&(!srcGeoidModel.equalsIgnoreCase(dstGeoidModel)))
		||(((dstGeoidModel!=null)&&(!dstGeoidModel.equalsIgnoreCase(srcGeoidModel))))){
			
			//normalizing the longitude.
			for (int i = 0; i < dstLen; ++i) {
			    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
				    && tmpSrcLLZ[i * dimension] < 0) {
				tmpSrcLLZ[i * dimension] += 360;
			    }
			}
	
			// Reached when the principals match and the geoid models differ, and also whenever
			// dstGeoidModel is non-null and differs from srcGeoidModel, because && binds before
			// ||. equalsIgnoreCase(null) is false, so a null model on the other side counts as
			// different.
			geoidTransform(tmpSrcLLZ, tmpBuffer, srcGeoidModel,
				tidalFlags, lsZone, dstLen, false);
			
			geoidTransform(tmpSrcLLZ, tmpBuffer, dstGeoidModel,
				tidalFlags, lsZone, dstLen, true);
	    }
	}
	// From here on the destination-side steps write into dstLLZ. IGLD and tidal results go there
	// directly, while the HTDP branch works in tmpSrcLLZ and copies again.
	System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);

	for (int i = 0; i < dstLen; i++) {
	    if (Registry.isNODATA(tmpSrcLLZ[i * dimension + 2])) {
			lsZone[i].put("nodata","y");
	    }
	}	
	// Runs only when the requested destination datum differs from its principal.
	if (dstVertDatum != dstVertPrincipal) {

	    if ((dstVertPrincipal == SupportedGeodeticDatum.NAD83) && 
		!isSEAKNAD83) {
		HTDPTransformNADCON5 hTransform=null;
		if(srcHorzDatum == SupportedGeodeticDatum.NAD27||srcHorzDatum == SupportedGeodeticDatum.NAD83_1986){
		    hTransform = 
			new HTDPTransformNADCON5(SupportedGeodeticDatum.NAD83, dstVertDatum);			
		}else {
		    hTransform = 
			new HTDPTransformNADCON5(srcHorzDatum, dstVertDatum);
		}		
		hTransform.setDimension(dimension);
		
		hTransform.setEpochs(inEpoch, outEpoch);
		
		// In SEAK the HTDP step is skipped, and only the longitude wrap and the geoid steps below
		// run.
		if(isSEAK)
		    fileType = null;
		
		hTransform.setFileType(fileType);
		
		hTransform.setValue(INITVLB_Data.localINITVLBMap);
		if(!isSEAK) {
		    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,srcCoorSysID, dstCoorSysID);  			
		}
		
		for (int i = 0; i < dstLen; ++i) {
		    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			    && tmpSrcLLZ[i * dimension] < 0) {
			tmpSrcLLZ[i * dimension] += 360;
			lsZone[i].put("VertLocation","0");
		    }
		}

		if (dstEGMDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstEGMDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);
		}
		if (dstXGEO16bDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO16bDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);
		}
		if (dstXGEO17bDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);

		}
		if (dstXGEO18bDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO18bDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);
		}
		if (dstXGEO19bDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO19bDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);
		}		
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);

	    } else if(dstVertDatum == SupportedVerticalDatum.IGLD85){            	
	    	IGLD85 igld = null;
	    	try {
				igld = new IGLD85();
				igld.setDimension(dimension);
				igld.getIGLD85Height(tmpSrcLLZ, dstLLZ, lsZone, dstLen);		
	    	} catch (TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][IGLD85] Unable to get IGLD85 height.", e);
	    	}finally{
	    		if(igld != null){
	    			igld.close();
	    		}
	    	}					    
	    } else if(dstVertDatum == SupportedVerticalDatum.LWD_IGLD85){            	
	    	LW_IGLD85 igld = null;
		    try{
				igld = new LW_IGLD85();
				igld.setDimension(dimension);
				igld.getIGLD85Height(tmpSrcLLZ, dstLLZ, lsZone, dstLen);
				lsZone[0].put("VertLocation","0");	
		    } catch (TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][LWD_IGLD85] Unable to get LWD_IGLD85 height.", e);		    		    
		    }finally{
		    	if(igld != null) {
					igld.close();
		    	}
		    }					    
	    } else if(dstVertDatum == SupportedVerticalDatum.OHWM_IGLD85){            	
	    	OHWM_IGLD85 igld = null;
		    try{		    		
				igld = new OHWM_IGLD85();
				igld.setDimension(dimension);
				igld.getIGLD85Height(tmpSrcLLZ, dstLLZ, lsZone, dstLen);		
				lsZone[0].put("VertLocation","0");
		    } catch (TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][OHWM_IGLD85] Unable to get OHWM_IGLD85 height.", e);
		    }finally{
		    	if(igld != null) {
				    igld.close();
		    	}
		    }
			
	    } else {
		boolean bFlag = false;

		if(dstVertDatum == SupportedVerticalDatum.NGVD29) {
		    vertconTransform(tmpSrcLLZ, tmpBuffer, dstLLZ, srcVertDatum,
			    		dstVertDatum, lsZone, dstLen, vertconFlag);

		    // For geographic or unset output, or a tidal source, dstLLZ keeps what
		    // vertconTransform wrote. Otherwise it is reloaded from tmpSrcLLZ before z is set
		    // below.
		    if (dstCoorSysID==null||dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())
			|| DatumIdentifierNADCON5.isTidalDatum(srcVertDatum)) {
			;
		    } else {
				System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		    }
		    bFlag = true;
		    
		} else {
    		// A false result leaves dstLLZ heights as copied, because the offset loop below is
    		// skipped.
    		bFlag = pickTidalTransform(dstVertDatum, tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, 3);
		}
		
		if(bFlag) {
		    for (int i = 0; i < dstLen; i++) {
			if (!Registry.isNODATA(tmpBuffer[i])) {
			    if (dstVertDatum == SupportedVerticalDatum.NGVD29) {
					dstLLZ[i * dimension + 2] = tmpBuffer[i];
			    } else {
					// Going from the principal to a tidal datum, the offset is subtracted, the
					// reverse of the source side.
					dstLLZ[i * dimension + 2] = dstLLZ[i * dimension + 2]
						- tmpBuffer[i];
			    }
			} else {
			    dstLLZ[i * dimension + 2] = Registry.evalNODATA(tmpBuffer[i]);
			}
		    }
		}

	    }
	}
		
	for (int i = 0; i < dstLen; i++) {
	    if (Registry.isNODATA(dstLLZ[i * dimension + 2])) {
		lsZone[i].put("nodata","y");
	    }
	}

	// report the nested tidal transformation results.
	if(tidalFlags[dstLen*2]==1){
	    for(int i=0;i<dstLen;i++){
		if(tidalFlags[i] != -2){
		    lsZone[i].put("VertArea", getTidalAreaName(tidalFlags[dstLen+i]));
		    lsZone[i].put("VertLocation", String.valueOf(tidalFlags[i]));
		}else{
		    lsZone[i].put("HorzLocation", String.valueOf(tidalFlags[i]));
		}
	    }
	}
    }
}
