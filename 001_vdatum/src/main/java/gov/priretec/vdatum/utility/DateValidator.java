package gov.priretec.vdatum.utility;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.JulianFields;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * A Validator class that verifies user input dates against regex date format patterns.
 * This class can be initialzed once by calling any of the static methods 
 * and is reusable for different formatted dates. The tool takes regex as input
 * to generate date pattern that need to be matched.
 *
 */
public class DateValidator {

    /**
     * The cutoff is 1907-01-01, and checkIfDatePrior1906 also returns true for that day itself.
     */
    private static LocalDate prior1906 = LocalDate.of(1907, 1, 1);
    
    /**
     * Optional sections are tried in order. parse turns '-', ',', '.' and ' ' separators into '/'
     * first; text matching none of them makes parse throw DateTimeParseException.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(
		      "[MM dd yyyy]" // 01 01 2000
		    + "[M d yyyy]"   // 1-9 1-9 2000
		    + "[MM,dd,yyyy]" // 01,01,2000
		    + "[MM/dd/yyyy]" // 01/01/2000
		    + "[M/dd/yyyy]"  // 1-9/01/2000
		    + "[M/d/yyyy]"  // 1-9/1-9/2000
		    + "[M,d,yyyy]"  // 1-9,1-9,2000
		    + "[MM,d,yyyy]"  // 01,1-9,2000
		    , Locale.ENGLISH);

    private static LocalDate parse(String date) {
        return LocalDate.parse(date.replaceAll("[-,. ]", "/"), formatter);
    }
	
    protected Matcher matcher;
	
    // Regex patterns
    
    private static final String MON_DAY_YEAR_PATTERN =
      "^([1-9]|0[1-9]|1[0-2])"
    + "[- , .]"
    + "([1-9]|0[1-9]|1[0-9]|2[0-9]|3[0-1])"
    + "[- , .]"
    + "(1[9][0-9][0-9]|2[0][0-9][0-9])";

    /**
     * Month 1-12 and day 1-31 take an optional leading zero, each followed by one of '-', ' ', ','
     * or '.', then a year from 1900 to 2099. Days are not checked against the month, so 2/31/2000
     * passes.
     */
    private static final String MON_DAY_YEAR_PATTERN1 =
      "^([1-9]|0[1-9]|1[0-2])"
    + "[- , .]"
    + "([1-9]|0[1-9]|1[0-9]|2[0-9]|3[0-1])"
    + "[- , .]"
    + "(1[9][0-9][0-9]|2[0][0-9][0-9])";

    /**
     * Year 1900-2099, one '-', ' ' or '.' separator, then up to three optional digits, so "2023."
     * also matches.
     */
    private static final String DECIMAL_DATE =
      "(1[9][0-9][0-9]|2[0][0-9][0-9])"
    + "[- . .]"
    + "([0-9]{1,3})?$";

    private static Matcher monDayYearMatcher =  
    		Pattern.compile(MON_DAY_YEAR_PATTERN).matcher("");
  
    private static Matcher monDayYearMatcher1 =  
    		Pattern.compile(MON_DAY_YEAR_PATTERN1).matcher("");

    private static Matcher decimalDateMatcher =  
    		Pattern.compile(DECIMAL_DATE).matcher("");
    
    
    /**
	 * Constructor.
	 *
	 */
	public DateValidator() {}

	
	/**
	 * Validate date against the regex pattern.
	 *
	 * @param date date to validate.
	 * @return boolean true if valid date format is succesfully validated.
	 */
	public static boolean matchesAtLeastOneRegexDateFormat(final String date) {
		
		// Each call resets the shared static matchers onto the new text. matches() needs the whole
		// string to fit, so trailing text fails.
		return (monDayYearMatcher.reset(date).matches() ||
		     monDayYearMatcher1.reset(date).matches());
	}	

	/**
	 * Validate decimal date format against the regex pattern.
	 *
	 * @param date date to validate.
	 * @return boolean true if valid date format is succesfully validated.
	 */
	public static boolean matchesRegexDecimalDateFormat(final String date) {
		
		return (decimalDateMatcher.reset(date).matches());
	}	
	
	/**
	 * Check if a date is after today's date.
	 *
	 * @param date date to check if it is after today's date.
	 * @return boolean true if date is after today's date else false.
	 */
	public static boolean checkIfDateBeyondToday(String userEnteredDate) {
		
		if ((userEnteredDate != null) && (!userEnteredDate.isEmpty()) && !userEnteredDate.equals("")) {
			LocalDate userDate = parse(userEnteredDate);
			LocalDate today = LocalDate.now();
			// Only dates strictly after today give true, and today itself gives false.
			if (userDate.isBefore(today) ||  userDate.equals(today)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Check if a date is prior to a certain date (Jan 1, 1907).
	 *
	 * @param date to check if it is on or before Jan 1, 1907.
	 * @return boolean true if date equal or before Jan 1, 1907 else false.
	 */
	public static boolean checkIfDatePrior1906(String inputDate) {
		
		if ((inputDate != null) && (!inputDate.isEmpty()) && !inputDate.equals("")) {
			
			LocalDate userDate = parse(inputDate);
			return userDate.isAfter(prior1906) ? false : true;
	
		} else {
			return false;
		}
	}
	
	/**
	 * Convert date to decimal date 
	 *
	 * @param date to convert to decimal date
	 * @return decimaldate with 3 decimal places as string
	 */
	
	public static String convertDateToDecimalDate(String inputDate) {
		
		double dcDate = 0;
		String strDate = null;
		
		if ((inputDate != null) && (!inputDate.isEmpty()) && !inputDate.equals("")) {
			
			LocalDate userDate = parse(inputDate);
			LocalDate firstDayOfYear = LocalDate.of(userDate.getYear(), Month.JANUARY, 1);
				
			// Days count from Jan 1, which is day 0. Example: 2023-07-02 is day 182, and 182/365 =
			// 0.4986, giving "2023.499".
			long noOfDays = ChronoUnit.DAYS.between(firstDayOfYear, userDate);
			// At most three fraction digits, rounded half-even.
			DecimalFormat df = new DecimalFormat(".###");
			
			if (userDate.isLeapYear()) {
				dcDate = noOfDays / 366.0;
				strDate = Integer.toString(userDate.getYear()) + df.format(dcDate);
			} else {
				dcDate = noOfDays / 365.0;
				strDate = Integer.toString(userDate.getYear()) + df.format(dcDate);
			}
		}
		// Null or empty input gives null.
		return strDate;
	}
	
	/**
	 * Convert decimal date to date in M/D/YYYY format
	 *
	 * @param decimalDate decimal date to convert
	 * @return date as string, or null if it can not be converted
	 */
	
	public static String convertDecimalDateToDate(String decimalDate) {
		
		if ((decimalDate != null) && (!decimalDate.isEmpty()) && !decimalDate.equals("")) {
			
			int year = 0;
		    String sc = "";
		    int monthdays[]=null;
		    Double dcDate = 0.0;
	    	int mon = 1;
	    	int day = 0;

	    	// Input without a '.' leaves sc empty, and null is returned.
	    	String[] splitDecimalDate = decimalDate.split("\\.");
			if (splitDecimalDate.length >= 2) {
				year = Integer.valueOf(splitDecimalDate[0]);
				sc = "." + splitDecimalDate[1].toString(); 
			}
			if (sc.isEmpty()) {
				return null;
			}
	    	
	    	if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) { /*leap year*/
	    		// Leap years scale by 366 and walk a table with February 29.
	    		dcDate =  (Double.parseDouble(sc) * 366.00) + 1.0 ;
	    		int temp[]={31,29,31,30,31,30,31,31,30,31,30,31};
	    		
	    		monthdays = temp;
	    		
	    	} else { /* not a leap year*/
	    		dcDate =  (Double.parseDouble(sc) * 365.0) + 1.0 ;
	    		int temp[]={31,28,31,30,31,30,31,31,30,31,30,31};
	    		
	    		monthdays = temp;
	    	}
	    	// Example: "2023.499" gives round(0.499 * 365 + 1) = 183, which the month walk turns
	    	// into 7/2/2023. A fraction that rounds past the year's end, such as 2021.999, gives 12/31.
	    	day = (int) Math.min(Math.round(dcDate), Arrays.stream(monthdays).sum());
    		for (int i=0; i< monthdays.length; i++) {  
	    		if(day <= monthdays[i] || day == monthdays[i]) {
	    		    return mon+"/"+day+"/"+year;
	    		} else { 
	    		    day=day-monthdays[i]; mon++;
	    		}
	    	}
		}
			return null;
	}
	
	/**
	 * Return minutes from decimal date string with fractional days, counted from the start of
	 * the Modified Julian Day count (November 17, 1858).
	 *
	 * @param date to return minutes from.
	 * @return No of minutes as integer value.
	 */
	public int getMINfromDecimalDate(String convertedDecimalDate) {
		
		int minutes = 0;
	
		if ((convertedDecimalDate != null) && (!convertedDecimalDate.isEmpty()) && !convertedDecimalDate.equals("")) {
			
			String sd = convertDecimalDateToDate(convertedDecimalDate);
			LocalDate toDate = LocalDate.parse(sd, formatter);
		    minutes = (int) (JulianFields.MODIFIED_JULIAN_DAY.getFrom(toDate) * 24 * 60);
		}
		return minutes;
	}
	
	/**
	 * Return minutes from Date, counted from the start of the Modified Julian Day count
	 * (November 17, 1858).
	 *
	 * @param date to return minutes from.
	 * @return No of minutes as integer value.
	 */
	public int getMINfromDate(String date) {
		
		int minutes = 0;
		
		if ((date != null) && (!date.isEmpty()) && !date.equals("")) {
			
			LocalDate toDate = parse(date);
		    minutes = (int) (JulianFields.MODIFIED_JULIAN_DAY.getFrom(toDate) * 24 * 60);
		}
		return minutes;
	}
	
	
	/**
	 * Return julian day as double,
	 * JULIAN_DAY returns a julian day as an integer,RATA_DIE returns the 
	 * no.of days from 00.00.01 in the Gregorian calendar and 
	 * MODIFIED_JULAIN_DAY returns the no of days since midnight at the 
	 * beginning of November 17, 1858.
	 *
	 * @param date to return minutes from.
	 * @return No of julianDay as double value.
	 */
	public static double getJulainMINSfromDate(String decimaldate) {
		
		double julianDay = 0;
		
		if ((decimaldate != null) && (!decimaldate.isEmpty()) && !decimaldate.equals("")) {
			
			LocalDate toDate = parse(decimaldate);
			JulianFields.JULIAN_DAY.getFrom(toDate);
			// The result is the Modified Julian Day, a whole day count, e.g. 2000-01-01 gives
			// 51544.0.
			julianDay = JulianFields.MODIFIED_JULIAN_DAY.getFrom(toDate);
			JulianFields.RATA_DIE.getFrom(toDate);
		}
		return julianDay;
	}
	
	/**
	 * Return julian day as double,
	 * JULIAN_DAY returns a julian day as an integer,RATA_DIE returns the 
	 * no.of days from 00.00.01 in the Gregorian calendar and 
	 * MODIFIED_JULAIN_DAY returns the no of days since midnight at the 
	 * beginning of November 17, 1858.
	 *
	 * @param date to return minutes from.
	 * @return No of julianDay as double value.
	 */
	public static double getJulainMINSfromDecimalDate(double decimaldate) {
		
		double julianDay = 0;
		// A whole year such as 2023.0 becomes "2023.0" and is read as Jan 1.
		String dateString = Double.toString(decimaldate);
		
		if ((dateString != null) && (!dateString.isEmpty()) && !dateString.equals("")) {
			
			String date = convertDecimalDateToDate(dateString);
			LocalDate toDate = LocalDate.parse(date, formatter);
			julianDay = JulianFields.MODIFIED_JULIAN_DAY.getFrom(toDate);
		}
		return julianDay;
	}
}
