/*
 * Parses command-line switches into a map and runs inline points through
 * VDatumTransformConsoleNADCON5. The results are grouped into PointDescription records, and one
 * FileTransformNADCON5 task is queued for each listed source file. execute must run first, because
 * getPointData, getPointReport, toString and getSimpleGeoString only read the state it leaves.
 * execute returns 0 normally and 1 when a point's coordinates fail to parse; it sets -1 just
 * before throwing.
 */
package gov.priretec.vdatum;

import gov.priretec.vdatum.filetransform.DataFactory;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.FileTransformNADCON5;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class VDatumNADCON5_CMD
{

	private VDatumTransformConsoleNADCON5 vconsole;
	/**
	 * Stays null unless execute receives a pt switch and the transform succeeds.
	 */
	private PointDescription[] pointData;
	/**
	 * Holds the console description plus " region:N" and is built only when points are given.
	 */
	private String vstring;
	private boolean preport;
	private boolean deg2dms;
	/**
	 * Holds all arguments joined by single spaces with quotes removed; it is passed to the console
	 * and file tasks and scanned for region and epoch.
	 */
	private String iargs;

	/**
	 * The platform's path-list separator splits the file list, and its last entry is taken as the
	 * output folder.
	 */
	private final String PATH_SEPARATOR = System.getProperty("path.separator");
	private int returnVal;

	private double inEpoch = 0.0;
	private double outEpoch = 0.0;

	private int region = 0;
	
	private boolean webflag = false;

	public VDatumNADCON5_CMD()
	{
		returnVal = 0;
	}

	public int execute(String[] args) throws Exception
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < args.length; i++)
		{
			builder.append(args[i]).append(" ");
		}
		// Leaves a trailing space; for example, {"pt:1,2", "region:3"} becomes "pt:1,2 region:3 ".
		this.iargs = builder.toString().replaceAll("\"", "");

		String key, value;
		// Preseeded with the recognized switches, so an argument whose key is not already present
		// is ignored.
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put(gov.priretec.vdatum.Key.PT.toSwitch(), null);
		argsMap.put(gov.priretec.vdatum.Key.FILE.toSwitch(), null);
		argsMap.put(gov.priretec.vdatum.Key.NODATA.toSwitch(), null);
		argsMap.put(gov.priretec.vdatum.Key.REPORT.toSwitch(), null);
		argsMap.put(gov.priretec.vdatum.Key.DEG2DMS.toSwitch(), null);
		argsMap.put(gov.priretec.vdatum.Key.EPOCH.toSwitch(), null);
		argsMap.put(gov.priretec.vdatum.Key.REGION.toSwitch(), null);

		for (int i = 0; i < args.length; i++)
		{
			value = args[i];
			if (value.contains(":"))
			{
				// Splits at the first colon only, so "FILE:txt:a;b" gives key "file" and value
				// "txt:a;b".
				key = value.substring(0, value.indexOf(":"))
						.toLowerCase();
				value = value.substring(value.indexOf(":") + 1);
				if (argsMap.containsKey(key))
				{
					if (value != null)
					{
						value = value.toLowerCase();
						if (key.equalsIgnoreCase(gov.priretec.vdatum.Key.PT
								.toSwitch()))
						{
							// Repeated pt switches accumulate newest first: "pt:1,2 pt:3,4" stores
							// "3,4 1,2".
							String previousSpec = argsMap.get(key);
							if (previousSpec != null)
							{
								value = value + " " + previousSpec;
							}
							argsMap.put(key, value);
						} else
						{
							argsMap.put(key, value);
						}
					} else
					{
						argsMap.put(key, "y");
					}
				}
			} else if (argsMap.containsKey(value.toLowerCase())) // Ex. REPORT
			{
				// A bare switch such as report is stored as "y" so that the later null checks see
				// it as present.
				argsMap.put(value.toLowerCase(), "y");
			}
		}

		this.preport = argsMap.get(gov.priretec.vdatum.Key.REPORT.toSwitch()) != null;
		this.deg2dms = argsMap.get(gov.priretec.vdatum.Key.DEG2DMS.toSwitch()) != null;

		// + retrieve and calculate point transformation
		String ptSpec = argsMap.get(gov.priretec.vdatum.Key.PT.toSwitch());
		
		// Reads the integer after the last colon in the whole argument string, so the region
		// switch must come last; trailing text that is not an integer throws out of execute.
		this.region = Integer.valueOf(this.iargs.substring(this.iargs.lastIndexOf(':')+1).trim());

		if (ptSpec != null)
		{
			// Each space-separated spec is x,y[,z] split on commas or semicolons, with three slots
			// per point and z defaulting to 0.
			String cspecs[] = ptSpec.split(" ");
			double inX[] = new double[cspecs.length * 3];
			int pointCount = cspecs.length;

			for (int i = 0; i < cspecs.length; i++)
			{
				StringTokenizer tokens = new StringTokenizer(cspecs[i], ",;");
				try
				{
					// A missing token parses "", which throws NumberFormatException and is handled
					// below.
					inX[i * 3] = Double.parseDouble(tokens.hasMoreTokens() ? tokens.nextToken() : "");
					inX[i * 3 + 1] = Double.parseDouble(tokens.hasMoreTokens() ? tokens.nextToken() : "");
					if (tokens.hasMoreTokens())
					{
						inX[i * 3 + 2] = Double.parseDouble(tokens.nextToken());
					} else
					{
						inX[i * 3 + 2] = 0;
					}
				} catch (NumberFormatException e)
				{
					System.err
							.println("[NumberFormatException] Invalid source coordinates ["
									+ ptSpec + "]");

					// A bad point keeps -999999 in all three slots while later points are still
					// parsed.
					inX[i * 3] = -999999.0;
					inX[i * 3 + 1] = -999999.0;
					inX[i * 3 + 2] = -999999.0;
					returnVal = 1;

				}
			}
			double outY[] =new double[inX.length];
			
			// Prefilled so that the transform can fill each description in place.
			PointDescription[] pdary = new PointDescription[pointCount];
			for (int i=0 ; i <pdary.length;i++)
			{
				pdary[i] = new PointDescription();
			}
			try
			{
				this.vconsole = new VDatumTransformConsoleNADCON5(iargs);
				this.vstring = this.vconsole.toString() + " region:" + region;
				// Order matters here: transform fills outY and pdary, calPointMCU reads pdary, and
				// getEPOCHinfo must set the epochs before group receives them.
				vconsole.transform(inX, outY, pdary, pointCount, "txt", this.region, false);			
				vconsole.calPointMCU(pdary, pointCount);
				SimpleGeoStringNADCON5 in =	new SimpleGeoStringNADCON5(true,  vstring);
				SimpleGeoStringNADCON5 out = new SimpleGeoStringNADCON5(false, vstring);
				
				getEPOCHinfo();
				if (argsMap.get(gov.priretec.vdatum.Key.DEG2DMS.toSwitch()) != null)
					this.pointData = PointDescription.group(true,
							in, out, inX, outY, pdary, pointCount, this.inEpoch, this.outEpoch, region);
				else 
					this.pointData = PointDescription.group(false,
							in, out, inX, outY, pdary, pointCount, this.inEpoch, this.outEpoch, region);
			} catch (Exception e)
			{
				// Any failure is reported and then rethrown as a new Exception carrying only the
				// message text.
				this.returnVal = -1;
				VDatumMessage.show(e,	"Failed to convert the specified elevation point.");
				throw new Exception("Failed to convert the specified elevation point.");
			}

		}
		// + Add nodata key to the VDatumSimpleGeoString
		String nodata = argsMap.get(gov.priretec.vdatum.Key.NODATA.toSwitch());
		// The nodata switch is appended only when points produced vstring.
		if (nodata != null && this.vstring != null)
		{
			this.vstring += " " + gov.priretec.vdatum.Key.NODATA.toSwitch() + " ";
		}
		// ----------------------------------------------------------------------------
		// - retrieve and calculate file transformation (FILE)
		String strFileKeys = argsMap.get(gov.priretec.vdatum.Key.FILE
				.toSwitch());
		if (strFileKeys != null && strFileKeys.length() > 0)
		{
			String shpFileFilterName = "";
			String strOpKey;
			try
			{
				// The file value has the form op:format:paths, for example
				// "txt:csv,0,1,2:a.txt;out" gives strOpKey "txt:csv,0,1,2" and pathArgs
				// "a.txt;out". A missing colon makes substring throw, which is reported as invalid
				// syntax.
				strOpKey = strFileKeys.substring(0, strFileKeys.indexOf(":"));
				strFileKeys = strFileKeys.substring(strFileKeys.indexOf(":") + 1);
				strOpKey = strOpKey + ":"
						+ strFileKeys.substring(0, strFileKeys.indexOf(":"));
			} catch (Exception e)
			{
				System.err.println("Invalid syntax [" + iargs + "]");
				this.returnVal = -1;
				throw new Exception("Invalid syntax [" + iargs + "]");
			}

			DataFormat dataFormat = DataFactory.getInstance().getDataFormatOf(
					strOpKey);
			String pathArgs = strFileKeys.substring(strFileKeys.indexOf(":") + 1);
			String shpFileFilter = pathArgs.substring(pathArgs.lastIndexOf("\\") + 1);
			
			String lascls = "";
			String nodataval = "";
			// The output folder is the last path-list entry.
			String foldername = pathArgs.substring(
					pathArgs.lastIndexOf(PATH_SEPARATOR)+1).replaceAll("\"", "");
			if(strOpKey.toLowerCase().indexOf("las")>=0)
			{
				// For LAS, an optional ",classes" suffix on the last entry is split off: "out,2,6"
				// gives folder "out" and classes "2,6". An empty value or one containing ALL
				// becomes "ALL".
				if (shpFileFilter.contains(","))
				{
					String parentPath = pathArgs.substring(0, pathArgs.lastIndexOf(PATH_SEPARATOR)+1);
					String filename = pathArgs.substring(pathArgs.lastIndexOf(PATH_SEPARATOR)+1);
					String fnpath = parentPath + filename.substring(0, filename.indexOf(","));
					foldername = fnpath.substring(fnpath.lastIndexOf(PATH_SEPARATOR)+1).replaceAll("\"", "");
					lascls = shpFileFilter.substring(shpFileFilter.indexOf(",")+1);
					System.out.println("    **** LAS Classification selection = " + lascls);
				}
				lascls = lascls.toUpperCase().trim();
				if("".equals(lascls))
					lascls = "ALL";
				else if (lascls.indexOf("ALL")!=-1)
					lascls = "ALL";
			}
			// Nodata defaults to -9999; GeoTIFF can override it through the same comma suffix and
			// always uses classification "ALL".
			nodataval = "-9999";
			if(strOpKey.toLowerCase().indexOf("geotiff")>=0)
			{
				if (shpFileFilter.contains(","))
				{
					String parentPath = pathArgs.substring(0, pathArgs.lastIndexOf(PATH_SEPARATOR)+1);
					String filename = pathArgs.substring(pathArgs.lastIndexOf(PATH_SEPARATOR)+1);
					String fnpath = parentPath + filename.substring(0, filename.indexOf(","));
					foldername = fnpath.substring(fnpath.lastIndexOf(PATH_SEPARATOR)+1).replaceAll("\"", "");
					nodataval = shpFileFilter.substring(shpFileFilter.indexOf(",")+1);
					System.out.println("    **** Geotiff nodata value is = " + nodataval);
				}
				lascls = "ALL";            // in case
				System.out.println("CMD: Geotiff nodata value is = " + nodataval);
			}
			
			boolean isFolderExist = false;
			File folderfile = new File(foldername);
			isFolderExist = folderfile.exists();
			// If the folder is missing and cannot be created, no tasks are queued and the return
			// value is left unchanged.
			if (!isFolderExist) {
				isFolderExist = folderfile.mkdirs();
				System.out.println("Generat folder: " + foldername);
			}

			if (isFolderExist)
			{
				String filePath = "";
				// Everything before the last separator is the source list, one file per token.
				filePath = pathArgs.substring(0,pathArgs.lastIndexOf(PATH_SEPARATOR));
				StringTokenizer stn = new StringTokenizer(filePath, PATH_SEPARATOR);
				while (stn.hasMoreTokens())
				{
					filePath = stn.nextToken().replaceAll("\"", "");
					
					// ** If the source file is LAZ, convert it to LAS on the fly
					String fnName = "";
					String outFullPath = "";
					String fileNodataval = nodataval;
					// LAZ input is decompressed to a sibling .las by laszip from the grid path's
					// lib folder, and waitFor blocks until it finishes. This conversion runs only
					// on Windows, yet the .las name becomes the task input on every OS. Errors are
					// only printed.
					if(filePath.toUpperCase().endsWith(".LAZ"))
					{
						fnName = filePath.substring(0, filePath.length()-4) + ".las";
						try 
						{
							String osname = System.getProperty("os.name").toLowerCase();
							if (osname.contains("window"))
							{
								String cmdpath = Registry.VDATUM_GRIDPATH + "\\lib\\";
								Process process = Runtime.getRuntime().exec(new String[] {cmdpath + "laszip", "-i", filePath, "-o", fnName});
								process.waitFor();
								fileNodataval = "7979797";
							}
						} catch (Exception e) 
						{
							System.out.println("Error: " + e.getMessage());
						}
					}
					else {
						fnName = filePath;
					}
					
					// The readability check uses the original path, so for LAZ input it tests the
					// .laz file.
					File file = new File(Registry.makeOSIString(filePath));
					if (!file.exists() || !file.canRead())
					{
						System.err.println("Source file is not found or not readable ["
									+ filePath + "]");
						// A missing source stops the loop, but tasks already queued for earlier
						// files remain.
						this.returnVal = -1;
						throw new Exception("Source file is not found or not readable ["
										+ filePath + "]");
					}
					String newfolder = foldername;
					// The output path is the output folder plus the source file's name, with .laz
					// swapped for .las below.
					newfolder = Registry.makeOSIString(newfolder + System.getProperty("file.separator") + file.getName());
	
					// ** If the source file is LAZ, the output is written as LAS
					if(filePath.toUpperCase().endsWith(".LAZ"))
					{
						outFullPath = newfolder.substring(0, newfolder.length()-4) + ".las";	
					}
					else {
						outFullPath = newfolder;							
					}
					// Tasks are only queued here and are not run by execute.
					VDatum.addTaskNADCON5(new FileTransformNADCON5(
							iargs, dataFormat, fnName, outFullPath, lascls, fileNodataval));
				}
			}
		}
		return returnVal;
	}// Of execute

	/**
	 * @return - for PointTransform
	 */
	public String getSimpleGeoString()
	{
		// Returns null unless a point transform created the console.
		if (this.vconsole != null)
		{
			return vconsole.toString();
		} else
		{
			return null;
		}
	}

	public PointDescription[] getPointData()
	{
		// Returns a new array holding the same PointDescription references, or an empty array when
		// there are no points.
		if (this.pointData != null && this.pointData.length > 0)
		{
			PointDescription[] pds = new PointDescription[this.pointData.length];
			System.arraycopy(this.pointData, 0, pds, 0, this.pointData.length);
			return pds;
		} else
		{
			return new PointDescription[] {};
		}
	}

	public String toString()
	{
		return this.vstring;
	}

	public void getPointReport()
	{
		if (this.pointData != null && this.pointData.length > 0)
		{
			// Passes the negated report flag to PointReport.
			new PointReport(!this.preport, pointData);
		}
	}

	/** * get EPOCH attributes */
	private void getEPOCHinfo() 
	{
		String epochvals = "";
		// Takes the last token starting with "epoch" and drops "epoch" plus one separator
		// character: "epoch:2010.0:2020.0" gives in 2010.0 and out 2020.0. With no such token, the
		// split yields one element and both epochs stay unchanged.
		String[] klst = this.iargs.split(" ");
		for (String s: klst)
		{
			if(s.startsWith("epoch"))
			{
				epochvals = s.substring(s.indexOf("epoch") + "epoch".length()+1);
			}
		}
		if (!epochvals.equals("null:null"))
		{
			String[] vals = epochvals.split(":");
			if (vals.length > 1)
			{
				this.inEpoch = Double.valueOf(vals[0]);
				this.outEpoch = Double.valueOf(vals[1]);
			}
		}
		else
		{
			this.inEpoch = 0;
			this.outEpoch = 0;
		}
	}

}// Of class VDatumNADCON5_CMD
