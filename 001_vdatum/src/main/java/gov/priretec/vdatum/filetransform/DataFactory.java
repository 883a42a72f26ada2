package gov.priretec.vdatum.filetransform;

import java.util.HashMap;

public class DataFactory 
{
	/**
	 * The map is static, so every DataFactory shares it. Registering an existing name again
	 * replaces the earlier format.
	 */
	private static HashMap<String, DataFormat> registeredDataFormats = 
		new HashMap<String, DataFormat>();
	
	private static DataFactory instance = null;
	private DataFactory()
	{
	}
	
	public static synchronized DataFactory getInstance()
	{
		// Created lazily on first call; the method lock keeps two threads from each building an
		// instance.
		if (null == instance)
			instance = new DataFactory();
		return instance;
	}
	
	/**
	 * register a named data format so that the DataReader or
	 * the DataWriter instances could later be retrieved to work
	 * with that format
	 * @param formatName
	 * @param format
	 */
	public void registerDataFormat(String formatName, DataFormat format)
	{
		registeredDataFormats.put(formatName, format);
	}
	
	/**
	 * return the DataFormat object for the format explained in the specified
	 * specs
	 * the specification format should be "formatName:spec1:spec2:..."
	 * where formatName is the registered format string, and the rest are the
	 * format specific parameters, passed unchanged to the registered format's
	 * createDataFormat method.
	 * @param dataFormatSpecs
	 * @return
	 */
	public DataFormat getDataFormatOf(String dataFormatSpecs)
	{
		// Null and blank specs are rejected here, so the name parsing below always has text to
		// work on.
		if (null == dataFormatSpecs ||
			dataFormatSpecs.trim().length() <= 0)
			throw new IllegalArgumentException(
					"Unable to get data format from the specified string [" +
					dataFormatSpecs + "]");
		
		String dfSpecs = dataFormatSpecs.trim();
		
		// Only the first colon splits the spec. For example, "name:a:b" gives name "name" and
		// parameter "a:b", and "name" alone gives a null parameter.
		String dfName = dfSpecs.indexOf(":") > -1
				? dfSpecs.substring(0, dfSpecs.indexOf(":"))
				: dfSpecs;
		
		String dfParam = null;
		if (dfSpecs.indexOf(":") > -1)
			dfParam = dfSpecs.substring(dfSpecs.indexOf(":")+1);
		
		// Unknown names throw rather than return null, so callers never receive a missing format.
		if (null != registeredDataFormats.get(dfName))
		{
			return registeredDataFormats.get(dfName).createDataFormat(dfParam);
		}
		else
			throw new IllegalArgumentException(
					"Unable to get data format from the specified string [" +
					dfSpecs + "]");
	}
}
