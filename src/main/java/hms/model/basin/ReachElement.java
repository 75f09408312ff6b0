package hms.model.basin;

import hec.heclib.util.HecDouble;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.channelloss.ChannelLoss;
import hms.model.basin.channelloss.ChannelLossType;
import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.InflowData;
import hms.model.basin.erosion.SedimentTransportMethod;
import hms.model.basin.erosion.SoilProfile;
import hms.model.basin.routing.ChannelRouting;
import hms.model.basin.routing.RoutingMethod;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.results.BasinResults;
import hms.model.data.results.ChannelLossResults;
import hms.model.data.results.ReachResults;
import hms.model.data.results.StatisticValue;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A reach routes its inflow downstream through its routing method; without one the inflow passes
 * through.
 */
public class ReachElement extends BasinElement {

    private RouteMethod routeMethod = RouteMethod.ROUTE_NONE;
    private RoutingMethod route;
    private ChannelLoss channelLoss;
    private final SedimentProperties sedimentProperties = new SedimentProperties();
    private ReachSedimentSettings sedimentSettings;

    /**
     * @param model the model that owns the reach
     */
    public ReachElement(BasinModel model) {
        super(model);
        route = RoutingMethod.create(routeMethod, this);
    }

    /**
     * Copies a reach into a model, with its routing method.
     */
    public ReachElement(BasinModel model, ReachElement source) {
        super(model, source);
        routeMethod = source.routeMethod;
        route = RoutingMethod.copy(source.route, this);
        if (source.channelLoss != null) {
            channelLoss = ChannelLoss.copy(source.channelLoss, this);
        }
        // The sediment settings are copied through the records the basin file keeps of them.
        if (source.sedimentSettings != null) {
            StringWriter records = new StringWriter();
            source.sedimentSettings.print(new PrintWriter(records));
            getSedimentSettings().readLines(records.toString().lines().map(line -> ParameterLine.parse(line, false, false)).toList());
        }
    }

    @Override
    public ElementType getElementType() {
        return ElementType.REACH;
    }

    /**
     * @return the kind of the routing method of the reach
     */
    public RouteMethod getRouteMethod() {
        return routeMethod;
    }

    /**
     * @return the kind of the routing method of the reach
     */
    public RouteMethod getRoutingMethod() {
        return routeMethod;
    }

    /**
     * @return the routing method that routes the reach's inflow
     */
    public RoutingMethod getRoute() {
        return route;
    }

    /**
     * @return the channel loss method of the reach, or null without one
     */
    public ChannelLoss getChannelLoss() {
        return channelLoss;
    }

    /**
     * @return the kind of the channel loss method, NONE without one
     */
    public ChannelLossType getChannelLossType() {
        return channelLoss == null ? ChannelLossType.NONE : channelLoss.getLossMethod();
    }

    /**
     * @return the kind of the channel loss method, as {@link #getChannelLossType()}
     */
    public ChannelLossType getLossGainMethod() {
        return getChannelLossType();
    }

    /**
     * @return the model the reach belongs to
     */
    public BasinModel getBasin() {
        return getBasinModel();
    }

    /**
     * @return the sediment properties of the reach's bed
     */
    public SedimentProperties getSedimentProperties() {
        return sedimentProperties;
    }

    /**
     * @return the sediment settings of the reach: its bed, its sediment routing and transport
     *         methods, made on first use
     */
    public synchronized ReachSedimentSettings getSedimentSettings() {
        if (sedimentSettings == null) {
            sedimentSettings = new ReachSedimentSettings(this);
        }
        return sedimentSettings;
    }

    /**
     * Gives the new name of a renamed gage to the element's gages and the temperature gage of its
     * sediment settings.
     */
    @Override
    public int updateGageReferences(String oldName, String newName, GageType type) {
        int count = super.updateGageReferences(oldName, newName, type);
        ReachSedimentSettings settings = sedimentSettings;
        if (type == GageType.TEMPERATURE_GAGE && settings != null && oldName.equals(settings.getTemperatureGage())) {
            settings.setTemperatureGage(newName);
            count++;
        }
        return count;
    }

    /**
     * Selects the method the reach routes its sediment with; a new kind starts with unset
     * parameters.
     *
     * @param type the kind of sediment routing
     */
    public void setSedimentType(hms.model.basin.erosion.SedimentRoutingMethod type) {
        if (type != getSedimentSettings().getTypeSource().getType()) {
            getSedimentSettings().setType(type);
            notifyMethodChanged(hms.model.ElementType.EROSION);
        }
        setModified();
    }

    /**
     * @return the sediment data of the reach's settings: grain properties and densities
     */
    public ElementSedimentData getSedimentData() {
        return getSedimentSettings().getBasinData();
    }

    /**
     * @return the sediment data of the reach's settings, see getSedimentData
     */
    public ElementSedimentData getBasinData() {
        return getSedimentData();
    }

    /**
     * Tells the listeners that a parameter of the reach's methods changed.
     */
    public void parameterChanged(Parameter<?> parameter) {
        setModified();
    }

    /**
     * Selects the routing method; a new kind starts with unset parameters.
     *
     * @param method the kind of the routing method of the reach
     */
    public void setRouteMethod(RouteMethod method) {
        if (method != routeMethod) {
            routeMethod = method;
            route = RoutingMethod.create(method, this);
            notifyMethodChanged(hms.model.ElementType.CHANNEL_ROUTE);
        }
        setModified();
    }

    /**
     * Selects the channel loss method; a new kind starts with unset parameters.
     *
     * @param type the kind of the channel loss method of the reach
     */
    public void setChannelLossType(ChannelLossType type) {
        if (type != getChannelLossType()) {
            channelLoss = ChannelLoss.create(type, this);
            notifyMethodChanged(hms.model.ElementType.CHANNEL_LOSS_GAIN);
        }
        setModified();
    }

    /**
     * @return the decimal places of the reach's output
     */
    public int getDecimals() {
        return getPrecision();
    }

    /**
     * Reads the reach's records: its routing method and channel loss method, then the records of
     * each.
     */
    public void readReachProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            // Keys are compared without their blanks, as the file may write "Flow Method" for
            // FlowMethod.
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("Route")) {
                routeMethod = RouteMethod.fromString(line.value);
                route = RoutingMethod.create(routeMethod, this);
                line.done = true;
            } else if (key.equalsIgnoreCase("ChannelLoss")) {
                channelLoss = ChannelLoss.create(ChannelLossType.fromInternalName(line.value), this);
                line.done = true;
            }
        }
        route.readRecords(lines);
        if (channelLoss != null) {
            channelLoss.applyInputs(lines);
        }
        // Only a reach that routes sediment writes sediment settings.
        if (getSedimentSettings().readLines(lines)) {
            setSedimentEnabled(true);
        }
    }

    @Override
    public int writeParameters(PrintWriter writer) {
        writer.println("     Route: " + routeMethod);
        route.writeRecords(writer);
        if (channelLoss != null) {
            channelLoss.printSummary(writer);
        }
        if (isSedimentEnabled()) {
            getSedimentSettings().print(writer);
        }
        return 0;
    }

    /**
     * @return the parameters of the reach's routing method
     */
    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> list = new ArrayList<>();
        for (Parameter<?> p : route.getParameters()) {
            if (p instanceof UncertaintyParameter own) {
                list.add(own);
            }
        }
        return list;
    }

    /**
     * @return the value of a parameter of the reach's routing method
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        return route.getParameterValue(parameter);
    }

    /**
     * Sets a parameter of the reach's routing method, as an uncertainty analysis, a forecast or an
     * optimization trial does.
     */
    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        return route.setParameterValue(parameter, value);
    }

    /**
     * The reach's results: its outflow, the inflow it routed and the flow its channel loss took.
     */
    @Override
    public List<HmsTimeSeries> getResultSeries() {
        List<HmsTimeSeries> series = super.getResultSeries();
        addInflowSeries(series);
        if (channelLoss != null) {
            series.addAll(channelLoss.getTimeSeriesList());
        }
        return series;
    }

    @Override
    public List<SeriesDescriptor> getResultDescriptors() {
        List<SeriesDescriptor> descriptors = super.getResultDescriptors();
        descriptors.add(SeriesDescriptor.of(SeriesType.COMBINED_INFLOW));
        if (channelLoss != null && channelLoss.getLossMethod() != ChannelLossType.NONE) {
            descriptors.addAll(channelLoss.getDataTypes());
        }
        return descriptors;
    }

    /**
     * @return the reach's computed series of a kind: its flows, or the flow its channel loss took
     */
    @Override
    public ManagedTimeSeries getSeries(SeriesDescriptor descriptor) {
        return descriptor.getType() == SeriesType.CHANNEL_LOSS && channelLoss != null ? channelLoss.getTimeSeries()
                : super.getSeries(descriptor);
    }

    @Override
    public void setPathnameParts(String dssFile, String fPart) {
        super.setPathnameParts(dssFile, fPart);
        if (channelLoss != null) {
            channelLoss.recordValue(dssFile, getDssName(), fPart);
        }
    }

    @Override
    protected BasinResults createResults(LocalDateTime start, int stepMinutes) {
        return channelLoss == null ? new ReachResults(this, start, stepMinutes)
                : new ChannelLossResults(this, start, stepMinutes);
    }

    /**
     * Checks the routing and channel loss methods, and the sediment routing and transport methods
     * when the sediment pass will route sediment through the reach; each posts what it finds wrong.
     * A transport method that works out what the flow can carry needs the channel of a channel
     * routing method: its flow depth, slope and roughness.
     */
    @Override
    public int validateElement() {
        int errors = super.validateElement() + route.validate() + (channelLoss == null ? 0 : channelLoss.validate());
        if (isSedimentEnabled() && getBasinModel().isSedimentEnabled()) {
            SedimentTransport transport = getSedimentSettings().getBasinData().getSedimentData();
            errors += getSedimentSettings().getTypeSource().validate() + transport.addTotals(this);
            SedimentTransportMethod method = transport.getTransportMethod();
            if (!(route instanceof ChannelRouting) && method != SedimentTransportMethod.NONE
                    && method != SedimentTransportMethod.SDR) {
                // Without a channel the capacity is worked out at no depth and no slope, so the
                // reach would carry none of its load.
                postMessage(43780, new Object[] { getName(), method, route.getMethodType() }, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        return errors;
    }

    /**
     * @return the statistics of the reach's last compute, such as its inflow and outflow volumes
     */
    public List<StatisticValue> getStatistics() {
        return results == null ? new ArrayList<>() : results.getResults();
    }

    /**
     * @return the area of the channel's bed a flow wets, in thousands of m2 from m3/s, by the
     *         cross section of a channel routing method; a method without a cross section wets
     *         none. The channel losses take their rates per thousand m2 of it.
     */
    public FlowFunction getExcessFunction() {
        return flow -> route instanceof ChannelRouting channel ? channel.wettedArea(flow) / 1000.0 : 0.0;
    }

    @Override
    public void initializeCompute() {
        super.initializeCompute();
        route.initialize();
        if (channelLoss != null) {
            // The reach is one piece, so the loss keeps the state of one. Its series spans the
            // reach's window and is written to the run's results, like the flows.
            channelLoss.setTimeStep(1);
            channelLoss.recordValues(getWindowStart(), getWindowEnd(), getTimeInterval());
            AbstractComputeRun run = getComputeRun();
            if (run != null && run.getSpecification() != null) {
                channelLoss.getTimeSeries().setResults(run.getSpecification().getResultWriter());
            }
        }
    }

    @Override
    protected void finishCompute() {
        super.finishCompute();
        if (channelLoss != null) {
            channelLoss.reset();
        }
    }

    /**
     * Prepares the reach's sediment routing: the channel of a channel routing method, and an empty
     * reach at the start of the run.
     */
    @Override
    protected void initializeSediment() {
        super.initializeSediment();
        ReachSedimentSettings settings = getSedimentSettings();
        if (route instanceof ChannelRouting channel) {
            settings.setChannel(channel.getLength(), channel.getSlope(), channel.getRoughness());
        }
        SoilProfile profile = getSoilProfile();
        settings.getTypeSource().initialize(1, new InflowData() {
            @Override
            public GrainClassValues getInitialState(int run) {
                return new GrainClassValues(profile);
            }

            @Override
            public GrainClassValues getOutflowState(int run) {
                return new GrainClassValues(profile);
            }
        });
    }

    /**
     * Routes the step's sediment by the reach's sediment routing, at the depth of the step's flow;
     * a reach that routes no sediment passes it on.
     */
    @Override
    protected void computeSedimentStep(TimeStep time, GrainClassValues inflow, GrainClassValues outflow) {
        if (!isSedimentEnabled()) {
            super.computeSedimentStep(time, inflow, outflow);
            return;
        }
        ReachSedimentSettings settings = getSedimentSettings();
        double flow = getPassThroughFlowSeries().getEndValue(time);
        if (route instanceof ChannelRouting channel) {
            settings.setDepth(channel.getDepth(flow));
        }
        double seconds = time.getIntervalMinutes() * 60.0;
        settings.getTypeSource().route(0, seconds, inflow, outflow);
        // The flow carries no more of a class than its transport method gives; the rest of the
        // routed load deposits on the bed.
        SedimentTransport transport = settings.getBasinData().getSedimentData();
        if (transport.getTransportMethod() != SedimentTransportMethod.NONE) {
            double width = settings.getWidth(settings.getDepth());
            for (int i = 0; i < outflow.size(); i++) {
                hms.model.basin.erosion.GrainSizeClass grains = outflow.getProfile().getElement(i);
                grains.setDepth(settings.getDepth());
                grains.setDischarge(width > 0.0 ? flow / width : 0.0);
                outflow.set(i, Math.min(outflow.get(i), transport.computeTransport(settings, grains, outflow.get(i), seconds)));
            }
        }
    }

    /**
     * The reach's outflow at the window's start, as the routing's initial condition gives it.
     */
    @Override
    protected double startOutflow(TimeStep first, double startInflow) {
        return route == null ? startInflow : route.startOutflow(startInflow);
    }

    /**
     * The routing method turns the step's inflow into the outflow at the end of the step; the
     * channel loss method then takes its loss from that outflow, and the loss goes to the reach's
     * channel loss series and statistics, from none at the window's start.
     */
    @Override
    protected double computeOutflow(TimeStep time, double inflow) {
        double outflow = route.route(time, inflow);
        if (channelLoss != null) {
            double routed = outflow;
            outflow = Math.max(0.0, outflow - channelLoss.computeLossForPeriod(0, time.getIntervalMinutes() * 60.0, outflow));
            if (results instanceof ChannelLossResults losses && !isUnregulatedPass()) {
                if (time.getStart().equals(losses.getStartTime())) {
                    losses.addLoss(0.0);
                    channelLoss.recordAmount(time, 0.0);
                }
                losses.addLoss(routed - outflow);
                channelLoss.setAmount(time, routed - outflow);
            }
        }
        return outflow;
    }
}
