package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;

import hms.util.HecTimeConverter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the pathnames of the blocks that a regular time series is stored in over a time span:
 * one pathname per block, each with the block's start date as its D part. The block length follows
 * from the interval: a day of minute values, a month of hourly values, and so on.
 */
public class DssPathnameBuilder {

	private static final DateTimeFormatter D_PART = DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.ENGLISH);

	private final int dssVersion;
	private String aPart = "";
	private String bPart = "";
	private String cPart = "";
	private String fPart = "";
	private int interval = 60;

	/**
	 * @param dssVersion the version of the .dss file the records are in
	 */
	public DssPathnameBuilder(int dssVersion) {
		this.dssVersion = dssVersion;
	}

	/** @param value the A part */
	public void setAPart(String value) {
		aPart = value;
	}

	/** @param value the B part */
	public void setBPart(String value) {
		bPart = value;
	}

	/** @param value the C part */
	public void setCPart(String value) {
		cPart = value;
	}

	/** @param value the F part */
	public void setFPart(String value) {
		fPart = value;
	}

	/** @param minutes the interval between values, which gives the E part */
	public void setInterval(int minutes) {
		interval = minutes;
	}

	/** @return the version of the .dss file the records are in */
	public int getDssVersion() {
		return dssVersion;
	}

	/**
	 * @param start the span's start
	 * @param end the span's end
	 * @return the pathnames of the blocks that the span touches, in time order
	 */
	public List<String> pathnames(HecTime start, HecTime end) {
		String ePart = HecTimeSeriesBase.getEPartFromInterval(interval);
		int[] blockSize = new int[1];
		DSSPathname.getTSIntervalSeconds(ePart, blockSize);
		List<String> paths = new ArrayList<>();
		if (blockSize[0] == 0 || start == null || end == null) {
			return paths;
		}
		TemporalUnit unit = HecTimeConverter.blockSizeUnit(blockSize[0]);
		LocalDateTime last = end.getLocalDateTime();
		LocalDate block = blockStart(start.getLocalDateTime().toLocalDate(), unit);
		while (!block.atStartOfDay().isAfter(last)) {
			DSSPathname path = new DSSPathname();
			path.setAPart(aPart);
			path.setBPart(bPart);
			path.setCPart(cPart);
			path.setDPart(block.format(D_PART).toUpperCase(Locale.ENGLISH));
			path.setEPart(ePart);
			path.setFPart(fPart);
			paths.add(path.pathname());
			block = block.plus(1, unit);
		}
		return paths;
	}

	/**
	 * @param start the span's start
	 * @param end the span's end
	 * @return the pathnames, as {@link #pathnames(HecTime, HecTime)}
	 */
	public String[] getPathnames(HecTime start, HecTime end) {
		return pathnames(start, end).toArray(new String[0]);
	}

	/**
	 * @param start the span's start
	 * @param end the span's end
	 * @return the pathnames, as {@link #pathnames(HecTime, HecTime)}
	 */
	public List<String> buildPathnames(HecTime start, HecTime end) {
		return pathnames(start, end);
	}

	/**
	 * The first day of the block that holds a date.
	 */
	private static LocalDate blockStart(LocalDate date, TemporalUnit unit) {
		if (unit == ChronoUnit.DAYS) {
			return date;
		}
		if (unit == ChronoUnit.MONTHS) {
			return date.withDayOfMonth(1);
		}
		if (unit == ChronoUnit.YEARS) {
			return date.withDayOfYear(1);
		}
		int span = unit == ChronoUnit.DECADES ? 10 : 100;
		return LocalDate.of(date.getYear() - Math.floorMod(date.getYear(), span), 1, 1);
	}
}
