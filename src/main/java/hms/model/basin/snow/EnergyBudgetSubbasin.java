package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.basin.Subbasin;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The energy budget snow of a subbasin split into elevation bands: its subbasin precipitation
 * index, to which the bands' indexes are relative, is the snow's index precipitation. Without
 * bands the subbasin holds one pack. With bands each band holds a pack of its own, started from
 * the band's initial state and given the precipitation times its index over the subbasin's; the
 * subbasin gives off each band's water and holds each band's snow by the band's percent of its
 * area.
 */
public class EnergyBudgetSubbasin extends EnergyBudgetSnow implements SnowSettings {

    /** Heat to warm ice by one degree C, J per kg, so J per m2 per mm of snow. */
    private static final double ICE_HEAT = 2100.0;

    private final List<EnergyBudgetBand> bands = new ArrayList<>();
    /** The packs of the bands in a run, in the order of the bands. */
    private final List<EnergyBudgetSnow> packs = new ArrayList<>();
    /** The band whose records a basin file gives, while it is read. */
    private EnergyBudgetBand readBand;

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    public EnergyBudgetSubbasin(Subbasin subbasin) {
        super(subbasin);
    }

    /** @return the subbasin precipitation index */
    public ParameterValue getSubPrecipIndex() { return getIndexPrecip(); }

    /**
     * @param text the subbasin precipitation index
     * @return 0, or non-zero when the text is no number
     */
    public int setSubPrecipIndex(String text) {
        int result = setIndexPrecip(text);
        observers().forEach(o -> o.onSubPrecipChanged(getIndexPrecip()));
        return result;
    }

    @Override
    public List<EnergyBudgetBand> getBands() { return bands; }

    @Override
    public boolean hasElevationBands() { return !bands.isEmpty(); }

    /**
     * Adds a band after the others.
     *
     * @param name the band's name
     * @return the band, without values
     */
    public EnergyBudgetBand addBand(String name) {
        EnergyBudgetBand band = new EnergyBudgetBand(name);
        bands.add(band);
        return band;
    }

    /**
     * @param band a band
     * @return its share of the subbasin's area
     */
    private static double share(EnergyBudgetBand band) {
        return value(band.getBandPercent(), 0.0) / 100.0;
    }

    /**
     * @param band a band
     * @return the factor of the subbasin's precipitation that falls on the band: its index over
     *         the subbasin's, or 1 where either is not given
     */
    private double precipRatio(EnergyBudgetBand band) {
        double index = value(getIndexPrecip(), 0.0);
        return index > 0.0 && band.getBandPrecipIndex().isDefined() ? band.getBandPrecipIndex().value() / index : 1.0;
    }

    @Override
    public void start() {
        super.start();
        packs.clear();
        for (EnergyBudgetBand band : bands) {
            EnergyBudgetSnow pack = new EnergyBudgetSnow(subbasin);
            pack.copyFrom(this);
            double swe = value(band.getInitialSwe(), 0.0);
            // A pack below freezing holds the heat that warms its ice to 0 degrees as cold content.
            pack.start(swe, value(band.getInitialLiquid(), 0.0),
                swe * ICE_HEAT * Math.max(-value(band.getInitialPackTemperature(), 0.0), 0.0),
                value(band.getInitialAlbedo(), value(getNewSnowAlbedo(), 0.85)));
            packs.add(pack);
        }
    }

    @Override
    public void setRadiation(double shortwave, double longwave) {
        super.setRadiation(shortwave, longwave);
        packs.forEach(pack -> pack.setRadiation(shortwave, longwave));
    }

    @Override
    public void setAir(double windSpeed, double airPressure, double dewPointTemperature) {
        super.setAir(windSpeed, airPressure, dewPointTemperature);
        packs.forEach(pack -> pack.setAir(windSpeed, airPressure, dewPointTemperature));
    }

    @Override
    public double computeStep(double airTemperature, double precipitation, int minutes, int month) {
        if (packs.isEmpty()) {
            return super.computeStep(airTemperature, precipitation, minutes, month);
        }
        double outflow = 0.0;
        for (int i = 0; i < packs.size(); i++) {
            EnergyBudgetBand band = bands.get(i);
            outflow += share(band)
                * packs.get(i).computeStep(airTemperature, precipitation * precipRatio(band), minutes, month);
        }
        return outflow;
    }

    @Override
    public double getSnowWaterEquivalent() {
        if (packs.isEmpty()) {
            return super.getSnowWaterEquivalent();
        }
        double swe = 0.0;
        for (int i = 0; i < packs.size(); i++) {
            swe += share(bands.get(i)) * packs.get(i).getSnowWaterEquivalent();
        }
        return swe;
    }

    @Override
    public void copyFrom(SnowElement source) {
        super.copyFrom(source);
        if (source instanceof EnergyBudgetSubbasin other) {
            bands.clear();
            other.bands.forEach(band -> bands.add(new EnergyBudgetBand(band)));
        }
    }

    /**
     * Writes the snow's records and then each band's, its values between its name and its end.
     */
    @Override
    public void writeParameters(PrintWriter writer) {
        super.writeParameters(writer);
        for (EnergyBudgetBand band : bands) {
            writer.println("     Elevation Band: " + band.getName());
            for (int i = 0; i < EnergyBudgetBand.KEYS.size(); i++) {
                write(writer, EnergyBudgetBand.KEYS.get(i), band.values().get(i));
            }
            writer.println("     End Elevation Band:");
        }
    }

    @Override
    protected boolean applyRecord(String key, String value) {
        if (key.equalsIgnoreCase("ElevationBand")) {
            readBand = addBand(value);
            return true;
        }
        if (key.equalsIgnoreCase("EndElevationBand")) {
            readBand = null;
            return true;
        }
        for (int i = 0; readBand != null && i < EnergyBudgetBand.KEYS.size(); i++) {
            if (StringUtil.removeBlanks(EnergyBudgetBand.KEYS.get(i)).equalsIgnoreCase(key)) {
                readBand.values().get(i).setFromString(value, 2);
                return true;
            }
        }
        return super.applyRecord(key, value);
    }
}
