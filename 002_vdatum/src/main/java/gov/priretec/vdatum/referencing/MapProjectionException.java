/*
 * Checked exception carrying only a message for map projection failures.
 */
package gov.priretec.vdatum.referencing;

public class MapProjectionException extends Exception {
private static final long serialVersionUID = 974218445566426066L;

public MapProjectionException(String msg) {
    super(msg);
}

}
