package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.basin.ReservoirAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.Conduit;
import hms.model.basin.hydraulics.ControlStructureMethod;
import hms.model.basin.hydraulics.DamBreach;
import hms.model.basin.hydraulics.DamTopElement;
import hms.model.basin.hydraulics.DamTopType;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.HydraulicLink;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.basin.hydraulics.PipingDamBreach;
import hms.model.basin.hydraulics.ProgressIndicator;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.hydraulics.PumpType;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Level-pool routing through a reservoir's outflow structures: its outlets, spillways, dam tops,
 * pumps, dam breach, seepage and additional release. The outflow at a storage is the sum of the
 * structures' flows at the pool elevation of that storage, each against the tailwater of its outlet
 * as the outlet's flow at the start of the step sets it. Structures may release to the main outlet
 * or to the auxiliary one; the auxiliary flow is kept apart and leaves through the reservoir's
 * diversion.
 */
public class HydraulicElement extends BaseRoute {

    private final List<Conduit> outlets = new ArrayList<>();
    private final List<MultiLink> spillways = new ArrayList<>();
    private final List<DamTopElement> damTops = new ArrayList<>();
    private final List<Pump> pumps = new ArrayList<>();
    private DamBreach damBreach;
    private DamSeepage damSeepage;
    private AdditionalRelease release;
    private ReservoirEvaporation evaporation;
    private final Tailwater tailwater;
    private final Tailwater alternateTailwater;
    private boolean adaptiveControl;
    private final ManagedTimeSeries auxSeries;
    private double mainTailwater;
    private double auxTailwater;

    /**
     * @param element the reservoir that owns the route
     * @param inflow the reservoir's inflow series
     * @param lateralInflow a lateral inflow series, or null
     */
    public HydraulicElement(ReservoirElement element, ManagedTimeSeries inflow, ManagedTimeSeries lateralInflow) {
        super(element, inflow, lateralInflow);
        targetVariable = RoutingCurveType.ELEVATION_STORAGE;
        tailwater = new Tailwater(true, element.getUnitSystem());
        alternateTailwater = new Tailwater(false, element.getUnitSystem());
        auxSeries = new ManagedTimeSeries(DssDataType.INST_VAL, 2,
                new DataUnits("M3/S", "CFS", DataUnits.conversionFactor(120, 220)));
        auxSeries.setSpec(SeriesType.AUXILIARY_FLOW);
        evaporation = new ConstantEvaporation(element);
    }

    /**
     * Copies a route's settings for another reservoir; the structures are copied by their
     * records.
     */
    public HydraulicElement(HydraulicElement source, ReservoirElement element, ManagedTimeSeries inflow,
                            ManagedTimeSeries lateralInflow) {
        this(element, inflow, lateralInflow);
        copySettingsOf(source);
    }

    private void copySettingsOf(HydraulicElement source) {
        StringWriter text = new StringWriter();
        try (PrintWriter pw = new PrintWriter(text)) {
            source.writeSummary(pw);
        }
        List<ParameterLine> lines = new ArrayList<>();
        for (String line : text.toString().split("\\R")) {
            if (line.contains(":")) {
                lines.add(ParameterLine.parse(line, false, false));
            }
        }
        readProperties(lines);
    }

    @Override
    public OutflowMethod getRouteType() {
        return getType();
    }

    @Override
    public OutflowMethod getType() {
        return OutflowMethod.OUTFLOW_STRUCTURES;
    }

    @Override
    public Set<RoutingCurveType> getRoutingCurveTypes() {
        return Set.of(RoutingCurveType.ELEVATION_STORAGE, RoutingCurveType.ELEVATION_AREA);
    }

    @Override
    public synchronized void copyFrom(BaseRoute source) {
        if (source instanceof HydraulicElement other && other != this) {
            super.copyFrom(source);
            clearStructures();
            adaptiveControl = false;
            copySettingsOf(other);
        }
    }

    private void clearStructures() {
        for (HydraulicLink link : getLinks()) {
            link.dispose();
        }
        outlets.clear();
        spillways.clear();
        damTops.clear();
        pumps.clear();
        damBreach = null;
        damSeepage = null;
        release = null;
    }

    // ------------------------------------------------------------------
    // Structures
    // ------------------------------------------------------------------

    /**
     * @return every structure: outlets, spillways, dam tops, pumps, then breach, seepage and
     *         release
     */
    public List<HydraulicLink> getLinks() {
        List<HydraulicLink> links = new ArrayList<>(outlets);
        links.addAll(spillways);
        links.addAll(damTops);
        links.addAll(pumps);
        if (damBreach != null) {
            links.add(damBreach);
        }
        if (damSeepage != null) {
            links.add(damSeepage);
        }
        if (release != null) {
            links.add(release);
        }
        return links;
    }

    private static <T> T item(List<T> list, int index) {
        return index >= 1 && index <= list.size() ? list.get(index - 1) : null;
    }

    /** @return the number of outlets */
    public int getOutletCount() {
        return outlets.size();
    }

    /** @return the outlet of a number, from 1, or null */
    public Conduit getOutlet(int index) {
        return item(outlets, index);
    }

    /** @return the number of outlets */
    public int getConduitCount() {
        return outlets.size();
    }

    /** @return the outlet of a number, from 1, or null */
    public Conduit getConduit(int index) {
        return item(outlets, index);
    }

    /** @return the number of spillways */
    public int getSpillwayCount() {
        return spillways.size();
    }

    /** @return the spillway of a number, from 1, or null */
    public MultiLink getSpillway(int index) {
        return item(spillways, index);
    }

    /**
     * Puts a spillway of a method at a number: one there of another method is replaced, keeping
     * its outlet, and the number after the last adds one.
     *
     * @param type the method
     * @param index the spillway's number, from 1
     */
    public void setSpillwayType(ProgressIndicator type, int index) {
        MultiLink current = getSpillway(index);
        if (current != null && current.getType() == type) {
            return;
        }
        MultiLink spillway = MultiLink.create(type, getElement());
        spillway.setIndex(index);
        if (current != null) {
            spillway.setAuxiliary(current.isAuxiliaryOutlet());
            spillways.set(index - 1, spillway);
            current.dispose();
        } else if (index == spillways.size() + 1) {
            spillways.add(spillway);
        } else {
            return;
        }
        fireHydraulicsChanged(spillway);
    }

    /** @return the number of dam tops */
    public int getDamTopCount() {
        return damTops.size();
    }

    /** @return the dam top of a number, from 1, or null */
    public DamTopElement getDamTop(int index) {
        return item(damTops, index);
    }

    /**
     * Puts a dam top of a method at a number: one there of another method is replaced, and the
     * number after the last adds one.
     *
     * @param type the method
     * @param index the dam top's number, from 1
     * @return the dam top at that number
     */
    public DamTopElement replaceDamTop(DamTopType type, int index) {
        DamTopElement current = getDamTop(index);
        if (current != null && current.getType() == type) {
            return current;
        }
        DamTopElement damTop = DamTopElement.create(type, getElement());
        damTop.setIndex(index);
        if (current != null) {
            damTop.setAuxiliary(current.isAuxiliaryOutlet());
            damTops.set(index - 1, damTop);
            current.dispose();
        } else if (index == damTops.size() + 1) {
            damTops.add(damTop);
        } else {
            return null;
        }
        fireHydraulicsChanged(damTop);
        return damTop;
    }

    /** @return the number of pumps */
    public int getPumpCount() {
        return pumps.size();
    }

    /** @return the pump of a number, from 1, or null */
    public Pump getPump(int index) {
        return item(pumps, index);
    }

    /**
     * Adds orifice outlets after the last, or removes the last outlets, until the route holds the
     * number given; an outlet's method is chosen afterwards.
     *
     * @param count the number of outlets
     */
    public void setOutletCount(int count) {
        resize(outlets, count, () -> Conduit.create(ControlStructureMethod.ORIFICE_OUTLET, getElement()));
    }

    /**
     * Adds broad-crested spillways after the last, or removes the last spillways, until the route
     * holds the number given; a spillway's method is chosen in its own editor.
     *
     * @param count the number of spillways
     */
    public void setSpillwayCount(int count) {
        resize(spillways, count, () -> MultiLink.create(ProgressIndicator.BROAD_CRESTED_SPILLWAY, getElement()));
    }

    /**
     * Adds level dam tops after the last, or removes the last dam tops, until the route holds the
     * number given; a dam top's method is chosen in its own editor.
     *
     * @param count the number of dam tops
     */
    public void setDamTopCount(int count) {
        resize(damTops, count, () -> DamTopElement.create(DamTopType.LEVEL_DAM_TOP, getElement()));
    }

    /**
     * Adds head-discharge pumps after the last, or removes the last pumps, until the route holds
     * the number given.
     *
     * @param count the number of pumps
     */
    public void setPumpCount(int count) {
        resize(pumps, count, () -> new HeadDischargePump(getElement()));
    }

    /**
     * Gives the dam an overtopping breach, or takes its breach away.
     *
     * @param flag whether the dam breaks
     */
    public void setDamBreak(boolean flag) {
        if (flag == hasDamBreak()) {
            return;
        }
        DamBreach old = damBreach;
        damBreach = flag ? new DamBreach(getElement()) : null;
        if (old != null) {
            old.dispose();
        }
        fireHydraulicsChanged(flag ? damBreach : old);
    }

    /**
     * Numbers new structures from the list's end, as the file's blocks are numbered.
     */
    private <T extends HydraulicLink> void resize(List<T> list, int count, Supplier<T> create) {
        while (list.size() > Math.max(count, 0)) {
            T last = list.remove(list.size() - 1);
            last.dispose();
            fireHydraulicsChanged(last);
        }
        while (list.size() < count) {
            T link = create.get();
            list.add(link);
            link.setIndex(list.size());
            fireHydraulicsChanged(link);
        }
    }

    /** @return true when the dam has a breach */
    public boolean hasDamBreak() {
        return damBreach != null;
    }

    /** @return the dam breach, or null */
    public DamBreach getDamBreach() {
        return damBreach;
    }

    /** @return true when the dam seeps */
    public boolean hasDamSeepage() {
        return damSeepage != null;
    }

    /** @return the dam seepage, or null */
    public DamSeepage getDamSeepage() {
        return damSeepage;
    }

    /** @return true when the reservoir has an additional release */
    public boolean hasAddRelease() {
        return release != null;
    }

    /** @return the additional release, or null */
    public AdditionalRelease getRelease() {
        return release;
    }

    /** @return true when water evaporates from the pool */
    public boolean hasEvaporation() {
        return evaporation != null && evaporation.getType() == EvaporationType.MONTHLY_EVAPORATION;
    }

    @Override
    public boolean isMonthlyEvaporation() {
        return hasEvaporation();
    }

    @Override
    public ReservoirEvaporation getEvaporation() {
        return evaporation;
    }

    /** @return true when the release rules may move the structures' gates */
    public boolean isAdaptiveControl() {
        return adaptiveControl;
    }

    /** @return the main outlet's tailwater */
    public Tailwater getTailwater() {
        return tailwater;
    }

    /** @return the auxiliary outlet's tailwater */
    public Tailwater getAlternateTailwater() {
        return alternateTailwater;
    }

    /**
     * Tells the reservoir's listeners that a structure changed.
     */
    private void fireHydraulicsChanged(HydraulicLink link) {
        for (Object listener : getListeners()) {
            if (listener instanceof ReservoirAdapter adapter) {
                adapter.hydraulicsChanged(link);
            }
        }
        getElement().markModified();
    }

    // ------------------------------------------------------------------
    // Compute
    // ------------------------------------------------------------------

    /**
     * @return true when the reservoir sends flow to an auxiliary element
     */
    public boolean hasAuxiliaryFlow() {
        return getElement().getDiversionTarget() != null;
    }

    /** @return the auxiliary outflow series */
    public ManagedTimeSeries getAuxSeries() {
        return auxSeries;
    }

    /**
     * @param curve the curve's number, from 1; the pool has one
     * @return the lowest elevation of the pool's curve
     */
    public double minimumStage(int curve) {
        double[] elevations = getElevations();
        return elevations.length == 0 ? MISSING : elevations[0];
    }

    /**
     * The tailwater a structure discharges against: its outlet's tailwater at the start of the
     * step.
     *
     * @param link the structure
     * @return the elevation, or -Float.MAX_VALUE when the outlet has none
     */
    protected double linkLimit(HydraulicLink link) {
        return link.isAuxiliaryOutlet() ? auxTailwater : mainTailwater;
    }

    @Override
    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        super.setTimeWindow(startTime, endTime, interval);
        auxSeries.setTimeWindow(startTime, endTime, interval);
        evaporation.setTimeWindow(startTime, endTime, interval);
    }

    @Override
    public void prepare() {
        super.prepare();
        auxSeries.setOutputUnitSystem(targetElement.getUnitSystem());
        for (HydraulicLink link : getLinks()) {
            link.reset();
        }
        tailwater.reset();
        alternateTailwater.reset();
        mainTailwater = -Float.MAX_VALUE;
        auxTailwater = -Float.MAX_VALUE;
        evaporation.prepare();
    }

    @Override
    protected void setStartState(TimeStep ts, double storage) {
        super.setStartState(ts, storage);
        auxSeries.setStartValue(ts, auxiliaryFlow(toElevation(storage)));
    }

    /**
     * Sets the structures' tailwaters by the outlets' flows at the start of the step, and moves
     * their controls, pumps and breach to the step.
     */
    @Override
    protected void beginStep(TimeStep ts, double storage) {
        double stage = toElevation(storage);
        double aux = auxSeries.getStartValue(ts);
        double total = getOutflowSeries().getStartValue(ts);
        mainTailwater = tailwater.getStage(Math.max(0.0, total - aux), ts.getStart());
        auxTailwater = alternateTailwater.getStage(Math.max(0.0, aux), ts.getStart());
        for (HydraulicLink link : getLinks()) {
            link.setStage(stage, ts.getStart());
            link.updateAt(ts.getTime());
            link.setLimit(linkLimit(link));
        }
    }

    /**
     * The evaporation over the step from the pool at its start elevation.
     */
    @Override
    protected double stepLoss(TimeStep ts, double storage) {
        evaporation.setCurrentTime(ts.getEnd());
        double volume = evaporation.computeEvaporation(toElevation(storage), 60.0 * ts.getMinutes());
        volume = volume == -Float.MAX_VALUE ? 0.0 : Math.max(0.0, volume);
        evaporation.storeEvaporation(ts, volume);
        return volume;
    }

    /**
     * The sum of the structures' flows at the pool elevation of a storage. A pump lifts no more in
     * a step than the pool holds over its intake, so that the pool keeps its water budget when its
     * units run on below the switch-off elevation.
     */
    @Override
    protected double outflowAt(double storage, TimeStep ts) {
        double stage = toElevation(storage);
        double flow = 0.0;
        for (HydraulicLink link : getLinks()) {
            double linkFlow = link.getFlow(stage);
            if (link instanceof Pump pump && pump.getIntakeElevation().isDefined()) {
                double intake = Math.max(0.0, toStorage(pump.getIntakeElevation().getSiValue().value()));
                linkFlow = Math.min(linkFlow, Math.max(0.0, storage - intake) / (60.0 * ts.getMinutes()));
            }
            flow += linkFlow;
        }
        return Math.max(0.0, flow);
    }

    private double auxiliaryFlow(double stage) {
        double flow = 0.0;
        for (HydraulicLink link : getLinks()) {
            if (link.isAuxiliaryOutlet()) {
                flow += link.getFlow(stage);
            }
        }
        return Math.max(0.0, flow);
    }

    @Override
    protected void finishStep(TimeStep ts, double storage) {
        double aux = Math.min(auxiliaryFlow(toElevation(storage)), getOutflowSeries().getEndValue(ts));
        auxSeries.setEndValue(ts, aux);
        for (HydraulicLink link : getLinks()) {
            link.completeStep();
        }
    }

    /**
     * @return the outflow through the main outlet at the end of a step
     */
    @Override
    public double getOutflow(TimeStep ts) {
        return getOutflowSeries().getEndValue(ts) - auxSeries.getEndValue(ts);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> result = super.getTimeSeries();
        HmsTimeSeries aux = auxSeries.getWindowedSeries();
        if (aux != null && hasAuxiliaryFlow()) {
            aux.setDescriptor(SeriesDescriptor.of(SeriesType.AUXILIARY_FLOW));
            result.add(aux);
        }
        result.addAll(evaporation.getTimeSeries());
        return result;
    }

    @Override
    public int countProblems() {
        int count = super.countProblems();
        if (targetVariable != RoutingCurveType.ELEVATION_STORAGE && targetVariable != RoutingCurveType.ELEVATION_AREA) {
            report(46310, new Object[]{getElement().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        for (HydraulicLink link : getLinks()) {
            count += link.countProblems();
        }
        return count + evaporation.validateInputs();
    }

    @Override
    public void reportWarnings() {
        super.reportWarnings();
        evaporation.reportWarnings();
    }

    @Override
    public void setInterval(int interval) {
        super.setInterval(interval);
        evaporation.setIndex(interval);
    }

    // ------------------------------------------------------------------
    // Records
    // ------------------------------------------------------------------

    /**
     * Reads the route's records and its structures' blocks: each block starts with the
     * structure's kind and method and ends with the kind's end line.
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        for (int i = 0; i < lines.size(); i++) {
            ParameterLine line = lines.get(i);
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            HydraulicLink link = null;
            if (key.equalsIgnoreCase("Conduit")) {
                Conduit conduit = Conduit.create(ControlStructureMethod.fromName(line.value), getElement());
                if (conduit != null) {
                    outlets.add(conduit);
                    conduit.setIndex(outlets.size());
                }
                link = conduit;
            } else if (key.equalsIgnoreCase("Spillway")) {
                MultiLink spillway = MultiLink.create(ProgressIndicator.fromName(line.value), getElement());
                spillways.add(spillway);
                spillway.setIndex(spillways.size());
                link = spillway;
            } else if (key.equalsIgnoreCase("DamTop")) {
                DamTopElement damTop = DamTopElement.create(DamTopType.fromName(line.value), getElement());
                damTops.add(damTop);
                damTop.setIndex(damTops.size());
                link = damTop;
            } else if (key.equalsIgnoreCase("Pump")) {
                if (PumpType.fromName(line.value) == PumpType.HEAD_DISCHARGE_PUMP) {
                    Pump pump = new HeadDischargePump(getElement());
                    pumps.add(pump);
                    pump.setIndex(pumps.size());
                    link = pump;
                }
            } else if (key.equalsIgnoreCase("DamBreach")) {
                damBreach = ControlStructureMethod.fromName(line.value) == ControlStructureMethod.PIPING_BREACH
                        ? new PipingDamBreach(getElement()) : new DamBreach(getElement());
                link = damBreach;
            } else if (key.equalsIgnoreCase("DamSeepage")) {
                damSeepage = new TableDamSeepage(getElement());
                link = damSeepage;
            } else if (key.equalsIgnoreCase("AdditionalRelease")) {
                release = new GageRelease(getElement());
                link = release;
            } else if (key.equalsIgnoreCase("Tailwater") || key.equalsIgnoreCase("AuxiliaryTailwater")) {
                line.done = true;
                (key.equalsIgnoreCase("Tailwater") ? tailwater : alternateTailwater).readProperties(lines.subList(i + 1, lines.size()));
                continue;
            } else if (key.equalsIgnoreCase("EvaporationMethod")) {
                line.done = true;
                evaporation = switch (EvaporationType.fromName(line.value)) {
                    case MONTHLY_EVAPORATION -> new EvaporationMethod(getElement());
                    default -> new ConstantEvaporation(getElement());
                };
                evaporation.parseInputs(lines.subList(i + 1, lines.size()));
                continue;
            } else if (key.equalsIgnoreCase("AdaptiveControl")) {
                adaptiveControl = line.value.equalsIgnoreCase("Yes") || line.value.equalsIgnoreCase("On");
                line.done = true;
                continue;
            } else {
                continue;
            }
            line.done = true;
            List<ParameterLine> block = lines.subList(i + 1, lines.size());
            if (link != null) {
                link.readProperties(block);
            }
            markEnd(block, "End" + key);
        }
        parseProperties(lines);
    }

    private static void markEnd(List<ParameterLine> block, String endKey) {
        for (ParameterLine line : block) {
            if (!line.done && line.key != null && line.key.replace(" ", "").equalsIgnoreCase(endKey)) {
                line.done = true;
                return;
            }
        }
    }

    @Override
    public synchronized void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        if (adaptiveControl) {
            pw.println("     Adaptive Control: Yes");
        }
        writeTailwater(pw, "Tailwater", tailwater);
        writeTailwater(pw, "Auxiliary Tailwater", alternateTailwater);
        for (Conduit conduit : outlets) {
            writeBlock(pw, "Conduit", conduit.getType(), conduit);
        }
        for (MultiLink spillway : spillways) {
            writeBlock(pw, "Spillway", spillway.getType(), spillway);
        }
        for (DamTopElement damTop : damTops) {
            writeBlock(pw, "Dam Top", damTop.getType(), damTop);
        }
        for (Pump pump : pumps) {
            writeBlock(pw, "Pump", pump.getType(), pump);
        }
        if (damBreach != null) {
            writeBlock(pw, "Dam Breach", damBreach.getType(), damBreach);
        }
        if (damSeepage != null) {
            writeBlock(pw, "Dam Seepage", damSeepage.getType(), damSeepage);
        }
        if (release != null) {
            writeBlock(pw, "Additional Release", release.getType(), release);
        }
        evaporation.writeInput(pw);
    }

    private static void writeTailwater(PrintWriter pw, String kind, Tailwater section) {
        if (section.getCondition() != TailwaterCondition.UNKNOWN) {
            pw.println("     " + kind + ":");
            section.writeSummary(pw);
            pw.println("     End " + kind + ":");
        }
    }

    private static void writeBlock(PrintWriter pw, String kind, Object method, HydraulicLink link) {
        pw.println("     " + kind + ": " + method);
        link.writeSummary(pw);
        pw.println("     End " + kind + ":");
    }

    /**
     * Renames a gage the route refers to: also its tailwaters' stage gage and its release gage.
     *
     * @return the number of references changed
     */
    @Override
    public int renameGageReference(String pathname, String value, GageType type) {
        int count = super.renameGageReference(pathname, value, type);
        if (type == GageType.STAGE_GAGE) {
            count += tailwater.renameStageGage(pathname, value) + alternateTailwater.renameStageGage(pathname, value);
        }
        if (type == GageType.FLOW_GAGE && release instanceof GageRelease gage
                && pathname.equals(gage.getReleaseGageName())) {
            gage.setReleaseGageName(value);
            count++;
        }
        return count;
    }

    /**
     * Renames a pattern the route's structures refer to; the outflow structures refer to none by
     * pattern type, so nothing changes here.
     *
     * @return the number of references changed
     */
    public int renameRecordReference(String oldName, String newName, DataType pattern) {
        return 0;
    }

    /**
     * Drops a pattern the route's structures refer to.
     *
     * @return the number of references dropped
     */
    public int removeRecordReference(String name, DataType pattern) {
        return renameRecordReference(name, "", pattern);
    }

    @Override
    public synchronized void dispose() {
        clearStructures();
        evaporation.release();
        super.dispose();
    }
}
