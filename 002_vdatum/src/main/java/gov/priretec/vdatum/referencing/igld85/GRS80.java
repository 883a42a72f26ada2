package gov.priretec.vdatum.referencing.igld85;

/**
 * <p>This interface includes a set of useful constants for calculating the gravity on the spheroid:</p>
 * <ul>
 * <li><code>grs80_a</code>: semimajor axis of the spheroid (m)</li>
 * <li><code>grs80_b</code>: semiminor axis of the spheroid (m)</li>
 * <li><code>grs80_LE</code>: meter</li>
 * <li><code>grs80_J2</code>: dimensionless</li>
 * <li><code>grs80_Q</code>: meter**2/sec**2</li>
 * <li><code>grs80_R1</code>: meter mean radius of sphere</li>
 * <li><code>grs80_R2</code>: meter radius of sphere of equal area (equivalent sphere)</li>
 * <li><code>grs80_R3</code>: meter radius of sphere of equal volume</li>
 * <li><code>grs80_GM</code>: Geocentric Gravitational Constant (gravitational constant times mass of
 * total Earth atmosphere including CO2) M**3/SEC**2</li>
 * <li><code>grs80_w</code>: mean angular velocity (rad/sec)</li>
 * <li><code>grs80_esq</code>: unitless</li>
 * <li><code>grs80_f</code>: unitless</li>
 * <li><code>grs80_finv</code>: unitless</li>
 * <li><code>grs80_epsq</code>: unitless</li>
 * <li><code>grs80_m</code>: unitless</li>
 * <li><code>grs80_c</code>: polar radius of curvature (meters)</li>
 * <li><code>grs80_k</code>: unitless (Jeffrey's k)</li>
 * <li><code>grs80_gamma_e_mpss</code>: m/s**2 - the equatorial gravity (m/s^2)</li>
 * <li><code>grs80_gamma_e_gal</code>: gal (cm/s^2)</li>
 * <li><code>grs80_gamma_e_mgal</code>: milligal (mm/s^2)</li>
 * <li><code>grs80_gamma_p_mpss</code>: m/s**2 - the polar gravity (m/s^2)</li>
 * <li><code>grs80_gamma_p_gal</code>: gal (cm/s^2)</li>
 * <li><code>grs80_gamma_p_mgal</code>: milligal (mm/s^2)</li>
 * <li><code>grs80_gamma_45mpss</code>: m/s**2 - the normal gravity at latitude 45 degrees (m/s^2)</li>
 * <li><code>grs80_gamma_45_gal</code>: gal - the normal gravity at latitude 45 degrees (cm/s^2)</li>
 * <li><code>grs80_gamma_45mgal</code>: milligal - the normal gravity at latitude 45 degrees (mm/s^2)</li>
 * <li><code>grs80_gamma_avmpss</code>: m/s**2 - the mean normal gravity at the equatorial surface (m/s^2)</li>
 * <li><code>grs80_gamma_av_gal</code>: gal - the mean normal gravity at the equatorial surface (cm/s^2)</li>
 * <li><code>grs80_gamma_avmgal</code>: milligal - the mean normal gravity at the equatorial surface (mm/s^2)</li>
 * </ul>
 */
public interface GRS80 {
		/**
		 * Interface fields are implicitly public static final. Lengths are in meters and time in
		 * seconds.
		 */
		double grs80_a = 6378137.;
		double grs80_GM = 3.98600500000e14;
		double grs80_J2 = .0010826300000;
		double grs80_w = 7.29211500000000e-5;
		/**
		 * b = a(1 − f) = 6378137 × (1 − 0.00335281068118) ≈ 6356752.3141.
		 */
		double grs80_b = 6356752.31410;
		double grs80_LE = 521854.00970;
		double grs80_c = 6399593.62590;
		/**
		 * esq = 2f − f² = 0.00670562136236 − 0.00001124134 ≈ 0.0066943800.
		 */
		double grs80_esq = .0066943800229034160;
		/**
		 * epsq = esq / (1 − esq) = 0.00669438 / 0.99330562 ≈ 0.0067394968.
		 */
		double grs80_epsq = .0067394967754800000;
		double grs80_f = .00335281068118;
		/**
		 * finv = 1 / f. Change f, finv, b, esq and epsq together or they stop agreeing.
		 */
		double grs80_finv = 298.2572221008800;
		double grs80_Q = 10001965.72900;
		double grs80_R1 = 6371008.77140;
		double grs80_R2 = 6371007.18100;
		double grs80_R3 = 6371000.79000;
		double grs80_Uo = 62636860.85000;
		double grs80_J4 = -.00000237091222;
		double grs80_J6 = .00000000608347;
		double grs80_J8 = -.00000000001427;
		double grs80_m = .00344978600308;
		double grs80_k = .001931851353;
		/**
		 * Each gravity value appears in three units: m/s² × 100 = gal, and gal × 1000 = mgal. For
		 * example, 9.7803267715 becomes 978.03267715, which becomes 978032.67715. Keep each triple
		 * in step.
		 */
		double grs80_gamma_e_mpss = 9.7803267715;      
		double grs80_gamma_e_gal = 978.03267715;
		double grs80_gamma_e_mgal = 978032.67715;
		double grs80_gamma_p_mpss = 9.8321863685;
		double grs80_gamma_p_gal = 983.21863685;
		double grs80_gamma_p_mgal = 983218.63685;
		double grs80_gamma_45mpss = 9.8061992030;
		double grs80_gamma_45_gal = 980.61992030;
		double grs80_gamma_45mgal = 980619.92030;
		double grs80_gamma_avmpss = 9.7976446560;
		double grs80_gamma_av_gal = 979.76446560;
		double grs80_gamma_avmgal = 979764.46560;
}
