/*
 * Converts horizontal coordinates among NAD27, NAD83_1986 and NAD83 using two pairs of latitude
 * and longitude shift grids, all loaded once in the constructor. The outer transform ranks the two
 * datums and then runs one or two grid steps through the inner NADCON helper. That helper applies
 * a grid pair forward by adding interpolated shifts, or backward by iterating until the forward
 * shift reproduces the input. Before each step the outer code selects a grid pair with setGrids
 * and pushes the point dimension down, so setDimension must be called on the outer object first;
 * close releases all four grids.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridINF;

import java.io.Serializable;

public class NADCONTransform implements Serializable{
    private Datum srcHorzDatum;
    private Datum dstHorzDatum;
    /**
     * Number of values per point in the flat coordinate arrays, longitude first and latitude
     * second. It stays 0 until setDimension is called, and the inner helper rejects anything below
     * 2, so a transform before setDimension throws IllegalArgumentException.
     */
    private int dimension;
    private static final long serialVersionUID = 1174651274443324593L;
    
    
    
    /**
     * Grid directory is the registry grid path plus a core subfolder, with the platform file
     * separator after each part so the file prefixes below can be appended directly.
     */
    private static final String NADCONGRID = Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "core" + System.getProperty("file.separator");
    /**
     * This pair is installed by setGrids(false) and serves the NAD27 to NAD83_1986 step and its
     * inverse.
     */
    private static final String LATSHIFT_to86 = NADCONGRID + "ncla";
    private static final String LONSHIFT_to86 = NADCONGRID + "nclo";

    /**
     * This pair is installed by setGrids(true) and serves the NAD83_1986 to NAD83 step and its
     * inverse.
     */
    private static final String LATSHIFT_toHARN = NADCONGRID + "hpgnla";
    private static final String LONSHIFT_toHARN = NADCONGRID + "hpgnlo";

    /**
     * One helper is shared by every call; its active grid pair is mutable state that transform
     * switches between steps.
     */
    private NADCON nadcontransform;
    
    public NADCONTransform(Datum srcHorzDatum, Datum dstHorzDatum) throws TransgridException{
        
        this.srcHorzDatum = srcHorzDatum;
        this.dstHorzDatum = dstHorzDatum;
        
        if((this.srcHorzDatum != SupportedGeodeticDatum.NAD83) &&
                (this.srcHorzDatum != SupportedGeodeticDatum.NAD27) &&
                    (this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986) &&
                        (this.dstHorzDatum != SupportedGeodeticDatum.NAD83) && 
                            (this.dstHorzDatum != SupportedGeodeticDatum.NAD27) && 
                                (this.dstHorzDatum != SupportedGeodeticDatum.NAD83_1986)){
            String msg = "Invalid source [" + srcHorzDatum.getName() + "] or target [" + dstHorzDatum.getName() + "] datum.";
            msg += "NADCON is for converting between NAD83, NAD83_1986 and NAD27 only.";
            throw new IllegalArgumentException(msg);
        }  
        
        // All four grids are opened here, before any transform, and loading errors raised by
        // TransgridINF propagate as TransgridException from this constructor.
        nadcontransform = new NADCON(LATSHIFT_to86, LONSHIFT_to86, LATSHIFT_toHARN, LONSHIFT_toHARN);

    }
    
    /**
     * Ranks datums as NAD27 < NAD83_1986 < NAD83 so transform can pick a direction by comparing
     * ranks; any other datum, including null, falls through to rank 2.
     */
    private int codeOf(Datum datum){
        /**
         * NAD27 code is 0
         * NAD83_1986 code is 1
         * NAD83 code is 2
         */
        if(datum == SupportedGeodeticDatum.NAD27)
            return 0;
        else if(datum == SupportedGeodeticDatum.NAD83_1986)
            return 1;
        return 2;
    }

    /**
     * The forward direction applies shifts, and the reverse direction solves for the point whose
     * shifts land on the input. Example NAD27 to NAD83: ranks 0 < 2, so the NAD27 step writes
     * NAD83_1986 values into dst, then the HARN step reads a copy of dst and overwrites dst with
     * NAD83 values. NAD83 to NAD27 runs the same two grid pairs in reverse order with
     * inverseTransform; results land in dst.
     */
    public void transform(double[] src, double[] dst, PointDescription[] descr, int numPoints) throws TransgridException {

        // A lower rank going to a higher rank is the forward direction; equal ranks fall into the
        // else branch.
        if(codeOf(this.srcHorzDatum) < codeOf(this.dstHorzDatum)){
            if(this.srcHorzDatum == SupportedGeodeticDatum.NAD27){
                this.nadcontransform.setGrids(false);
                this.nadcontransform.setDimension(this.dimension);
                this.nadcontransform.transform(src, dst, descr, numPoints);
            }
            if(this.dstHorzDatum == SupportedGeodeticDatum.NAD83){
                // The first step's output in dst, or src when that step is skipped, becomes the input
                // of the second step, so it is copied out before dst is overwritten.
                double[] nad83_1986_dst = new double[dst.length];
                System.arraycopy((this.srcHorzDatum == SupportedGeodeticDatum.NAD27) ? dst : src, 0, nad83_1986_dst, 0, dst.length);
                this.nadcontransform.setGrids(true);
                this.nadcontransform.setDimension(this.dimension);
                this.nadcontransform.transform(nad83_1986_dst, dst, descr, numPoints); 
            }
        }else{
            // Reverse direction: the HARN step is undone first, leaving NAD83_1986 values in dst.
            if(this.srcHorzDatum == SupportedGeodeticDatum.NAD83){
                this.nadcontransform.setGrids(true);
                this.nadcontransform.setDimension(this.dimension);
                this.nadcontransform.inverseTransform(src, dst, descr, numPoints);
            }
            if(this.dstHorzDatum == SupportedGeodeticDatum.NAD27){
                // As in the forward branch, the intermediate values go to a separate array because
                // the next step overwrites dst; when the HARN step was skipped the source is src
                // itself.
                double[] nad83_1986_src = new double[src.length];
                System.arraycopy((this.srcHorzDatum == SupportedGeodeticDatum.NAD83) ? dst : src, 0, nad83_1986_src, 0, dst.length);
                this.nadcontransform.setGrids(false);
                this.nadcontransform.setDimension(this.dimension);
                this.nadcontransform.inverseTransform(nad83_1986_src, dst, descr, numPoints);
            }            
        }
         
    }

    /**
     * Only stored here; the value reaches the helper at the next transform call, before each grid
     * step.
     */
    public void setDimension(int dim) {
        this.dimension = dim;
    }

    /**
     * Releases all four grids; afterwards setGrids can install only nulls, so no transform may
     * follow.
     */
    public void close(){
        if(nadcontransform != null)
            nadcontransform.reset();
    }


    /**
     * Grid-shift engine that holds both grid pairs plus the active pair chosen by setGrids. As a
     * non-static inner class it reads the outer dimension field in its NODATA checks, which
     * matches dim because the outer transform sets dim from that field before every call.
     */
    class NADCON implements Serializable{


        private int dim;
        private static final long serialVersionUID = 3294686628947175681L;



        /**
         * Active pair read by transform and inverseTransform; when the four-grid constructor is
         * used, it stays null until setGrids runs.
         */
        private TransgridINF latTransgrid = null;
        private TransgridINF lonTransgrid = null;
        /**
         * Iteration limit and convergence tolerance in degrees for inverseTransform, applied
         * separately to the latitude and longitude residuals.
         */
        private static final int MAX_ITER = 20;
        private static final double TOL = 1.0E-9;
        
        private TransgridINF latTransgrid286 = null;
        private TransgridINF lonTransgrid286 = null;
        private TransgridINF latTransgrid2HARN = null;
        private TransgridINF lonTransgrid2HARN = null;
        
        public NADCON(String latShiftGrid_86to, String lonShiftGrid_86to, String latShiftGrid_toHARN, String lonShiftGrid_toHARN) throws TransgridException{
            
            this.latTransgrid286 = new TransgridINF(latShiftGrid_86to);
            this.lonTransgrid286 = new TransgridINF(lonShiftGrid_86to);
            
            this.latTransgrid2HARN = new TransgridINF(latShiftGrid_toHARN);
            this.lonTransgrid2HARN = new TransgridINF(lonShiftGrid_toHARN);
            
        }
        
        public void setGrids(boolean isToHARN){
            if(isToHARN){
                this.latTransgrid = this.latTransgrid2HARN;
                this.lonTransgrid = this.lonTransgrid2HARN;
            }else{
                this.latTransgrid = this.latTransgrid286;
                this.lonTransgrid = this.lonTransgrid286;
            }
        }
        
        /**
         * Builds a helper with a single active pair and no alternates; calling setGrids on such an
         * instance would replace the pair with nulls.
         */
        public NADCON(String latShiftGrid, String lonShiftGrid) throws TransgridException{
            latTransgrid = new TransgridINF(latShiftGrid);
            lonTransgrid = new TransgridINF(lonShiftGrid);
        }


        /***
         * Transform coordinates using NADCON.
         *
         * @param srcValues -- source values in decimal degrees
         * @param numPoints -- number of points to transform
         * @param dstValues -- values after transformation
         **/
        public void transform(double[] srcValues, double[] dstValues, PointDescription[] pointsDescription, int numPoints) throws TransgridException {


            // Per-point shifts in arc-seconds filled by the grid lookups, where index i holds the
            // shift for point i.
            double[] latss = new double[numPoints];
            double[] lonss = new double[numPoints];

            int vdatShift = 1;

            latTransgrid.setDimension(this.dim);            
            lonTransgrid.setDimension(this.dim);            
                        
            // Status layout for the grid lookups: entries 0..n-1 hold one code per point (-2 for
            // NODATA input, -3 otherwise), entries n..2n-1 hold -1, and the final slot holds 0.
            // For n = 3 the array has 7 entries.
            int[] doStatus = new int[(numPoints*2) + 1];
            doStatus[numPoints * 2] = 0;
    
            for(int i = 0;i < numPoints; i++){
                doStatus[i] = -3;
                doStatus[i + numPoints] = -1;
                if(Registry.isNODATA(srcValues[i * dimension]) || Registry.isNODATA(srcValues[i * dimension + 1])){
                    doStatus[i] = -2;

                }
            }
            
            latTransgrid.transform(vdatShift, srcValues, latss, doStatus, numPoints);
            lonTransgrid.transform(vdatShift, srcValues, lonss, doStatus, numPoints);
                        
            // The whole input is copied first so height and any values after latitude pass through
            // unchanged, and only the two horizontal slots are then adjusted.
            System.arraycopy(srcValues, 0, dstValues, 0, srcValues.length);
            
            for(int i = 0; i < numPoints; i++){
                // A point with no shift from either grid gets -999999.0 in both horizontal slots
                // and is flagged in its description instead of being shifted.
                if(Registry.isNODATA(latss[i]) || Registry.isNODATA(lonss[i])){
                    dstValues[(i * dim + 1)] = -999999.0;
                    dstValues[(i * dim)] = -999999.0;
                    pointsDescription[i].put("iScaleFactor", "y");
                    pointsDescription[i].put("HorzLocation", String.valueOf(-2));
                    pointsDescription[i].put("HorzArea", "NADCON");
                    continue;
                }
                
                //the shifts are in seconds
                dstValues[(i * dim + 1)] = dstValues[(i * dim + 1)] +  ((latss[i]/3600.0));
                // Dividing by 3600 turns arc-seconds into degrees; latitude adds its shift while
                // longitude subtracts it. Example: latss 1.8 and lonss 3.6 move a point at (-75.0,
                // 40.0) to (-75.001, 40.0005).
                dstValues[(i * dim)] = dstValues[(i * dim)] -  ((lonss[i]/3600.0));

            }

        }

        /**
         * Each grid is reset and then dropped; the active pair fields are not cleared here and
         * keep their last references until setGrids runs again.
         */
        public void reset(){
            if(latTransgrid286 != null){
                latTransgrid286.reset();   
                latTransgrid286 = null;
            }
            if(lonTransgrid286 != null){
                lonTransgrid286.reset();
                lonTransgrid286=null;
            }
            
            if(latTransgrid2HARN != null){
                latTransgrid2HARN.reset();   
                latTransgrid2HARN = null;
            }
            if(lonTransgrid2HARN != null){
                lonTransgrid2HARN.reset();
                lonTransgrid2HARN = null;
            }
        }

        /***
        * Set the dimensionality of the transform; values below 2 are rejected.
        **/
        private void setDimension(int dimension){
                    this.dim = dimension;
                    if (this.dim < 2)
                        throw new IllegalArgumentException("Invalid transform dimension [" + String.valueOf(this.dim) + "]");

        }


        /**
         * For each point, finds the source location whose forward shift lands on the given point,
         * by fixed-point iteration that starts at the point itself. Points with NODATA input are
         * skipped and keep the input values copied into dst.
         */
        public void inverseTransform(double[] srcValues, double[] dstValues, PointDescription[] pointsDescription, int numPoints) throws TransgridException {

            System.arraycopy(srcValues, 0, dstValues, 0, srcValues.length); //first copy values

            int vdatShift = 1;

            latTransgrid.setDimension(this.dim);            
            lonTransgrid.setDimension(this.dim);            

            for(int i = 0; i < numPoints; i++){
                if(Registry.isNODATA(srcValues[i * dimension]) || Registry.isNODATA(srcValues[i * dimension + 1]))
                    continue;

                
                // The full point, including values after latitude, is the working guess, so those
                // values are written back unchanged at the end.
                double[] variablePt2 = new double[this.dim];
                double[] latshifts = new double[1];
                double[] lonshifts = new double[1];
                //iterate to find the location of pt1+shift that equals pt2.
                System.arraycopy(srcValues, i * dim, variablePt2, 0, this.dim); //first guess
                for(int j = 0; j < MAX_ITER; ){
                    // Status array for a single-point lookup, with the same layout as in transform
                    // for n = 1, rebuilt on each pass.
                    int[] doStatus = new int[3];
                    doStatus[0] = -3;
                    doStatus[1] = -1;
                    doStatus[2] = 0;

                    latTransgrid.transform(vdatShift, variablePt2, latshifts, doStatus, 1);
                    lonTransgrid.transform(vdatShift, variablePt2, lonshifts, doStatus, 1);
                    // Leaving grid coverage ends the search: the guess becomes -999999.0, and
                    // setting j to MAX_ITER before continue exits the loop.
                    if(Registry.isNODATA(latshifts[0]) || Registry.isNODATA(lonshifts[0])){
                        variablePt2[0] = -999999.0;
                        variablePt2[1] = -999999.0;
                        j = MAX_ITER;
                        pointsDescription[i].put("nodata", "y");
                        pointsDescription[i].put("HorzLocation", String.valueOf(-2));
                        pointsDescription[i].put("HorzArea", "NADCON");
                        continue;
                    }

                    //in nadcon, the shifts are in seconds
                    latshifts[0] = latshifts[0] / 3600.0;
                    lonshifts[0] = lonshifts[0] / 3600.0;

                    //the latshifts is defined as target - source
                    //we want to find a variable pointlocation such that
                    //pointSrc + latshift = target.
                    //so variablePt2[1] = variablePt2[1] + (target - (variablePt2[1] + latshift))
                    //where variablePt2[1] is the source (instead of the usual target)
                    double residual = srcValues[i * dim + 1] - variablePt2[1] - latshifts[0];
                    // Longitude adds the shift because the forward step subtracts it. Example:
                    // target latitude 40.0 with a constant shift of 0.0005 degrees gives residual
                    // -0.0005, so the guess moves to 39.9995, and the next pass yields residual 0
                    // and stops.
                    double residual2 = srcValues[i * dim] - variablePt2[0] + lonshifts[0];

                    if(Math.abs(residual) > TOL)
                        variablePt2[1] = variablePt2[1] + residual;
                    if(Math.abs(residual2) > TOL)
                        variablePt2[0] = variablePt2[0] + residual2;

                    // The search stops once both residuals are within TOL; after 20 passes without
                    // converging, the point is marked -999999.0 with no description flag.
                    if((Math.abs(residual) <= TOL) && (Math.abs(residual2) <= TOL))
                        j = MAX_ITER;
                    else{
                        j++;
                        if(j>=MAX_ITER){
                            variablePt2[0] = -999999.0;
                            variablePt2[1] = -999999.0;
                        }
                    }
                }
                // Writes the converged guess, or the -999999.0 marker, over this point's slots in
                // dst.
                System.arraycopy(variablePt2, 0, dstValues, i * dim, variablePt2.length); //copy

            }
        }
    }

}
