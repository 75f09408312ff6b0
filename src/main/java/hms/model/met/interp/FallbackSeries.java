package hms.model.met.interp;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import hms.geo.adjust.PointSet;
import hms.met.adjust.GridPoints;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Writes interpolated values for gridded basins as one series of grid records: each step's values
 * become a grid stored under the pathname of the method's interpolated series, with the label as
 * B part, the first record's A part, and the step's start and end as D and E parts.
 */
public class FallbackSeries implements GridSink, GridInfoWriter
{
	private static final DateTimeFormatter PART = DateTimeFormatter.ofPattern("ddMMMyyyy:HHmm", Locale.ENGLISH);

	private final String label;
	private final String partA;
	private final String dssPath;
	private final GriddedData data = new GriddedData();
	private GridInfo info;

	/**
	 * @param label the B part of the records
	 * @param partA the A part of the records
	 * @param dssPath the pathname of the method's interpolated series
	 */
	public FallbackSeries(String label, String partA, String dssPath)
	{
		this.label = label;
		this.partA = partA;
		this.dssPath = dssPath;
	}

	@Override
	public void applyPoints(PointSet points, String gridSource, int count)
	{
		if (points instanceof GridPoints grid)
		{
			info = GridInfoFactory.createGridInfo(grid.getGrid(), gridSource, DssDataType.PER_CUM);
		}
	}

	@Override
	public void write(float[] values, int row, int col, LocalDateTime time)
	{
		if (info == null)
		{
			return;
		}
		LocalDateTime start = time.minusMinutes(col);
		DSSPathname path = new DSSPathname(dssPath);
		path.setAPart(partA);
		path.setBPart(label);
		path.setDPart(PART.format(start).toUpperCase(Locale.ENGLISH));
		path.setEPart(PART.format(time).toUpperCase(Locale.ENGLISH));
		info.setGridTimes(Date.from(start.atZone(ZoneId.of("UTC")).toInstant()),
				Date.from(time.atZone(ZoneId.of("UTC")).toInstant()));
		data.setPathname(path.getPathname());
		data.storeGriddedData(info, values);
	}

	@Override
	public void finish()
	{
		data.closeDSSFile();
	}

	@Override
	public GridInfo gridInfo()
	{
		return info;
	}
}
