/*
 * Writes two tab-separated test files of grid points over five rectangles stepped by 0.03 degree,
 * each line holding an id, a latitude, a longitude and a fixed value of 100. The files differ only
 * in the sign of the longitude column. The running id counter continues across all rectangles, so
 * ids stay unique.
 */
package gov.priretec.vdatum.referencing.igld85;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

public class GenTestDataIGLD85 {
	/**
	 * Two fixed decimals with at least one integer digit, e.g. 42.2 becomes "42.20"; DecimalFormat
	 * rounds half-even by default.
	 */
	public static String deg(double d) {
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(d);
	}
	public static void main(String[] args) {
		String f = "C:\\ble_test\\igld85_test.txt";
		String fvdatum = "C:\\ble_test\\igld85_test4vdatum.txt";
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
			BufferedWriter bvdatum = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fvdatum)));
			int ct = 0;
			// Coordinates are kept as integer hundredths of a degree so stepping has no floating
			// drift; this rectangle gives 20 latitudes (4220 to 4277) by 40 longitudes (27660 to
			// 27777), 800 points.
			for (int px = 4220; px < 4280; px+=3) {  //lat
				for (int py = 27660; py < 27780; py+=3) {  //lon
					// Longitude is held as 0 to 360 degrees, and 360 minus it gives a positive
					// value, e.g. 27660 gives 83.40, which the second file writes as -83.40, the
					// same meridian in the -180 to 180 range.
					double py1 = 360 - (double)py/100.;
					double px1 = (double)px/100.;
					bw.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(py1) + "\t" + String.valueOf(100));
					bw.newLine();
					bvdatum.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(-py1) + "\t" + String.valueOf(100));
					bvdatum.newLine();
					ct++;
				}
			} 
			
			for (int px = 4095; px < 4305; px+=3) {  //lat
				for (int py = 27620; py < 28155; py+=3) {  //lon
					double py1 = 360 - (double)py/100.;
					double px1 = (double)px/100.;
					bw.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(py1) + "\t" + String.valueOf(100));
					bw.newLine();
					bvdatum.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(-py1) + "\t" + String.valueOf(100));
					bvdatum.newLine();
					ct++;
				}
			}
			
			for (int px = 4295; px < 4455; px+=3) {  //lat
				for (int py = 27995; py < 28430; py+=3) {  //lon
					double py1 = 360 - (double)py/100.;
					double px1 = (double)px/100.;
					bw.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(py1) + "\t" + String.valueOf(100));
					bw.newLine();
					bvdatum.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(-py1) + "\t" + String.valueOf(100));
					bvdatum.newLine();
					ct++;
				}
			} 
			
			for (int px = 4620; px < 4930; px+=3) {  //lat
				for (int py = 26770; py < 27580; py+=3) {  //lon
					double py1 = 360 - (double)py/100.;
					double px1 = (double)px/100.;
					bw.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(py1) + "\t" + String.valueOf(100));
					bw.newLine();
					bvdatum.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(-py1) + "\t" + String.valueOf(100));
					bvdatum.newLine();
					ct++;
				}
			} 
			
			for (int px = 4145; px < 4680; px+=3) {  //lat
				for (int py = 27170; py < 28055; py+=3) {  //lon
					double py1 = 360 - (double)py/100.;
					double px1 = (double)px/100.;
					bw.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(py1) + "\t" + String.valueOf(100));
					bw.newLine();
					bvdatum.write("pt" + String.valueOf(ct) + "\t" + deg(px1) + "\t" + deg(-py1) + "\t" + String.valueOf(100));
					bvdatum.newLine();
					ct++;
				}
			} 
			
			bw.flush();
			bvdatum.flush();
			bw.close();
			bvdatum.close();
			// ct ends as the number of lines written to each file.
			System.out.println("Number of test points: " + String.valueOf(ct));
			System.out.println("Done!");
			
		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException, its superclass, or this
			// handler would be unreachable and the class would not compile.
			System.out.println("[FileNotFoundException] IGLD85 test file can't be generated.");
		} catch (IOException e) {
			System.out.println("[IOException] IGLD85 test file can't be generated.");
			e.printStackTrace();
		}
	}
}
