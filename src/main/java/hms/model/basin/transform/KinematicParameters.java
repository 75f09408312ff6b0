package hms.model.basin.transform;

import hec.heclib.util.HecDoubleArray;

import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.routing.ChannelShape;
import hms.util.ParameterLine;

import java.io.PrintWriter;

/**
 * The kinematic wave transform: up to two overland flow planes drain into up to three channels
 * (1 and 2 the subcollector and collector, 3 the main channel), each passing its flow on to the
 * next that is given; the flow of the last is the direct runoff. A plane's outflow per unit width
 * times its width, its share of the subbasin's area over its length, is its flow.
 */
public class KinematicParameters extends TransformElement {

    private final KinematicPlane[] planes = { new KinematicPlane(), new KinematicPlane() };
    private final KinematicChannel[] channels = { new KinematicChannel(), new KinematicChannel(), new KinematicChannel() };
    private final ParameterValue leftOverbankManningsN = new ParameterValue();
    private final ParameterValue mainChannelManningsN = new ParameterValue();
    private final ParameterValue rightOverbankManningsN = new ParameterValue();
    private final HecDoubleArray stations = new HecDoubleArray(8);
    private final HecDoubleArray elevations = new HecDoubleArray(8);
    private String crossSectionName = "";
    private boolean routeUpstream;
    private boolean muskingumCunge;
    private double seconds;

    /** The plane or channel the records read next belong to. */
    private Object currentPart;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public KinematicParameters(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.KINEMATIC_WAVE;
    }

    /** @param index the plane's number, 1 or 2 @return the plane */
    public KinematicPlane getPlane(int index) { return planes[index - 1]; }
    /** @param index the plane's number, 1 or 2 @return true when the plane is given */
    public boolean hasPlane(int index) { return planes[index - 1].getLength().isDefined(); }
    /** @param index the plane's number, 1 or 2 @return true when the plane takes part in the compute */
    public boolean isPlaneUsed(int index) { return planes[index - 1].isDefined(); }
    /** @param index the channel's number, 1 to 3, 3 being the main channel @return the channel */
    public KinematicChannel getChannel(int index) { return channels[index - 1]; }
    /** @param index the channel's number, 1 to 3 @return true when the channel is given */
    public boolean hasChannel(int index) { return channels[index - 1].getLength().isDefined(); }
    /** @return true when the subbasin's upstream inflow is routed through its main channel */
    public boolean isRouteUpstream() { return routeUpstream; }
    /** @return true when upstream elements may connect to the subbasin, as to a reach */
    public boolean isConnectable() { return routeUpstream; }
    /** @return true when the main channel is routed by the Muskingum-Cunge method */
    public boolean isMuskingumCunge() { return muskingumCunge; }
    /** @return Manning's n of the left overbank of the main channel's cross section */
    public ParameterValue getLeftOverbankManningsN() { return leftOverbankManningsN; }
    /** @return Manning's n of the main channel of the cross section */
    public ParameterValue getMainChannelManningsN() { return mainChannelManningsN; }
    /** @return Manning's n of the right overbank of the main channel's cross section */
    public ParameterValue getRightOverbankManningsN() { return rightOverbankManningsN; }
    /** @return the name of the main channel's cross section, empty for the eight points */
    public String getCrossSectionName() { return crossSectionName; }
    /** @return the stations of the eight points of the cross section */
    public HecDoubleArray getStations() { return stations; }
    /** @return the elevations of the eight points of the cross section */
    public HecDoubleArray getElevations() { return elevations; }

    @Override
    protected boolean applyRecord(ParameterLine record) {
        String key = record.key;
        if (key.equalsIgnoreCase("Plane")) {
            currentPart = planes[record.value.trim().equals("2") ? 1 : 0];
        } else if (key.equalsIgnoreCase("Channel") || key.equalsIgnoreCase("Subcollector")
                || key.equalsIgnoreCase("Collector") || key.equalsIgnoreCase("MainChannel")) {
            currentPart = channels[channelIndex(key, record.value)];
        } else if (key.equalsIgnoreCase("RouteUpstream")) {
            routeUpstream = record.value.equalsIgnoreCase("Yes");
        } else if (key.equalsIgnoreCase("MuskingumCunge")) {
            muskingumCunge = record.value.equalsIgnoreCase("Yes");
        } else if (key.equalsIgnoreCase("CrossSectionName")) {
            crossSectionName = record.value;
        } else if (!applyPartRecord(key, record.value)) {
            return false;
        }
        record.done = true;
        return true;
    }

    /**
     * @return the index of the channel a record names
     */
    private static int channelIndex(String key, String value) {
        if (key.equalsIgnoreCase("Subcollector") || value.trim().equals("1")) {
            return 0;
        }
        if (key.equalsIgnoreCase("Collector") || value.trim().equals("2")) {
            return 1;
        }
        return 2;
    }

    /**
     * Reads a value of the plane or channel being read.
     *
     * @return true when the key is a value of the part
     */
    private boolean applyPartRecord(String key, String value) {
        ParameterValue target = null;
        if (currentPart instanceof KinematicPlane plane) {
            target = switch (key.toLowerCase()) {
                case "length" -> plane.getLength();
                case "slope" -> plane.getSlope();
                case "manningsn", "roughness" -> plane.getManningsN();
                case "percentarea", "area" -> plane.getPercentArea();
                case "numbersteps", "steps" -> plane.getNumberOfSteps();
                default -> null;
            };
        } else if (currentPart instanceof KinematicChannel channel) {
            if (key.equalsIgnoreCase("Shape")) {
                channel.setShape(ChannelShape.fromName(value));
                return true;
            }
            target = switch (key.toLowerCase()) {
                case "length" -> channel.getLength();
                case "slope" -> channel.getSlope();
                case "manningsn", "roughness" -> channel.getManningsN();
                case "width", "bottomwidth" -> channel.getWidth();
                case "sideslope" -> channel.getSideSlope();
                case "contributingarea" -> channel.getContributingArea();
                case "numberincrements", "increments" -> channel.getNumberOfIncrements();
                default -> null;
            };
        }
        if (target == null) {
            return false;
        }
        target.setFromString(value, 2);
        return true;
    }

    /**
     * Writes the method's records and those of each plane and channel given, as
     * {@link #applyRecord} reads them; a copy of the method is made through them too.
     */
    @Override
    public int writeParameters(PrintWriter out) {
        int status = super.writeParameters(out);
        for (int i = 0; i < planes.length; i++) {
            if (hasPlane(i + 1)) {
                KinematicPlane plane = planes[i];
                out.println("     Plane: " + (i + 1));
                writeValues(out, new String[] {"Length", "Slope", "Mannings N", "Percent Area", "Number Steps"},
                        plane.getLength(), plane.getSlope(), plane.getManningsN(), plane.getPercentArea(),
                        plane.getNumberOfSteps());
            }
        }
        for (int i = 0; i < channels.length; i++) {
            if (hasChannel(i + 1)) {
                KinematicChannel channel = channels[i];
                out.println("     Channel: " + (i + 1));
                out.println("     Shape: " + channel.getShape());
                writeValues(out, new String[] {"Length", "Slope", "Mannings N", "Width", "Side Slope", "Contributing Area",
                        "Number Increments"}, channel.getLength(), channel.getSlope(), channel.getManningsN(),
                        channel.getWidth(), channel.getSideSlope(), channel.getContributingArea(),
                        channel.getNumberOfIncrements());
            }
        }
        out.println("     Route Upstream: " + (routeUpstream ? "Yes" : "No"));
        out.println("     Muskingum Cunge: " + (muskingumCunge ? "Yes" : "No"));
        if (!crossSectionName.isEmpty()) {
            out.println("     Cross Section Name: " + crossSectionName);
        }
        return status;
    }

    /** Writes the defined values under their keys. */
    private static void writeValues(PrintWriter out, String[] keys, ParameterValue... values) {
        for (int i = 0; i < keys.length; i++) {
            if (values[i].isDefined()) {
                out.println("     " + keys[i] + ": " + values[i].format(2));
            }
        }
    }

    @Override
    public void startCompute(int intervalMinutes) {
        seconds = intervalMinutes * 60.0;
        // Lengths and widths are entered, and read from the file, in the model's units.
        int units = subbasin == null ? 0 : subbasin.getUnitSystem();
        for (KinematicPlane plane : planes) {
            plane.getLength().setUnitSystem(units);
            plane.reset();
        }
        for (KinematicChannel channel : channels) {
            channel.getLength().setUnitSystem(units);
            channel.getWidth().setUnitSystem(units);
            channel.reset();
        }
    }

    @Override
    protected double transform(TimeStep step, double excess) {
        double rate = excess / 1000.0 / seconds;
        double areaM2 = getAreaKm2() * 1.0e6;
        double flow = 0.0;
        for (KinematicPlane plane : planes) {
            if (plane.isDefined()) {
                double planeArea = areaM2 * plane.getPercentArea().value() / 100.0;
                double planeWidth = planeArea / plane.getLength().getSiValue().value();
                flow += plane.route(seconds, rate) * planeWidth;
            }
        }
        for (KinematicChannel channel : channels) {
            if (channel.isDefined()) {
                flow = channel.route(seconds, flow);
            }
        }
        return flow;
    }
}
