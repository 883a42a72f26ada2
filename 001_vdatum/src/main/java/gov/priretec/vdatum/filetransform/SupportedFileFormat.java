package gov.priretec.vdatum.filetransform;

/**
 * Lists the file formats the transform handles, each with a description. toString gives the
 * lower-case constant name, so ESRI_ASC becomes "esri_asc".
 */
public enum SupportedFileFormat {

    TXT("ASCII format with at least 2 columns"),
    LAS("ASPRS LiDAR Data Exchange LAS/LAZ 1.0, 1.1, 1.2 and 1.4"),
    ESRI_ASC("ESRI ASCII Raster Format"),
    ESRI_SHP("ESRI Shapefile Vector Format"),
    GEOTIFF("Geotiff"),
	IMG("ERDAS IMG"),
	GTX2IMG("GTX2IMG");

    private String description;
    
    SupportedFileFormat() {
	}
    

    SupportedFileFormat(String description) {
        this.description = description;
    }

	@Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    public String getDescription() {
        return description;
    }
	
}
