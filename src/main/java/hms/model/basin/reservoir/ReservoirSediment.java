/*
 * Computes a per-time-step sediment trap efficiency for a reservoir element from the route's
 * storage at a capacity elevation, an annual inflow volume and two curve constants. The inflow can
 * be scaled each step by a percent gage. The scaling table percentByCell is filled only by
 * refresh, so until refresh runs the inflow is unscaled. Each setter skips unchanged values, then
 * notifies the generic listeners followed by the SedimentListener ones. readParameters and
 * writeSummary handle the text form, and the rename and delete callbacks keep the gage name in
 * step with the data store.
 */
package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class ReservoirSediment extends LossMethod
{
	/*
	 * ================ Variables ================
	 */
	private final ParameterValue elevationAtCapacity;
	/**
	 * Held in thousands of volume units; getInflowVolume multiplies by 1000 before use.
	 */
	private final ParameterValue annualInflowVolume;
	private boolean usePercentInflowGage;
	private String percentInflowGageName;
	private final ParameterValue constantA;
	private final ParameterValue constantB;

	/**
	 * Percent of annual inflow for each compute step, indexed by TimeStep.getIndex(); null means
	 * no scaling is applied.
	 */
	private double[] percentByCell;

	/**
	 * Gage wrapper for percentInflowGageName; null when the name is empty or the gage manager has
	 * no PERCENT record of that name.
	 */
	private PercentGage percentInflowGage;

	/*
	 * ================ Constructors ================
	 */
	public ReservoirSediment(final ReservoirElement re)
	{
		super(re);
		// The element's display precision is applied to the two dimensional parameters only; the
		// constants keep their own.
		final int decimals = re.getDecimals();
		usePercentInflowGage = false;
		percentInflowGageName = "";

		elevationAtCapacity = new ParameterValue(-420.0, 8850.0, 2,
				UnitDimension.LENGTH_MEDIUM, "METERS", "FEET");
		elevationAtCapacity.setDecimals(decimals);

		annualInflowVolume = new ParameterValue(0.1, 10000000000.0, 2,
				UnitDimension.VOLUME_LARGE, "1000 M3", "AC-FT");
		annualInflowVolume.setDecimals(decimals);

		constantA = new ParameterValue(90.0, 100.0, 2,
				UnitDimension.NON_DIMENSIONAL, "", "");
		constantB = new ParameterValue(4.0, 9.0, 2,
				UnitDimension.NON_DIMENSIONAL, "", "");

		percentInflowGage = null;
	}

	/**
	 * Copies the parameters into new ParameterValue objects and looks the gage up again by name
	 * instead of reusing the source's PercentGage, so the copy gets its own wrapper bound to
	 * itself.
	 */
	public ReservoirSediment(final ReservoirSediment source,
			final ReservoirElement parent)
	{
		super(source, parent);
		usePercentInflowGage = source.isUsePercentInflowGage();
		percentInflowGageName = source.getPercentInflowGageName();
		elevationAtCapacity = new ParameterValue(source.getElevationAtCapacity());
		annualInflowVolume = new ParameterValue(source.getAnnualInflowVolume());
		constantA = new ParameterValue(source.getConstantA());
		constantB = new ParameterValue(source.getConstantB());

		if ((percentInflowGageName != null) && (percentInflowGageName.length() > 0))
		{
			final SeriesRecord gs = DataStore.getGageManager().findGage(
					percentInflowGageName, GageType.PERCENT);
			if (gs != null)
			{
				percentInflowGage = new PercentGage(this, gs);
			}
		}
	}

	/*
	 * ================ Overrides ================
	 */
	@Override
	public SedimentMethodType getType()
	{
		return SedimentMethodType.BRUNE_VARIABLE_TRAP;
	}

	@Override
	protected double getEfficiency(final TimeStep time, final double vol)
	{
		// The formula yields a percent, so dividing by 100 gives the fraction expected by the base
		// class; the vol argument is not used.
		return computeTrapEfficiency(time) / 100.0;
	}

	/*
	 * ================ Methods ================
	 */
	// Trap efficiency in percent from the capacity-to-inflow ratio, clamped to 0..100
	private double computeTrapEfficiency(final TimeStep time)
	{
		final double storage = getStorageAtCapacity();
		final double inflow = getInflowVolume(time);
		// Worked example: storage 1000 and inflow 10000 give a ratio of 0.1, and 0.1^0.35 ≈ 0.447.
		// With B = 6 the exponent is -2.68, so 2·e^-2.68 ≈ 0.137. With A = 95 the result is
		// 95·0.863 ≈ 82.0 percent.
		final double site = storage / inflow;
		final double et = constantA.value() * (1
				- 2 * Math.exp(-constantB.value() * Math.pow(site, 0.35)));
		// Small ratios make the bracket negative (whenever B·ratio^0.35 < ln 2), and the floor
		// lifts that to 0. A zero inflow makes the ratio infinite, so the result is exactly A. If
		// storage is also zero the ratio is NaN, which Math.max and Math.min pass through.
		return Math.min(100.0, Math.max(0.0, et));
	}

	private double getStorageAtCapacity()
	{
		final ReservoirElement re = getReservoirElement();
		final double elevation = elevationAtCapacity.getComputeValue().value();
		// Storage comes from the route's elevation-storage relation evaluated at the capacity
		// elevation.
		return re.getRoute().getStorage(elevation);
	}

	private double getInflowVolume(final TimeStep time)
	{
		// Annual inflow volume is stored in thousands
		double infvol = annualInflowVolume.getComputeValue().value() * 1000.0;

		if (percentByCell != null)
		{
			// Example: an annual value of 500 becomes 500000, and a cell percent of 25 cuts it to
			// 125000. The step index must fall within the loaded table.
			infvol *= percentByCell[time.getIndex()] / 100.0;
		}
		return infvol;
	}

	/*
	 * ================ Accessors ================
	 */
	@Override
	public void setDecimals(final int d)
	{
		super.setDecimals(d);
		elevationAtCapacity.setDecimals(d);
		annualInflowVolume.setDecimals(d);
	}

	@Override
	public int validate(final MessagePoster mp)
	{
		// Starts from the base class error count and adds one for each problem posted here.
		int err = super.validate(mp);

		final Object[] args = new Object[1];
		args[0] = getReservoirElement().getName();

		final ParameterValue ep = getElevationAtCapacity();
		if (!ep.isDefined())
		{
			mp.postMessage(46800, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			err++;
		}
		else if (ep.checkRange() != 0)
		{
			mp.postMessage(46801, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			err++;
		}
		else
		{
			// The bounds check treats the first and last route elevations as the lowest and
			// highest points of the table, so a capacity elevation outside that span is rejected.
			final double[] elevations = getReservoirElement().getRoute().getElevations();

			final double ev = ep.getComputeValue().value();
			if (ev < elevations[0])
			{
				mp.postMessage(46809, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				err++;
			} else if (ev > elevations[elevations.length - 1])
			{
				mp.postMessage(46810, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				err++;
			}
		}

		final ParameterValue vp = getAnnualInflowVolume();
		if (!vp.isDefined())
		{
			mp.postMessage(46802, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			err++;
		}
		else if (vp.checkRange() != 0)
		{
			mp.postMessage(46803, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			err++;
		}

		final ParameterValue ap = getConstantA();
		if (!ap.isDefined())
		{
			mp.postMessage(46804, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			err++;
		}
		else if (ap.checkRange() != 0)
		{
			mp.postMessage(46805, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			err++;
		}

		final ParameterValue bp = getConstantB();
		if (!bp.isDefined())
		{
			mp.postMessage(46806, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			err++;
		}
		else if (bp.checkRange() != 0)
		{
			mp.postMessage(46807, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			err++;
		}

		// Gage checks run only when percent scaling is switched on; the name is not checked
		// otherwise.
		if (isUsePercentInflowGage())
		{
			final String gn = getPercentInflowGageName();
			if ((gn == null) || gn.isBlank())
			{
				mp.postMessage(46811, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				err++;
			}
			else
			{
				// The attached gage is used first; if none is attached, the manager is searched by
				// name.
				final SeriesRecord rain = resolveInflowGage(true);
				if (rain == null)
				{
					final Object[] gageErrArgs = new Object[2];
					gageErrArgs[0] = gn;
					gageErrArgs[1] = getReservoirElement().getName();
					mp.postMessage(46808, gageErrArgs, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					err++;
				}
			}
		}
		return err;
	}

	// Falls back to a lookup by name when no gage is attached
	private SeriesRecord resolveInflowGage(final boolean quiet)
	{
		SeriesRecord sr = null;
		try
		{
			sr = percentInflowGage.getGage();
		}
		catch (final NullPointerException npe)
		{
			if (quiet)
			{
				final String rn = getPercentInflowGageName();
				sr = DataStore.getGageManager().findGage(rn, GageType.PERCENT);
			}
		}
		return sr;
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// The table is reloaded after the base refresh so it reflects the current flag, gage name
		// and compute run window.
		loadPercentTable();
	}

	private void loadPercentTable()
	{
		final String percentName = getPercentInflowGageName();
		// Loaded only when usePercentInflowGage is on and a name is set. Otherwise it
		// is cleared so stale cells are not used.
		if (isUsePercentInflowGage() && (percentName != null) && (percentName.length() > 0))
		{
			final AbstractComputeRun run = getComputeRun();
			final LocalDateTime start = run.getStartTime();
			final LocalDateTime end = run.getEndTime();
			final int interval = run.getInterval();
			// Reads the PERCENT series over the run's start-to-end window at the run interval,
			// giving one value per compute step.
			percentByCell = loadPercentByCell(percentName, GageType.PERCENT,
					start, end, interval);
		}
		else
		{
			percentByCell = null;
		}
	}

	/**
	 * Returns a new ParameterValue built from the field rather than the field itself.
	 */
	public synchronized ParameterValue getElevationAtCapacity()
	{
		return new ParameterValue(elevationAtCapacity);
	}

	public synchronized void setElevationAtCapacity(final HecDouble hd)
	{
		// Values are compared by their string form; an unchanged value returns early, so no
		// listener hears about it.
		if (elevationAtCapacity.getHecDouble().toString()
				.equals(hd.toString()))
		{
			return;
		}
		elevationAtCapacity.setValue(hd);
		notifyElevationChanged(elevationAtCapacity);
	}

	public synchronized int setElevationAtCapacityName(final String name)
	{
		if (elevationAtCapacity.getHecDouble().toString().equals(name))
		{
			return 0;
		}
		// The text is parsed with the expression digit count from the global settings, and the
		// return is 0 on every path.
		final int decs = DataStore.getSettings().getExpressionDigits();
		elevationAtCapacity.parseValue(name, decs);
		notifyElevationChanged(elevationAtCapacity);
		return 0;
	}

	public synchronized ParameterValue getAnnualInflowVolume()
	{
		return new ParameterValue(annualInflowVolume);
	}

	public synchronized void setAnnualInflowVolume(final HecDouble hd)
	{
		if (annualInflowVolume.getHecDouble().toString().equals(hd.toString()))
		{
			return;
		}
		annualInflowVolume.setValue(hd);
		notifyVolumeChanged(annualInflowVolume);
	}

	public synchronized int setAnnualInflowVolumeName(final String name)
	{
		if (annualInflowVolume.getHecDouble().toString().equals(name))
		{
			return 0;
		}
		final int decs = DataStore.getSettings().getExpressionDigits();
		annualInflowVolume.parseValue(name, decs);
		notifyVolumeChanged(annualInflowVolume);
		return 0;
	}

	public synchronized ParameterValue getConstantA()
	{
		return new ParameterValue(constantA);
	}

	public synchronized void setConstantA(final HecDouble hd)
	{
		if (constantA.getHecDouble().toString().equals(hd.toString()))
		{
			return;
		}
		constantA.setValue(hd);
		notifyConstantAChanged(constantA);
	}

	public synchronized int setConstantAName(final String name)
	{
		if (constantA.getHecDouble().toString().equals(name))
		{
			return 0;
		}
		final int decs = DataStore.getSettings().getExpressionDigits();
		constantA.parseValue(name, decs);
		notifyConstantAChanged(constantA);
		return 0;
	}

	public synchronized ParameterValue getConstantB()
	{
		return new ParameterValue(constantB);
	}

	public synchronized void setConstantB(final HecDouble hd)
	{
		if (constantB.getHecDouble().toString().equals(hd.toString()))
		{
			return;
		}
		constantB.setValue(hd);
		notifyConstantBChanged(constantB);
	}

	public synchronized int setConstantBName(final String name)
	{
		if (constantB.getHecDouble().toString().equals(name))
		{
			return 0;
		}
		final int decs = DataStore.getSettings().getExpressionDigits();
		constantB.parseValue(name, decs);
		notifyConstantBChanged(constantB);
		return 0;
	}

	public synchronized boolean isUsePercentInflowGage()
	{
		return usePercentInflowGage;
	}

	public synchronized void setUsePercentInflowGage(final boolean percent)
	{
		if (usePercentInflowGage == percent)
		{
			return;
		}
		usePercentInflowGage = percent;
		notifyPercentGageChanged(usePercentInflowGage);
	}

	public synchronized String getPercentInflowGageName()
	{
		return percentInflowGageName;
	}

	public synchronized int setPercentInflowGageName(final String name)
	{
		// Names compare without regard to case, so changing only the letter case is treated as no
		// change.
		if (percentInflowGageName.compareToIgnoreCase(name) == 0)
		{
			return 0;
		}

		if (percentInflowGage != null)
		{
			// The old wrapper is disposed before it is replaced, so at most one PercentGage
			// belongs to this object.
			percentInflowGage.dispose();
			percentInflowGage = null;
		}
		percentInflowGageName = name;
		if ((percentInflowGageName != null) && (percentInflowGageName.length() > 0))
		{
			final SeriesRecord gs = DataStore.getGageManager().findGage(
					percentInflowGageName, GageType.PERCENT);
			if (gs != null)
			{
				percentInflowGage = new PercentGage(this, gs);
			}
		}
		// Listeners are notified even when the new name matches no gage and percentInflowGage
		// stays null.
		notifyPercentGageNameChanged(percentInflowGageName);
		return 0;
	}

	/*
	 * ================ Input/Output ================
	 */
	@Override
	public void readParameters(final List<ParameterLine> lines)
	{
		// A single scratch value is reused for each numeric key and parsed with 2 decimals. Values
		// go through the public setters, so listeners fire while reading.
		final ParameterValue pv = new ParameterValue();
		for (final ParameterLine pl : lines)
		{
			if (pl.done)
			{
				continue;
			}
			if (pl.key.equalsIgnoreCase("ElevationAtCapacity"))
			{
				pv.parseValue(pl.value, 2);
				setElevationAtCapacity(pv.getHecDouble());
				// Lines consumed here are flagged done.
				pl.done = true;
			}
			else if (pl.key.equalsIgnoreCase("AnnualInflowVolume"))
			{
				pv.parseValue(pl.value, 2);
				setAnnualInflowVolume(pv.getHecDouble());
				pl.done = true;
			}
			else if (pl.key.equalsIgnoreCase("ConstantA"))
			{
				pv.parseValue(pl.value, 2);
				setConstantA(pv.getHecDouble());
				pl.done = true;
			}
			else if (pl.key.equalsIgnoreCase("ConstantB"))
			{
				pv.parseValue(pl.value, 2);
				setConstantB(pv.getHecDouble());
				pl.done = true;
			}
			else if (pl.key.equalsIgnoreCase("UsePercentAnnualInflowGage"))
			{
				// Only "Yes", in any case, enables the gage; any other text disables it.
				setUsePercentInflowGage(pl.value.equalsIgnoreCase("Yes"));
				pl.done = true;
			}
			else if (pl.key.equalsIgnoreCase("PercentAnnualInflowGageName"))
			{
				setPercentInflowGageName(pl.value);
				pl.done = true;
			}
			else if (pl.key.equalsIgnoreCase("EndSedimentMethod"))
			{
				// Parsing here stops at the method's end marker, and the base class is then given
				// the whole list.
				break;
			}
		}
		super.readParameters(lines);
	}

	@Override
	public void writeSummary(final PrintWriter out)
	{
		super.writeSummary(out);

		// Undefined parameters are left out of the summary, while the use-gage flag is always
		// printed.
		ParameterValue pv = getElevationAtCapacity();
		if (pv.isDefined())
		{
			out.println("     Elevation At Capacity: " + pv.format(2));
		}
		pv = getAnnualInflowVolume();
		if (pv.isDefined())
		{
			out.println("     Annual Inflow Volume: " + pv.format(2));
		}
		pv = getConstantA();
		if (pv.isDefined())
		{
			out.println("     Constant A: " + pv.format(2));
		}
		pv = getConstantB();
		if (pv.isDefined())
		{
			out.println("     Constant B: " + pv.format(2));
		}
		out.println("     Use Percent Annual Inflow Gage: " + (
				isUsePercentInflowGage() ? "Yes" : "No"));

		final String name = getPercentInflowGageName();
		if ((name != null) && (name.length() > 0))
		{
			out.println("     Percent Annual Inflow Gage Name: " + name);
		}
		out.println("     End Sediment Method: ");
	}

	@Override
	public int onRecordRenamed(final String oldName, final String newName,
			final GageType type)
	{
		// The count returned by the base class is increased by one when this method's gage name is
		// updated.
		int err = super.onRecordRenamed(oldName, newName, type);

		if (type.equals(GageType.PERCENT))
		{
			// Names are matched through DataPaths rather than plain string equality.
			if (DataPaths.getInstance().equals(oldName, getPercentInflowGageName()))
			{
				setPercentInflowGageName(newName);
				err++;
			}
		}
		return err;
	}

	@Override
	public int onRecordDeleted(final String name, final GageType type)
	{
		int err = super.onRecordDeleted(name, type);
		if (type.equals(GageType.PERCENT))
		{
			if (DataPaths.getInstance().equals(
					name, getPercentInflowGageName()))
			{
				// An empty name detaches the gage and leaves no reference to the deleted record.
				setPercentInflowGageName("");
				err++;
			}
		}
		return err;
	}

	private List<SedimentListener> getListeners()
	{
		final List<SedimentListener> rv = new ArrayList<>();
		// Matching listeners are copied while the list is locked, so callbacks run on the copy
		// outside the lock.
		synchronized (listeners)
		{
			for (final ComponentListener cl : listeners)
			{
				if (cl instanceof SedimentListener)
				{
					rv.add((SedimentListener) cl);
				}
			}
		}
		return rv;
	}

	private void notifyElevationChanged(final ParameterValue elevationAtCapacity)
	{
		// Generic listeners are told first, then each SedimentListener receives the new value.
		notifyListeners();
		for (final SedimentListener sl : getListeners())
		{
			sl.elevationAtCapacityChanged(elevationAtCapacity);
		}
	}

	private void notifyVolumeChanged(final ParameterValue annualInflowVolume)
	{
		notifyListeners();
		for (final SedimentListener sl : getListeners())
		{
			sl.annualInflowVolumeChanged(annualInflowVolume);
		}
	}

	private void notifyConstantAChanged(final ParameterValue constantA)
	{
		notifyListeners();
		for (final SedimentListener sl : getListeners())
		{
			sl.constantAChanged(constantA);
		}
	}

	private void notifyConstantBChanged(final ParameterValue constantB)
	{
		notifyListeners();
		for (final SedimentListener sl : getListeners())
		{
			sl.constantBChanged(constantB);
		}
	}

	private void notifyPercentGageChanged(final boolean percentGage)
	{
		// Only the generic listeners are told of the flag change.
		notifyListeners();
		for (final SedimentListener sl : getListeners())
		{
		}
	}

	private void notifyPercentGageNameChanged(final String percentGageName)
	{
		// Only the generic listeners are told of the gage name change.
		notifyListeners();
		for (final SedimentListener sl : getListeners())
		{
		}
	}
}
