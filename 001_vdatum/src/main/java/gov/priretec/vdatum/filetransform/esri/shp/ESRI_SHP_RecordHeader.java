package gov.priretec.vdatum.filetransform.esri.shp;

/**
 * Per-record shapefile header: record number, length, shape type, bounding box, part and point
 * counts, part start indices, and optional Z and M ranges with M values.
 */
public class ESRI_SHP_RecordHeader {

    /**
     * -1 marks a count or type that has not been set.
     */
    int recordNumber = -1;
    int recordLength = -1;
    int recordShapeType = -1;
    double[] recordBbox = new double[4];
    int partsNumber = -1;
    int pointsTotalNumber = -1;
    int[] partsIndex = {};
    double dzmin;
    double dzmax;
    double dmmin;
    double dmmax;
    double[] dmarray = {};
    
    /**
     * For records without Z or M data. The Z and M ranges stay 0 and the measure array stays
     * empty.
     */
    public ESRI_SHP_RecordHeader(int iRecordNumber, int rRecordLenth,
            int rRecordType, double[] dbbox, int partsNumber,
            int pointsTotalNumber, int[] partsIndex) {

        this.recordNumber = iRecordNumber;
        this.recordLength = rRecordLenth;
        this.recordShapeType = rRecordType;
        // The arrays are kept by reference, not copied, so later changes by the caller show
        // through the getters.
        this.recordBbox = dbbox;
        this.partsNumber = partsNumber;
        this.pointsTotalNumber = pointsTotalNumber;
        this.partsIndex = partsIndex;
    }
    
    /**
     * For records with Z and M data. It sets the same fields as the shorter constructor plus the
     * ranges and measures.
     */
    public ESRI_SHP_RecordHeader(int iRecordNumber, int rRecordLenth,
            int rRecordType, double[] dbbox, int partsNumber,
            int pointsTotalNumber, int[] partsIndex, double dzmin, 
            double dzmax, double dmmin, double dmmax, double[] dmarray) {

        this.recordNumber = iRecordNumber;
        this.recordLength = rRecordLenth;
        this.recordShapeType = rRecordType;
        this.recordBbox = dbbox;
        this.partsNumber = partsNumber;
        this.pointsTotalNumber = pointsTotalNumber;
        this.partsIndex = partsIndex;
        this.dzmin = dzmin;
        this.dzmax = dzmax;
        this.dmmin = dmmin;
        this.dmmax = dmmax;
        this.dmarray = dmarray;
    }

    /**
     * @return the record number
     */
    public int getRecordNumber() {
        return recordNumber;
    }

    /**
     * @return the recordLength
     */
    public int getRecordLength() {
        return recordLength;
    }

    /**
     * @return the RecordType
     */
    public int getRecordType() {
        return recordShapeType;
    }

    /**
     * @return the bounding box
     */
    public double[] getRecordBbox() {
        // Returns the stored array itself, so changes to it alter this header.
        return recordBbox;
    }

    /**
     * @return the number of parts in the record
     */
    public int getPartsNumber() {
        return partsNumber;
    }

    /**
     * @return the number of all points in the record
     */
    public int getPointsTotalNumber() {
        return pointsTotalNumber;
    }

    /**
     * @return the index of each part
     */
    public int[] getPartsIndex() {
        // Returns the stored array itself. It is empty when never set.
        return partsIndex;
    }
    
    public double getZmin() {
        return dzmin;
    }
    
    public double getZmax() {
        return dzmax;
    }

    public double getMmin(){
        return dmmin;
    }
    
    public double getMmax(){
        return dmmax;
    }
    
    public double[] getMeasure(){
        return dmarray;
    }

    /**
     * @param recordNumber the record number to set
     */
    public void setRecordNumber(int recordNumber) {
        this.recordNumber = recordNumber;
    }

    /**
     * @param recordLength the record length to set
     */
    public void setRecordLenth(int recordLength) {
        this.recordLength = recordLength;
    }

    /**
     * @param recordType the record type to set
     */
    public void setRecordType(int recordType) {
        this.recordShapeType = recordType;
    }

    /**
     * @param recordBbox the record bounding box to set
     */
    public void setRecordBbox(double[] recordBbox) {
        this.recordBbox = recordBbox;
    }

    /**
     * @param partsNumber the number of parts to set
     */
    public void setPartsNumber(int partsNumber) {
        this.partsNumber = partsNumber;
    }

    /**
     * @param pointsTotalNumber the points total number to set
     */
    public void setPointsTotalNumber(int pointsTotalNumber) {
        this.pointsTotalNumber = pointsTotalNumber;
    }

    /**
     * @param partsIndex The index of each part
     */
    public void setPartsIndex(int[] partsIndex) {
        this.partsIndex = partsIndex;
    }
    
    public void setZmin(double dzmin) {
        this.dzmin = dzmin;
    }
    
    public void setZmax(double dzmax) {
        this.dzmax = dzmax;
    }

    public void setMmin(double dmmin){
        this.dmmin = dmmin;
    }
    
    public void setMmax(double dmmax){
        this.dmmax = dmmax;
    }
    
    public void setMeasure(double[] dmarray) {
        this.dmarray = dmarray;
    }
}
