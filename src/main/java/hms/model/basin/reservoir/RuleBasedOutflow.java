/*
 * Computes reservoir releases for each time step from an ordered list of storage zones and the
 * release rules attached to them. routeStep picks the first zone whose level at the step's time is
 * at or above the starting stage. It loads main and auxiliary release limits from that zone's
 * controls and narrows them by any maximum rate of change. In routing mode 1 it then iterates link
 * flows against the water budget, and in every mode it applies downstream-flow controls one side
 * after the other. Results are written as end-of-step values to the outflow or auxiliary series.
 * The zone limits, the cached controlled links and the modified flag carry state between calls,
 * and hasPendingWork reads that flag to ask the model for another routing pass.
 */
package hms.model.basin.reservoir;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.ControlledLink;
import hms.model.basin.hydraulics.ControlledLinkHolder;
import hms.model.basin.hydraulics.HydraulicLink;
import hms.model.basin.hydraulics.LinkComparator;
import hms.model.basin.hydraulics.LinkRoute;
import hms.model.basin.hydraulics.LinkWrapper;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.data.DataStore;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuleBasedOutflow extends HydraulicElement {

	/**
	 * Flow difference below which solveOutflow treats successive outflow estimates as converged;
	 * prepare copies its number into flowTolerance.
	 */
	private final ParameterValue outflowTolerance;
	/**
	 * Upper bound checked by hasPendingWork; the allowed range is 1 to 10 with no decimals, and
	 * the default is 2.
	 */
	private final ParameterValue maximumPasses;
	/**
	 * Search order matters: findZoneForStage takes the first zone whose level is at or above the
	 * stage, so list order decides which rules apply.
	 */
	private final List<ReservoirZone> zones;
	/**
	 * Null until the first routeStep; getControls and computeCurrentFlow dereference it, so they
	 * throw NullPointerException before a zone is chosen.
	 */
	private ReservoirZone currentZone;
	/**
	 * Release limits of the current zone, reloaded by updateZoneLimits only when the zone changes;
	 * 1e20 stands for no upper limit and 0 for no lower limit.
	 */
	private double maxMainRelease;
	private double minMainRelease;
	private double maxAuxRelease;
	private double minAuxRelease;
	/**
	 * Allowed release change per hour, because routeStep scales it by minutes/60; -Float.MAX_VALUE
	 * turns rate limiting off.
	 */
	private double maxRateChange;
	private double flowTolerance;
	/**
	 * Set when a solve inside applyControls changes a link; prepare and initStorage clear it, and
	 * hasPendingWork reads it.
	 */
	private boolean modified;
	/**
	 * Filled lazily by getControlledLinks and reused on later calls.
	 */
	private List<ControlledLink> controlledLinks;

	public RuleBasedOutflow(final ReservoirElement element, final ManagedTimeSeries storageSeries, final ManagedTimeSeries auxSeries) {
		super(element, storageSeries, auxSeries);
		// Bounds are 0.0001 to 100 with four decimals; the default 0.001 is set while the
		// parameter is in unit system 2, and the parameter is then switched to the element's unit
		// system.
		outflowTolerance = new ParameterValue(0.0001d, 100d, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS");
		this.outflowTolerance.setUnitSystem(2);
		this.outflowTolerance.setValue(0.001, 3);
		this.outflowTolerance.setUnitSystem(getElement().getUnitSystem());
		this.maximumPasses = new ParameterValue(1d, 10d, 0, UnitDimension.NON_DIMENSIONAL, "", "");
		this.maximumPasses.setValue(2d, 0);
		this.zones = new ArrayList<>();
		this.currentZone = null;
	}

	public RuleBasedOutflow(final RuleBasedOutflow source, final ReservoirElement newElement, final ManagedTimeSeries newStorage, final ManagedTimeSeries newAux) {
		super(source, newElement, newStorage, newAux);
		this.outflowTolerance = new ParameterValue(source.getOutflowTolerance());
		this.maximumPasses = new ParameterValue(source.getMaximumPasses());
		// Each zone is duplicated and bound to this outflow instead of being shared with the
		// source; currentZone starts null, so the first routeStep selects a zone afresh.
		this.zones = new ArrayList<>();
		for (ReservoirZone zone : source.getZones()) {
			this.zones.add(new ReservoirZone(zone, this));
		}
		this.currentZone = null;
	}

	@Override
	public OutflowMethod getType() {
		return OutflowMethod.RULE_BASED;
	}

	public ParameterValue getOutflowTolerance() {
		// Builds a new ParameterValue under stateLock, so callers cannot alter the held tolerance.
		stateLock.lock();
		try {
			return new ParameterValue(outflowTolerance);
		} finally {
			stateLock.unlock();
		}
	}

	/** Sets the outflow tolerance parameter. */
	private void setOutflowTolerance(final HecDouble value) {
		// An equal value returns early with no notification; adapters are notified only after
		// stateLock is released.
		boolean handle = false;
		stateLock.lock();
		try {
			if (StringUtil.isSameValue(this.outflowTolerance, value)) return;
			this.outflowTolerance.setValue(value);
			handle = true;
		} finally {
			stateLock.unlock();
		}
		if (handle) notifyToleranceChanged(outflowTolerance);
	}

	public void setOutflowToleranceText(final String value) {
		boolean notify = false;
		stateLock.lock();
		try {
			// Entering the same text as the current text form does nothing; parsing uses the data
			// store's precision.
			if (this.outflowTolerance.toString().equals(value)) return;
			final int precision = DataStore.getInstance().getPrecision();
			this.outflowTolerance.setValue(value, precision);
			notify = true;
		} finally {
			stateLock.unlock();
		}
		if (notify) notifyToleranceChanged(outflowTolerance);
	}

	public ParameterValue getMaximumPasses() {
		stateLock.lock();
		try {
			return new ParameterValue(maximumPasses);
		} finally {
			stateLock.unlock();
		}
	}

	/** Set the maximum number of passes parameter. */
	private void setMaximumPasses(final HecDouble value) {
		// Follows the same pattern as the tolerance setter: an equal value does nothing, and the
		// notification runs outside the lock.
		boolean handle = false;
		stateLock.lock();
		try {
			if (StringUtil.isSameValue(this.maximumPasses, value)) return;
			this.maximumPasses.setValue(value);
			handle = true;
		} finally {
			stateLock.unlock();
		}
		if (handle) notifyMaxPassesChanged(maximumPasses);
	}

	public void setMaximumPassesText(final String value) {
		boolean notify = false;
		stateLock.lock();
		try {
			if (this.maximumPasses.toString().equals(value)) return;
			final int precision = DataStore.getInstance().getPrecision();
			this.maximumPasses.setValue(value, precision);
			notify = true;
		} finally {
			stateLock.unlock();
		}
		if (notify) notifyMaxPassesChanged(maximumPasses);
	}

	public List<ReservoirZone> getZones() {
		// Returns the live list without locking; changes made through it bypass the adapter
		// notices that addZone and removeZone send.
		return zones;
	}

	public int getZoneCount() {
		return zones.size();
	}

	public void setZoneCount(final int count) {
		// Shrinks by repeatedly removing the last zone and grows by appending zones named by their
		// 1-based position; for example, going from 2 to 4 zones appends zones named 3 and 4.
		final int size = getZoneCount();
		final int diff = count - size;
		if (diff == 0) return;
		if (diff < 0) {
			for (int i = count; i < size; i++)
				removeZone(getZones().get(getZoneCount() - 1));
		} else {
			for (int i = size; i < count; i++)
				addZone(createZone(i + 1));
		}
	}

	public boolean addZone(final ReservoirZone zone) {
		final List<ReservoirZone> list = getZones();
		boolean flag = false;
		// A zone equal to one already held is ignored: the method returns false and sends no
		// notification.
		for (ReservoirZone rzs : list) {
			if (rzs.equals(zone)) {
				flag = true;
				break;
			}
		}
		boolean rtn = false;
		if (!flag) {
			rtn = list.add(zone);
			notifyZoneAdded(zone);
		}
		return rtn;
	}

	public boolean removeZone(final ReservoirZone zone) {
		boolean rtn = false;
		// Only the first equal zone is removed; adapters hear of the removal before the list
		// changes and receive a change notice after it.
		final Iterator<ReservoirZone> iter = getZones().iterator();
		while (iter.hasNext()) {
			final ReservoirZone rzs = iter.next();
			if (rzs.equals(zone)) {
				notifyZoneRemoved(zone);
				iter.remove();
				notifyZoneChanged(zone);
				rtn = true;
				break;
			}
		}
		return rtn;
	}

	public ReservoirZone createZone(final int id) {
		final String name = Integer.toString(id);
		return new ReservoirZone(this, name);
	}

	private List<ZoneControl> getControls() {
		// Returns only the current zone's controls.
		return getCurrentZone().getControls();
	}

	@Override
	public void readProperties(final List<ParameterLine> lines) {
		// Base properties are read first, and this loop handles only lines that are not yet marked
		// done.
		super.readProperties(lines);
		final ParameterValue temp = new ParameterValue();
		for (ParameterLine line : lines) {
			if (line.done) continue;
			// Each StorageZone line starts a zone named by its value; the zone reads its own
			// settings from the same line list before addZone drops any duplicate.
			if (line.key.equalsIgnoreCase("StorageZone")) {
				final ReservoirZone zone = new ReservoirZone(this, line.value);
				zone.readProperties(lines);
				addZone(zone);
			} else if (line.key.equalsIgnoreCase("OutflowTolerance")) {
				// Parsed at two decimals into a scratch value and stored through the private
				// setter, so adapters hear only of real changes.
				temp.setValue(line.value, 2);
				setOutflowTolerance(temp.getValue());
				line.done = true;
			} else if (line.key.equalsIgnoreCase("MaximumNumberPasses")) {
				temp.setValue(line.value, 2);
				setMaximumPasses(temp.getValue());
				line.done = true;
			}
		}
	}

	@Override
	public synchronized void writeSummary(final PrintWriter pw) {
		super.writeSummary(pw);
		// Prints the tolerance to two decimals and the passes as a whole number, then each zone's
		// summary in list order.
		pw.println("    Outflow Tolerance: " + getOutflowTolerance().formatValue(2));
		pw.println("    Maximum Number Passes: " + getMaximumPasses().intValue());
		for (ReservoirZone rzs : getZones())
			rzs.writeSummary(pw);
	}

	@Override
	public void setInterval(final int interval) {
		super.setInterval(interval);
		// Re-syncs the tolerance's unit system with the element, and every zone receives the new
		// interval.
		outflowTolerance.setUnitSystem(getElement().getUnitSystem());
		for (ReservoirZone rzs : getZones())
			rzs.setInterval(interval);
	}

	@Override
	public int countProblems() {
		// Tolerance and passes add at most one problem each, with unset checked before invalid. An
		// empty zone list adds one problem; otherwise each zone with problems posts one message
		// and adds its full count, so a zone with 3 problems adds 3.
		int count = super.countProblems();
		final ReservoirElement element = getElement();
		final Object[] value = {element.getName()};
		if (!outflowTolerance.isSet()) {
			element.postMessage(46306, value, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		} else if (outflowTolerance.getProblemCode() != 0) {
			element.postMessage(46307, value, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		if (!maximumPasses.isSet()) {
			element.postMessage(46308, value, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		} else if (maximumPasses.getProblemCode() != 0) {
			element.postMessage(46309, value, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		List<ReservoirZone> zns = getZones();
		if (zns.isEmpty()) {
			element.postMessage(46303, value, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		} else {
			for (ReservoirZone zone : zns) {
				int num = zone.countProblems();
				if (num > 0) {
					element.postMessage(46304, value, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					count += num;
				}
			}
		}
		return count;
	}

	@Override
	public void prepare() {
		super.prepare();
		// Caches the tolerance as a plain number for solveOutflow's convergence test.
		flowTolerance = getOutflowTolerance().toHecDouble().value();
		setModified(false);
	}

	@Override
	public void initStorage(final TimeStep time, final boolean reset) {
		// Clears the pass flag before the base class initialises storage, so no stale change
		// triggers an extra pass.
		setModified(false);
		super.initStorage(time, reset);
	}

	@Override
	public void routeStep(final TimeStep time) {
		final LocalDateTime localtime = time.getTime();
		final int interval = time.getMinutes();
		// Zone selection uses the stage at the start of the step and throws ModelException when no
		// zone covers it.
		final double initialStage = getElevationSeries().getStartValue(time);
		findZoneForStage(initialStage, localtime);
		final OutflowState cs = new OutflowState();
		cs.intervalSeconds = interval * 60d;
		// The value from the zone's getFlowAt serves below as zoneStorage and, through
		// toElevation, as zoneStage.
		final double initialFlow = computeCurrentFlow(localtime);
		cs.stage = initialStage;

		// Every link takes its state for this time before the controlled links are refreshed.
		for (HydraulicLink link : getLinks()) {
			link.updateAt(localtime);
		}
		updateLinks(localtime);

		final int routingMode = getElement().getModel().getRoutingMode();
		// In mode 1 the starting releases are summed from the links at the current stage; in other
		// modes they are the end values written by the previous pass.
		if (routingMode == 1) {
			cs.mainRelease = sumLinkFlows(cs, false);
			if (hasAuxiliaryFlow()) cs.auxRelease = sumLinkFlows(cs, true);
			else cs.auxRelease = 0.0;
		} else {
			cs.mainRelease = getOutflowSeries().getEndValue(time);
			if (hasAuxiliaryFlow()) cs.auxRelease = getAuxSeries().getEndValue(time);
			else cs.auxRelease = 0.0;
		}
		// Average inflow is the mean of the step's start and end values; start storage is scaled
		// by 1000 before the budget uses it.
		cs.averageInflow = (getInflowSeries().getStartValue(time) + getInflowSeries().getEndValue(time)) / 2.0;
		cs.startStorage = getStorageSeries().getStartValue(time) * 1000.0;
		cs.zoneStorage = initialFlow;
		cs.zoneStage = toElevation(initialFlow);
		// solveOutflow steers toward the zone storage only in mode 1 and only when that storage is
		// positive.
		if (routingMode == 1) cs.targetZone = initialFlow > 0.0;
		else cs.targetZone = false;
		// initialStorage holds the outflow series start value; startRelease adds the auxiliary
		// start value when an auxiliary control exists, and -Float.MAX_VALUE marks that value as
		// absent.
		final double initialStorage = getOutflowSeries().getStartValue(time);
		double initialAux = -Float.MAX_VALUE;
		final boolean hasAux = getElement().hasAuxControl();
		if (hasAux) initialAux = getAuxSeries().getStartValue(time);
		if (initialAux != -Float.MAX_VALUE) cs.startRelease = initialStorage + initialAux;
		else cs.startRelease = initialStorage;
		// Without a rate limit the band is [min(max, min), max]. With one, each limit is clamped
		// into start outflow ± minutes/60 × rate; for example, 15 minutes, rate 40 and start
		// outflow 100 give a step of 10, so a zone band of 0 to 200 becomes 90 to 110.
		double minMain = Math.min(maxMainRelease, minMainRelease);
		double maxMain = Math.max(minMain, maxMainRelease);
		double au = minMainRelease, cl = maxMainRelease;
		if (maxRateChange != -Float.MAX_VALUE) {
			final double step = interval / 60.0 * maxRateChange;
			au = initialStorage - step;
			cl = initialStorage + step;
			minMain = Math.min(cl, Math.max(au, minMain));
			maxMain = Math.max(minMain, Math.min(cl, maxMain));
		}
		cs.minRelease = minMain;
		cs.maxRelease = maxMain;
		// Mode 1 solves the main side first (flag false) and then the auxiliary side (flag true).
		if (routingMode == 1) {
			solveOutflow(cs, time, false); // assume main
		}
		// Auxiliary rate bounds default to 0 and 1e20 and are tightened only when both a rate
		// limit and an auxiliary start value exist.
		double minAux, al = 0.0, maxAux;
		double ah = +1e20;
		if (hasAux) {
			minAux = this.minAuxRelease;
			maxAux = Math.max(minAux, maxAuxRelease);
			if (maxRateChange != -Float.MAX_VALUE && initialAux != -Float.MAX_VALUE) {
				final double step = interval / 60.0 * maxRateChange;
				al = initialAux - step;
				ah = initialAux + step;
				minAux = Math.min(ah, Math.max(al, minAux));
				maxAux = Math.max(minAux, Math.min(ah, maxAux));
			}
			cs.minRelease = minAux;
			cs.maxRelease = maxAux;
			if (routingMode == 1) {
				solveOutflow(cs, time, true); // assume auxiliary
			}
		}
		// Rebuilds the band as zone limits intersected with the rate bounds, lowering the minimum
		// to the maximum if they cross; au and cl equal the plain zone limits when there is no
		// rate limit.
		minMain = Math.max(minMainRelease, au);
		maxMain = Math.min(maxMainRelease, cl);
		minMain = Math.min(minMain, maxMain);
		maxMain = Math.max(minMain, maxMain);
		cs.minRelease = minMain;
		cs.maxRelease = maxMain;
		applyControls(time, cs, false);
		if (hasAux) {
			minAux = Math.max(this.minAuxRelease, al);
			maxAux = Math.min(maxAuxRelease, ah);
			minAux = Math.min(minAux, maxAux);
			maxAux = Math.max(minAux, maxAux);
			cs.minRelease = minAux;
			cs.maxRelease = maxAux;
			applyControls(time, cs, true);
		}
		// The base class completes the step after the end-of-step releases are written.
		super.routeStep(time);
	}

	private void setModified(final boolean b) {
		modified = b;
	}

	private boolean isModified() {
		return modified;
	}

	@Override
	public boolean hasPendingWork() {
		// The routing mode value acts as the pass number here. With downstream-flow controls, mode
		// 1 always asks for another pass; a later pass asks again only if it changed a link and
		// its number is below maximumPasses. With the default of 2, a modified pass 2 stops and
		// posts a warning instead.
		final int current = getElement().getModel().getRoutingMode();
		if (hasDownstreamFlowControl()) {
			if (current == 1) return true;
			if (isModified()) {
				if (current < maximumPasses.intValue()) return true;
				final String name = getElement().getName();
				postMessage(46305, new Object[]{name}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		return false;
	}

	private boolean hasDownstreamFlowControl() {
		// Scans the controls of every zone, not only the current one, so one downstream-flow rule
		// anywhere enables extra passes.
		final List<ReservoirZone> zones = getZones();
		for (ReservoirZone zone : zones) {
			for (ZoneControl control : zone.getControls()) {
				boolean flag = false;
				switch (control.getType()) {
					case MINIMUM_DOWNSTREAM_FLOW:
					case MAXIMUM_DOWNSTREAM_FLOW:
					case SPECIFIED_DOWNSTREAM_FLOW:
						flag = true;
						break;
				}
				if (flag) return true;
			}
		}
		return false;
	}

	private void applyControls(final TimeStep step, final OutflowState state, final boolean primary) {
		// min and max carry over from one control to the next, so several downstream-flow controls
		// narrow the band cumulatively.
		double min = state.minRelease;
		double max = state.maxRelease;
		final int mode = getElement().getModel().getRoutingMode();
		for (ZoneControl control : getControls()) {
			// The defaults 0 and 1e20 leave unbounded any side that the control does not
			// constrain.
			double lweff = 0.0;
			double rsweff = 1e20;
			String link;
			int disp;
			switch (control.getType()) {
				case MINIMUM_DOWNSTREAM_FLOW:
					link = control.getLinkName();
					lweff = control.getValue().toHecDouble().value();
					disp = control.getLinkRef().intValue();
					break;
				case MAXIMUM_DOWNSTREAM_FLOW:
					link = control.getLinkName();
					rsweff = control.getValue().toHecDouble().value();
					disp = control.getLinkRef().intValue();
					break;
				case SPECIFIED_DOWNSTREAM_FLOW: {
					link = control.getLinkName();
					final double target = control.getValue().toHecDouble().value();
					final double tol = control.getTolerance().toHecDouble().value();
					// A specified flow becomes the band target ± tolerance with its lower edge
					// floored at 0; for example, target 100 and tolerance 10 give 90 to 110.
					lweff = Math.max(target - tol, 0.0);
					rsweff = target + tol;
					disp = control.getLinkRef().intValue();
					break;
				}
				default:
					continue;
			}
			// Skips controls whose link is not on this side, or whose name finds no element in the
			// basin.
			if (!getElement().hasLink(link, primary)) {
				continue;
			}
			final BasinElement target = findDownstreamElement(link);
			if (target == null) {
				continue;
			}
			double adjustment;
			// Mode 1 extrapolates the downstream value. Other modes read the end value at the step
			// rolled by the control's link reference and extrapolate only when that value is
			// missing.
			if (mode == 1) {
				adjustment = extrapolateStage(target, step, disp);
			} else {
				TimeStep rollStep = step.roll(disp);
				adjustment = target.getSeries().getEndValue(rollStep);
				if (StringUtil.isMissing(adjustment)) {
					adjustment = extrapolateStage(target, step, disp);
				}
			}
			// Subtracts state.mainRelease when the flag is false and state.auxRelease when it is
			// true. For example, a downstream value of 70 and a release of 20 leave 50, so a
			// minimum of 100 raises the release floor to at least 50.
			adjustment -= (!primary ? state.mainRelease : state.auxRelease);
			min = Math.max(Math.max(min, lweff - adjustment), 0.0);
			max = Math.max(min, Math.min(max, rsweff - adjustment));
			state.minRelease = min;
			state.maxRelease = max;
			// Links on this side are refreshed before each solve, and any solve that changes a
			// link sets modified for hasPendingWork.
			updateLinksByType(step.getTime(), primary);
			state.targetZone = state.zoneStorage > 0.0;
			if (solveOutflow(state, step, primary)) {
				setModified(true);
			}
		}
	}

	/** Projects the target's value ahead by a linear fit through its last three values. */
	private double extrapolateStage(final BasinElement target, final TimeStep time, final double disp) {
		// When the step index is 2 or less, the start value is returned as is. Otherwise x is 0,
		// interval and 2×interval for the values two steps back, one step back and now, and the
		// fit is evaluated at disp + 3×interval, clamped at 0. For example, interval 60 with
		// values 10, 12 and 14 gives slope 240/7200 and intercept 10, so disp 0 yields 16.
		double value;
		if (time.getIndex() <= 2) {
			value = target.getSeries().getStartValue(time);
		} else {
			final int interval = target.getSeries().getInterval();
			final int pts = 3;
			final double[] temp1 = new double[pts];
			final double[] temp2 = new double[pts];
			double sum1 = 0.0, sum2 = 0.0, sum3 = 0.0, sum4 = 0.0;
			for (int i = 0; i < pts; i++) {
				temp1[i] = (double) i * interval;
				temp2[i] = target.getSeries().getStartValue(time.stepBack((pts - 1 - i) * interval));
				sum1 += temp1[i];
				sum2 += (temp1[i] * temp1[i]);
				sum3 += (temp2[i]);
				sum4 += (temp1[i] * temp2[i]);
			}
			final double slope = (sum4 - ((sum1 * sum3) / pts)) / (sum2 - Math.pow(sum1, 2.0) / pts);
			value = Math.max(sum3 / pts - slope * (sum1 / pts) + slope * (disp + pts * interval), 0.0);
		}
		return value;
	}

	private void updateLinks(final LocalDateTime time) {
		final List<ControlledLink> links = getControlledLinks();
		for (ControlledLink link : links) {
			link.refresh(time);
		}
	}

	/**
	 * Refreshes only the links whose route owner is on the requested side.
	 */
	private void updateLinksByType(final LocalDateTime time, final boolean primary) {
		final List<ControlledLink> links = getControlledLinks();
		for (ControlledLink link : links) {
			final LinkRoute route = link.getRoute();
			final HydraulicLink owner = route.getOwner();
			if (owner.isPrimary() == primary) {
				link.refreshAt(time);
			}
		}
	}

	/**
	 * Searches the whole basin by name; applyControls treats a null result as no match.
	 */
	private BasinElement findDownstreamElement(final String link) {
		return getElement().getBasin().find(link);
	}

	/**
	 * Selects the first zone whose value at the given time is at or above the
	 * stage, refreshing the release limits when the zone changes.
	 */
	private void findZoneForStage(final double stage, final LocalDateTime time) {
		// Zones whose level equals the sentinel are passed over; limits are reloaded only when the
		// chosen zone differs from currentZone.
		final List<ReservoirZone> list = getZones();
		boolean found = false;
		for (ReservoirZone zone : list) {
			final double threshold = zone.getValueAt(time);
			if (threshold != -Float.MAX_VALUE) {
				if (stage <= threshold) {
					if (!zone.equals(currentZone)) {
						updateZoneLimits(zone);
					}
					currentZone = zone;
					found = true;
					break;
				}
			}
		}
		// Posts an error with the stage, its unit label and the time, then stops the run with
		// ModelException; in unit system 1 the stage is converted by a library factor and labelled
		// ft.
		if (!found) {
			final ReservoirElement element = getElement();
			final Object[] message = new Object[4];
			message[0] = element.getName();
			HecDouble temp = new HecDouble(stage, 2);
			if (element.getUnitSystem() == 1) {
				temp.multiply(HecDataConversion.conversionFactor(100, 200));
				message[2] = "ft";
			} else {
				message[2] = "m";
			}
			message[1] = temp.toString();
			message[3] = time.toString();
			element.postMessage(46300, message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException();
		}
	}

	private ReservoirZone getCurrentZone() {
		return currentZone;
	}

	private void updateZoneLimits(final ReservoirZone zone) {
		// Each limit falls back to 1e20 or 0 when its control is absent.
		ZoneControl control = findControl(zone, ControlType.MAXIMUM_RELEASE_MAIN);
		if (control != null) {
			maxMainRelease = control.getValue().toHecDouble().value();
		} else {
			maxMainRelease = +1e20;
		}
		control = findControl(zone, ControlType.MINIMUM_RELEASE_MAIN);
		if (control != null) {
			minMainRelease = control.getValue().toHecDouble().value();
		} else {
			minMainRelease = 0.0;
		}
		// A specified release intersects the band with value ± tolerance, or with the bare value
		// when no tolerance is set; for example, with no min or max control, value 50 and
		// tolerance 5 give 45 to 55.
		control = findControl(zone, ControlType.SPECIFIED_RELEASE_MAIN);
		if (control != null) {
			double value = control.getValue().toHecDouble().value();
			double upper = value;
			ParameterValue temp = control.getTolerance();
			if (temp.isSet()) {
				value -= temp.toHecDouble().value();
				upper += temp.toHecDouble().value();
			}
			minMainRelease = Math.max(minMainRelease, value);
			maxMainRelease = Math.min(maxMainRelease, upper);
		}
		control = findControl(zone, ControlType.MAXIMUM_RELEASE_AUXILIARY);
		if (control != null) {
			maxAuxRelease = control.getValue().toHecDouble().value();
		} else {
			maxAuxRelease = +1e20;
		}
		control = findControl(zone, ControlType.MINIMUM_RELEASE_AUXILIARY);
		if (control != null) {
			minAuxRelease = control.getValue().toHecDouble().value();
		} else {
			minAuxRelease = 0.0;
		}
		control = findControl(zone, ControlType.SPECIFIED_RELEASE_AUXILIARY);
		if (control != null) {
			double value = control.getValue().toHecDouble().value();
			double upper = value;
			ParameterValue temp = control.getTolerance();
			if (temp.isSet()) {
				value -= temp.toHecDouble().value();
				upper += temp.toHecDouble().value();
			}
			minAuxRelease = Math.max(minAuxRelease, value);
			maxAuxRelease = Math.min(maxAuxRelease, upper);
		}
		control = findControl(zone, ControlType.MAX_RATE_FLOW_CHANGE);
		if (control != null) {
			maxRateChange = control.getValue().toHecDouble().value();
		} else {
			// This sentinel tells routeStep to skip rate limiting.
			maxRateChange = -Float.MAX_VALUE;
		}
	}

	private ZoneControl findControl(final ReservoirZone zone, final ControlType type) {
		return zone.getControl(type);
	}

	private double computeCurrentFlow(final LocalDateTime time) {
		return getCurrentZone().getFlowAt(time);
	}

	/**
	 * Gets all controlled links associated with this reservoir, sorted.
	 * Links held by holders, wrappers and multi-links are unwrapped
	 * before they are collected.
	 */
	private List<ControlledLink> getControlledLinks() {
		// Built once on first call and then reused. Multi-link members are fetched by 1-based
		// position, and sorting with LinkComparator fixes the order in which solveOutflow offers
		// links an adjustment.
		if (controlledLinks == null) {
			controlledLinks = new ArrayList<>();
			final List<HydraulicLink> links = super.getLinks();
			for (HydraulicLink link : links) {
				if (link instanceof ControlledLinkHolder holder) {
					if (holder.getWrapper().getTarget() instanceof ControlledLink target) {
						controlledLinks.add(target);
					}
				} else if (link instanceof MultiLink multi) {
					final int count = multi.getLinkCount();
					for (int i = 0; i < count; i++) {
						if (multi.getLinkAt(i + 1).getTarget() instanceof ControlledLink target) {
							controlledLinks.add(target);
						}
					}
				} else if (link instanceof LinkWrapper wrapper
						&& wrapper.getHolder().getTarget() instanceof ControlledLink target) {
					controlledLinks.add(target);
				}
			}
			final LinkComparator comparator = new LinkComparator();
			controlledLinks.sort(comparator);
		}
		return controlledLinks;
	}

	/** Finds state that satisfies the reservoir water budget equation */
	private boolean solveOutflow(final OutflowState state, final TimeStep timeWindow, final boolean primary) {
		boolean result = false;
		// Below minimumStage(2) nothing is solved, no series value is written, and false is
		// returned.
		if (state.stage < minimumStage(2)) return result;
		final LocalDateTime time = timeWindow.getTime();
		// The summed route flow of this side's controlled links caps any upward adjustment.
		final double inflow = sumLinkFlow(state, time, primary);
		double adjustment = 0.0, outflow = 0.0;
		final List<ControlledLink> links = getControlledLinks();
		boolean init = false;
		for (int i = 0; i < 100; i++) {
			if (i > 0) {// if not initial pass
				if (state.targetZone) {
					// Takes 90% of the release change that would bring the budgeted end storage to
					// the zone storage. For example, start storage 1,000,000, 3600 s, average
					// inflow 50, and start release and outflow of 40 give end storage 1,036,000;
					// against a zone storage of 1,000,000 the adjustment is 0.9 × 36000 / 3600 =
					// 9.
					adjustment = 0.90 * ((state.startStorage + state.intervalSeconds * (state.averageInflow - (state.startRelease + outflow) / 2.0) - state.zoneStorage) / state.intervalSeconds);
					init = true;
				}
				// Without zone targeting the adjustment starts at 0, and these caps alone pull the
				// outflow into the release band; an adjustment that would exceed the capping flow
				// keeps only 99% of the gap.
				if (outflow + adjustment > inflow) // cap adjustment
					adjustment = 0.99 * (inflow - outflow);
				if (outflow + adjustment > state.maxRelease) adjustment = state.maxRelease - outflow;
				else if (outflow + adjustment < state.minRelease) adjustment = state.minRelease - outflow;
			}
			if (Math.abs(adjustment) > 0.001) // 0.001 is threshold
			{
				// only the first link that accepts the adjustment is changed
				for (ControlledLink link : links) {
					LinkRoute route = link.getRoute();
					HydraulicLink solver = route.getOwner();
					if (solver.isPrimary() != primary) {
						continue;
					}
					// The link is given the midpoint of the current stage and the zone stage.
					final double value = 0.5 * (state.stage + state.zoneStage);
					final boolean done = link.applyFlow(time, value, adjustment);
					if (done) {
						result = true;
						break;
					}
				}
			}
			final double total = sumLinkFlows(state, primary);
			// A sentinel from any link ends the loop with the last outflow estimate.
			if (total == -Float.MAX_VALUE) {
				break;
			}
			if (i > 0) {
				// The end storage implied by the newly summed outflow.
				double test = state.startStorage + state.intervalSeconds * (state.averageInflow - (state.startRelease + total) / 2.0);
				//  Exit if we converged to previous estimate
				if (init && Math.abs(test - state.zoneStorage) < 0.001 * state.zoneStorage) {
					outflow = total;
					break;
				}
				// Exit on relative or absolute convergence
				final double check = Math.abs(outflow - total);
				// For example, with a total of 500 the loop stops when the change is at most 0.005
				// or is below flowTolerance.
				if (check <= 0.00001 * total || check < flowTolerance) {
					outflow = total;
					break;
				}
				// Relaxation technique
				outflow += 0.99 * (total - outflow);
			} else {
				outflow = total;
			}
		}
		// The flag true writes the auxiliary series and false writes the outflow series; after 100
		// passes without convergence, the last relaxed estimate is written.
		if (primary) {
			getAuxSeries().setEndValue(timeWindow, outflow);
		} else {
			getOutflowSeries().setEndValue(timeWindow, outflow);
		}
		return result;
	}

	private double sumLinkFlows(final OutflowState state, final boolean primary) {
		// Each link on this side has its limit set from linkLimit before its flow is read at the
		// stage; with no matching links the sum is 0.
		final List<HydraulicLink> links = super.getLinks();
		double outflow = 0.0;
		if (!links.isEmpty()) {
			for (HydraulicLink link : links) {
				if (link.isPrimary() != primary) {
					continue;
				}
				final double thres = linkLimit(link);
				link.setLimit(thres);
				final double flow = link.getFlow(state.stage);
				if (flow == -Float.MAX_VALUE) {
					return -Float.MAX_VALUE;
				}
				outflow += flow;
			}
		}
		return outflow;
	}

	private double sumLinkFlow(final OutflowState state, final LocalDateTime time, final boolean primary) {
		// Uses the same side filter as sumLinkFlows, but sums the controlled links' route flows at
		// the given time.
		final List<ControlledLink> links = getControlledLinks();
		double inflow = 0.0;
		if (!links.isEmpty()) {
			for (ControlledLink link : links) {
				final LinkRoute route = link.getRoute();
				final HydraulicLink solver = route.getOwner();
				if (solver.isPrimary() != primary) {
					continue;
				}
				final double flow = route.getFlow(state.stage, time);
				inflow += flow;
			}
		}
		return inflow;
	}

	/// Adapter management

	private void notifyZoneAdded(final ReservoirZone zone) {
		// Only ReservoirAdapter listeners are called, and the element is then marked changed.
		getAdapters().stream()
		.filter(ReservoirAdapter.class::isInstance)
		.map(ReservoirAdapter.class::cast)
		.forEach(adapter -> adapter.onCellInitialized(zone));
		getElement().notifyChanged();
	}

	private void notifyZoneRemoved(final ReservoirZone zone) {
		getAdapters().stream()
		.filter(ReservoirAdapter.class::isInstance)
		.map(ReservoirAdapter.class::cast)
		.forEach(adapter -> adapter.onCellFinished(zone));
		getElement().notifyChanged();
	}

	private void notifyZoneChanged(final ReservoirZone zone) {
		getAdapters().stream()
		.filter(ReservoirAdapter.class::isInstance)
		.map(ReservoirAdapter.class::cast)
		.forEach(adapter -> adapter.onCellUpdated(zone));
		getElement().notifyChanged();
	}

	private void notifyToleranceChanged(final ParameterValue outflowTolerance) {
		// Adapters receive a new ParameterValue built from the tolerance; unlike the zone notices,
		// this notice does not mark the element changed.
		final List<?> adapters = getAdapters();
		final ParameterValue copy = new ParameterValue(outflowTolerance);
		adapters.stream()
		.filter(ReservoirAdapter.class::isInstance)
		.map(ReservoirAdapter.class::cast)
		.forEach(adapter -> adapter.onElevationChanged(copy));
	}

	private void notifyMaxPassesChanged(final ParameterValue maximumPasses) {
		final List<?> adapters = getAdapters();
		final ParameterValue copy = new ParameterValue(maximumPasses);
		adapters.stream()
		.filter(ReservoirAdapter.class::isInstance)
		.map(ReservoirAdapter.class::cast)
		.forEach(adapter -> adapter.onVolumeChanged(copy));
	}

	/**
	 * {@inheritDoc}
	 * In addition, support zone elevations and storages.
	 */
	@Override
	public int renameRecordReference(final String oldName, final String newName, final DataType pattern) {
		// Each zone can add up to two renames: its elevation name under the daily elevation
		// pattern and its storage name under the storage pattern.
		int count = super.renameRecordReference(oldName, newName, pattern);
		for (ReservoirZone zone : zones) {
			final boolean elevation = DataType.DAILY_ELEVATION_PATTERN.equals(pattern);
			final boolean elevationMatch = oldName.equals(zone.getElevationName());
			if (elevation && elevationMatch) {
				zone.setElevationName(newName);
				count++;
			}
			final boolean storage = DataType.STORAGE_PATTERN.equals(pattern);
			final boolean storageMatch = oldName.equals(zone.getStorageName());
			if (storage && storageMatch) {
				zone.setStorageName(newName);
				count++;
			}
		}
		return count;
	}

	@Override
	public int removeRecordReference(final String name, final DataType pattern) {
		// Delegates to renameRecordReference with an empty new name and returns its count.
		return renameRecordReference(name, "", pattern);
	}

}
