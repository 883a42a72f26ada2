package gov.priretec.vdatum;

import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridINF;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class VDatumTransformConsoleNADCON5 {
    
    private int dimension;              
    private Datum srcHorzDatum;
    private Datum dstHorzDatum;
    private String srcCoorSysID;        // coordinate system id, e.g. state plane or UTM
    private String dstCoorSysID;
    private String srcZone;             // state plane zone or utm zone
    private String dstZone;
    
    private Unit srcHorzUnit;
    private Unit dstHorzUnit;
    
    private Datum srcVertDatum;             
    private Datum dstVertDatum;
    
    private Unit srcVertUnit;
    private Unit dstVertUnit;               

    
    private boolean isSrcSounding;             // height of sounding or depth
    private boolean isDstSounding;

 

    private Datum srcVertPrincipal;        
    private Datum dstVertPrincipal;              
    private String dstGeoidModel;
    private String srcGeoidModel;   
  
    private TransgridINF tidalgrids;
    private String zoneList;                // zone returned for the destination side
    
    private double inEpoch = 0.0;
    private double outEpoch = 0.0;
    private String fileType;
    private int vdRegion = 0;
       
    /**
     * Picks the tidal grid file matching the source vertical datum. Returns true only when
     * mhwwarning is 3 and a grid was used. Other datums run no transform, leave dstCrd as it is
     * and return false.
     */
    private boolean pickTidalTransform(Datum srcVertDatum, double srcCrd[], 
            double[] dstCrd, int errstate[], int legflag, int mhwwarning ) 
            throws VDatumTransformException { 
        
        boolean err = false;
        try {
            if ( srcVertDatum == SupportedVerticalDatum.LWD ) {
                tidalTransform("lwd.gtx",srcCrd,dstCrd, errstate,legflag, true);
                if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if ( srcVertDatum == SupportedVerticalDatum.MLLW ) {
                tidalTransform("mllw.gtx",srcCrd,dstCrd, errstate,legflag, true);
                if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.MLW ) {
               tidalTransform("mlw.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.MTL ) {
               tidalTransform("mtl.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.DTL ) {
               tidalTransform("dtl.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.MHW ) {
               tidalTransform("mhw.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.MHHW ) {
               tidalTransform("mhhw.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }           
            }
        } catch ( TransgridException t3dexp) {
             throw new VDatumTransformException("[VDatumTransformConsoleNADCON5] LMSL to " + srcVertDatum.getName() + " transform failed. e = "+ t3dexp.toString(),t3dexp);
        }
       
        return  err;    
    }
    
    /**
     * Source and dimension are set before every call, and the grid is reset afterwards so the next
     * grid selection starts from a clean state.
     */
    private void tidalTransform(String tidgrid, double srcCrd[], double[] dstCrd, int errstate[], int legflag, boolean forward) throws TransgridException {
        tidalgrids.setTidalSource(tidgrid);    
        tidalgrids.setDimension(dimension);
        tidalgrids.transform(0,srcCrd,dstCrd,errstate,legflag);
        tidalgrids.tidalReset();
    }

    public void setTidalArea(String data_source){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        
        SimpleGeoStringNADCON5 geoString = new SimpleGeoStringNADCON5();
        
         // 2D output holds only horizontal settings, while more than two dimensions adds the
         // vertical ones. Any other dimension yields an empty string.
         if(dimension ==2){
            geoString = new SimpleGeoStringNADCON5(true, srcHorzDatum, srcCoorSysID, srcHorzUnit, srcZone);
            builder.append(geoString.toString());
            builder.append(" ");
            geoString = new SimpleGeoStringNADCON5(false, dstHorzDatum, dstCoorSysID, dstHorzUnit, dstZone);
            builder.append(geoString.toString());
         }
         else if(dimension >2){
            geoString = new SimpleGeoStringNADCON5(true, srcHorzDatum, srcCoorSysID, srcHorzUnit, srcZone,srcVertDatum, srcVertUnit,  isSrcSounding, srcGeoidModel);
            builder.append(geoString.toString());
            builder.append(" ");
            geoString = new SimpleGeoStringNADCON5(false, dstHorzDatum, dstCoorSysID, dstHorzUnit, dstZone,dstVertDatum, dstVertUnit, isDstSounding, dstGeoidModel);
            builder.append(geoString.toString());
         }
        return builder.toString();
    }
    
   
    
    public Datum getHorizontalDatum(boolean isSource){
        if (isSource){
            return this.srcHorzDatum;
        }else{
            return this.dstHorzDatum;
        }
    }
    public String getCoordinateSystem(boolean isSource){
        if (isSource){
            return this.srcCoorSysID;
        }else{
            return this.dstCoorSysID;
        }
    }
    
    public Unit getHorizontalUnit(boolean isSource){
        if (isSource){
            return this.srcHorzUnit;
        }else{
            return this.dstHorzUnit;
        }
    }
    
    public String getZone(boolean isSource){
        if (isSource){
            return this.srcZone;
        }else{
            return this.zoneList;
        }
    }
    
    public Datum getVerticalDatum(boolean isSource){
        if (isSource){
            return this.srcVertDatum;
        }else{
            return this.dstVertDatum;
        }
    }
    public Unit getVerticalUnit(boolean isSource){
        if (isSource){
            return this.srcVertUnit;
        }else{
            return this.dstVertUnit;
        }
    }
    public boolean isSounding(boolean isSource){
        if (isSource){
            return this.isSrcSounding;
        }else{
            return this.isDstSounding;
        }
    }
    /**
     * Gives "sounding" or "height" for the chosen side.
     */
    public String getHeightSounding(boolean isSource){
        if (isSource){
            if (this.isSrcSounding)
                return "sounding";
            else
                return "height";
        }else{
            if (this.isDstSounding)
                return "sounding";
            else
                return "height";
        }
    }

    public String getGEOIDModel(boolean isSource){
        if (isSource){
            return this.srcGeoidModel;
        }else{
            return this.dstGeoidModel;
        }
    }

    public String getInEpoch(boolean isSource){
        if (isSource){
            return Double.toString(this.inEpoch);
        }else{
            return Double.toString(this.inEpoch);
        }
    }
    
    public String getOutEpoch(boolean isSource){
        if (isSource){
            return Double.toString(this.outEpoch);
        }else{
            return Double.toString(this.outEpoch);
        }
    }
    
    
    public int setGeoreferencingInfo(boolean isSource,  
            String datumRegionStr) {
        int iregion = datumRegionStr.lastIndexOf(':');
        // The region number is the text after the last ':', e.g. "...:5" gives 5. With no colon
        // the whole string is parsed, and any text that isn't an integer throws
        // NumberFormatException.
        this.vdRegion =  Integer.valueOf(datumRegionStr.substring(iregion + 1 ).trim());
        SimpleGeoStringNADCON5 simpleGeoStr = new SimpleGeoStringNADCON5(isSource, datumRegionStr);
       
        // This local hides the field, so this method never updates this.dimension.
        int dimension=simpleGeoStr.getDimension();
        if (dimension >= 2){
             // The destination copies the horizontal settings already held for the source, so the
             // source side must be set first.
             if (!isSource && simpleGeoStr.isDstHorzFromSrc()) {
                   this.setHorizontalInfo(isSource, getHorizontalDatum(true), getCoordinateSystem(true), 
                            getHorizontalUnit(true),getZone(true));
             } else {
                 this.setHorizontalInfo(isSource, simpleGeoStr.getHorizontalDatum(), 
                    simpleGeoStr.getCoordinateSystem(), simpleGeoStr.getHorizontalUnit(),simpleGeoStr.getZone());
             }
        }
            
        if(dimension==3){ 
            // As with horizontal, a destination that takes its vertical settings from the source
            // needs the source set beforehand.
            if (!isSource &&simpleGeoStr.isDstVertFromSrc()) {
                this.setVerticalInfo(isSource, getVerticalDatum(true),
                    getVerticalUnit(true),  isSounding(true), getGEOIDModel(true),vdRegion);
            } else {
                this.setVerticalInfo(isSource, simpleGeoStr.getVerticalDatum(),
                    simpleGeoStr.getVerticalUnit(), simpleGeoStr.isSounding(), simpleGeoStr.getGEOIDModel(),vdRegion);
                    
            } 
            // A default geoid model is filled in only when the two vertical principals differ and
            // one of them is NAD83. A model that is already set is kept.
            if (dstVertPrincipal != srcVertPrincipal ) {
                    if (srcVertPrincipal == SupportedGeodeticDatum.NAD83 || dstVertPrincipal == SupportedGeodeticDatum.NAD83){    
                        // fall back to the default geoid model when none is set
                        if(dstGeoidModel == null || dstGeoidModel.length() <= 0)
                            dstGeoidModel = Registry.getGeoidModel(null);
                    }    
                    
            }
   
            inEpoch = simpleGeoStr.getInEpoch();
            outEpoch = simpleGeoStr.getOutEpoch();
            fileType =simpleGeoStr.getFileType();
            // A file type is kept only for HTDP requests. When both epochs are positive and no
            // type remains, "txt" is used.
            if( !simpleGeoStr.isIsHTDP() )
                fileType = null;
            if( inEpoch > 0.0 && outEpoch > 0.0 &&
                (fileType==null || fileType.isEmpty()) )
                fileType = "txt";
            
        }       
       return dimension;
    }
    


    
    private boolean isNonTransform() {

        String taskGeoStr = "";
        String taskDstStr = "";
       
        // For 2D both vertical datums are cleared on the instance itself, not just for this
        // comparison, so later output omits them.
        if (dimension ==2) {
            this.srcVertDatum = null;
            this.dstVertDatum = null;
        }
        if (dimension >=2) {
            taskGeoStr = new SimpleGeoStringNADCON5(srcHorzDatum,srcCoorSysID,srcHorzUnit, srcZone, 
                srcVertDatum, srcVertUnit, isSrcSounding,srcGeoidModel).toString();
            taskDstStr = new SimpleGeoStringNADCON5(dstHorzDatum, dstCoorSysID,dstHorzUnit, dstZone,
                dstVertDatum, dstVertUnit, isDstSounding,dstGeoidModel).toString();
        }
       
        // Source and destination count as the same when their descriptions match ignoring case.
        // Below two dimensions both strings stay as initialised, so the method reports no
        // transform.
        return taskGeoStr.equalsIgnoreCase(taskDstStr);
        
    }
    
    public String getGeoreferencingInfo(boolean isSource) {
        // For 2D the requested side's vertical datum is cleared permanently before the description
        // is built.
        if (dimension ==2) {
            if (isSource)
                this.srcVertDatum = null;
            else
                this.dstVertDatum = null;
        }
        if (dimension >= 2) {
            if (isSource) {
                return new SimpleGeoStringNADCON5(true, srcHorzDatum,srcCoorSysID,srcHorzUnit, srcZone, 
                    srcVertDatum, srcVertUnit, isSrcSounding,srcGeoidModel).toString();
            } else {
                System.out.println("VConsole: dstHorzDatum--"+dstHorzDatum + " dstCoorSysID--"+dstCoorSysID);
                return new SimpleGeoStringNADCON5(false, dstHorzDatum,dstCoorSysID,dstHorzUnit, dstZone,
                    dstVertDatum, dstVertUnit, isDstSounding,dstGeoidModel).toString();
            }
        } else {
            // Returns null when fewer than two dimensions are set.
            return null;
        }
     
    }
    
    @Override
    public VDatumTransformConsoleNADCON5 clone() {
       // The copy is built from the toString() text rather than by copying fields.
       VDatumTransformConsoleNADCON5 newxform = new VDatumTransformConsoleNADCON5(toString());
        
       return newxform;
    }
 
    
    //get current horizontal state: NAD27, NAD83_1986 or NAD83
    private int getHorzState(Datum dt){
        
        // Throws ClassCastException if the datum isn't a SupportedGeodeticDatum. Any datum other
        // than NAD27 or NAD83_1986, null included, maps to 2.
        SupportedGeodeticDatum hDatum = (SupportedGeodeticDatum )dt;
        int snad =2;
        if( hDatum == SupportedGeodeticDatum.NAD27)
            snad = 0;
        else if(hDatum == SupportedGeodeticDatum.NAD83_1986)
            snad = 1;
        return snad;               
    }

    //retrieve current horizontal datum by horizontal state
    private SupportedGeodeticDatum getCurrentHorzDatum(int tmpHorzState) {
           
        // Inverse of getHorzState: 0 is NAD27, 1 is NAD83_1986, and any other value is NAD83.
        switch( tmpHorzState ) {
                case 0:
                   return SupportedGeodeticDatum.NAD27;
                                       
                case 1:
                   return SupportedGeodeticDatum.NAD83_1986;
               
                default:
                    return SupportedGeodeticDatum.NAD83;
                
            }
    }
    
    public static Map getINITVLB(Properties prop) {
        
        Map script = new HashMap();      
        
        // stringPropertyNames also includes keys from defaults and skips keys or values that
        // aren't strings.
        Set<String> namelist = prop.stringPropertyNames();
              
        for(String name : namelist){
            String  l = prop.getProperty(name);
            script.put(name,l);
        }        
        return script;
    }
    
    private static Properties openProp(String propPath){
        Properties properties = new Properties();
        InputStream stream = null;
        try {
            // The path is resolved relative to this class's package unless it starts with '/'.
            stream =VDatumTransformConsoleNADCON5.class.getResourceAsStream(propPath);
            properties.load(stream);
        }
        catch (IOException ioexception) {
            // On a read failure the error is printed and whatever was loaded so far is returned.
            System.err.println("VDatumTransformConsoleNADCON5: Open NAD property file in openProp: " + propPath + " failed: " + ioexception.getMessage());
        }
        finally{ 
            if(stream != null){
                try{
                    stream.close();
                }catch(Exception e){
                     System.err.println("VDatumTransformConsoleNADCON5: Failed to close: properties Error: " + e.getMessage());                
                }
            }
            
        } 
        return properties;
     }

}
