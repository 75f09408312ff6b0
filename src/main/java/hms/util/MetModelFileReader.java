/*
 * Loads a meteorologic model text file into a caller-supplied MeteorologicModel, one block of
 * lines at a time. The first block names the chosen method for precipitation, temperature,
 * pressure, dew point, wind, radiation, snow and evapotranspiration. Each later block is
 * dispatched on the key of its first line to parameter, gage, subbasin or zone readers. The shared
 * line buffer and each line's done flag are how readers hand lines to one another: a reader marks
 * what it consumed, and later scanners skip those lines. loadModelFile must set the model and read
 * the first block before parseMethodLines runs, because the precipitation method and the other
 * types chosen there decide which reader handles each later block. After all blocks are read,
 * version-dependent adjustments run, and the model may be saved back.
 */
package hms.util;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Project;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataStore;
import hms.model.data.PrecipGageType;
import hms.model.data.PrecipGage;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.depthArea.FreqHypotheticalPrecip;
import hms.model.met.depthArea.FreqHypotheticalSubbasinData;
import hms.model.met.depthArea.GriddedPrecip;
import hms.model.met.depthArea.Hmr52Precip;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.HypotheticalStormData;
import hms.model.met.depthArea.InterpolatedPrecip;
import hms.model.met.depthArea.InverseDistancePrecip;
import hms.model.met.depthArea.InverseDistanceSubbasinData;
import hms.model.met.depthArea.MetSimPrecip;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.depthArea.SpecifiedAveragePrecip;
import hms.model.met.depthArea.SpecifiedAverageSubbasinData;
import hms.model.met.depthArea.StandardProjectPrecip;
import hms.model.met.depthArea.StandardProjectSubbasinData;
import hms.model.met.depthArea.WeightedGagesPrecip;
import hms.model.met.depthArea.WeightedGagesSubbasinData;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.evapotranspiration.MonthlyEvap;
import hms.model.met.evapotranspiration.GriddedPriestleyTaylorSetup;
import hms.model.met.evapotranspiration.PriestleyTaylorSetup;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.met.wind.WindSpeedMethod;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Reads a *.met file text.
 *
 */
public class MetModelFileReader extends FileLoader {

    /**
     * Target model for the current load, set by loadModelFile. Every helper reads and writes
     * through it, so it must be assigned before parseMethodLines or any block reader runs.
     */
    private MeteorologicModel model;
    /**
     * Precipitation method taken from the first block. It selects the parameter reader for a
     * method-parameters block and the per-subbasin loader for Subbasin blocks. It stays
     * UNDEFINED_PRECIP when the first block has no Method or PrecipitationMethod line, and then no
     * precipitation reader runs.
     */
    private PrecipMethodType precipMethod;
    /**
     * Assigned only from an EvapotranspirationMethod line, not from EnableEvapotranspiration. It
     * gates EvapotranspirationZone blocks and the monthly reset applied to files saved at or
     * before version 3.0.
     */
    private EvapotranspirationKind evapotranspirationMethod;
    /**
     * Snow method parsed from the SnowmeltMethod line and pushed to the model at the same time.
     * Later checks compare against the model's snow method rather than this field.
     */
    private SnowMethod snowmeltMethod;
    /**
     * Read only during post-processing of files saved at or before version 4.0. When true, missing
     * data is set to defaults and the precipitation model is flagged.
     */
    private boolean refreshNeeded;
    /**
     * Gage names returned by each subbasin's Specified Average data, in subbasin order. Blank
     * entries are kept here and dropped only when the names are selected after all blocks are
     * read.
     */
    private List<String> specifiedAverageNames;
    /**
     * Lines of the snow-method parameter block whose method matched the model, kept so each
     * subbasin can replay them. It stays an empty list until such a block is read, so subbasins
     * that come earlier in the file get no replayed lines.
     */
    private List<ParameterLine> snowLines = Collections.emptyList();

    /**
     * These defaults are reset again at the start of every loadModelFile call, so the constructor
     * values matter only before the first load. The capacity of 10 is an initial size, not a
     * limit.
     */
    public MetModelFileReader() {
        model = null;
        precipMethod = PrecipMethodType.UNDEFINED_PRECIP;
        snowmeltMethod = SnowMethod.UNDEFINED;
        evapotranspirationMethod = EvapotranspirationKind.NONE_EVAPOTRANS;
        refreshNeeded = false;
        specifiedAverageNames = new ArrayList<String>(10);
    }



    private MeteorologicModel getModel(){
        return this.model;
    }

    /**
     * Walks the first block and records each method selection on the model. A local state flag per
     * component notes whether its line appeared, and afterwards every component with no line gets
     * its NO_ or NONE value. For files saved before version 4.9, it then fills the dependent
     * methods.
     */
    private int parseMethodLines(Project project) {
        int errorCount = 0;
        applyHeader(this.model);
        // Each state flag is 0 until a line for that component is seen and 1 afterwards. The flags
        // are local, so they describe this block only.
        int temperatureMethodState = 0;
        int pressureMethodState = 0;
        int dewPointMethodState = 0;
        int windMethodState = 0;
        int shortwaveMethodState = 0;
        int longwaveMethodState = 0;
        int evapotranspirationModelState = 0;
        int snowAccountingMethodState = 0;
        int basinNamesState = 0;
        // Collects UseBasinModel values, one name per line. It replaces a BasinModelList selection
        // only if at least one such line appeared.
        Vector<String> basinNames = new Vector<String>();

        int size = this.lines.size();
        for (int i = 0; i < size; ++i) {
            this.currentLine = this.lines.get(i);
            // Lines already consumed, such as the header line that loadModelFile marked done, are
            // skipped.
            if (this.currentLine.done) {
                continue;
            }
            // A line with a null or empty key is consumed without effect, so it is not left over
            // as an unprocessed line.
            if (this.currentLine.key == null || (this.currentLine.key.length() < 1)) {
                this.currentLine.done = true;
                continue;
            }
            // Both key spellings are accepted. The value is compared case-insensitively with a
            // long label or with the enum's toString, and anything else falls to UNDEFINED_PRECIP.
            // For example, the value "weighted gages" matches the label "Weighted Gages" and
            // selects WEIGHTED_GAGES.
            if (this.currentLine.key.compareToIgnoreCase("Method") == 0
                    || this.currentLine.key.compareToIgnoreCase("PrecipitationMethod") == 0) {
                if (this.currentLine.value.compareToIgnoreCase("Frequency Based Hypothetical") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.FREQ_HYPOTHETICAL.toString()) == 0) {
                    this.precipMethod = PrecipMethodType.FREQ_HYPOTHETICAL;
                } else if (this.currentLine.value.equalsIgnoreCase(PrecipMethodType.HMR_52.toString())) {
                    this.precipMethod = PrecipMethodType.HMR_52;
                } else if (this.currentLine.value.equalsIgnoreCase(PrecipMethodType.INTERPOLATED.toString())) {
                    this.precipMethod = PrecipMethodType.INTERPOLATED;
                } else if (this.currentLine.value.equalsIgnoreCase(PrecipMethodType.HYPOTHETICAL_STORM.toString())) {
                    this.precipMethod = PrecipMethodType.HYPOTHETICAL_STORM;
                } else if (this.currentLine.value.compareToIgnoreCase("Standard Project Storm") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.STANDARD_PROJECT.toString()) == 0) {
                    this.precipMethod = PrecipMethodType.STANDARD_PROJECT;
                } else if (this.currentLine.value.compareToIgnoreCase("Weighted Gages") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.WEIGHTED_GAGES.toString()) == 0) {
                    this.precipMethod = PrecipMethodType.WEIGHTED_GAGES;
                } else if (this.currentLine.value.compareToIgnoreCase("Inverse Distance Squared") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.INVERSE_DISTANCE.toString()) == 0) {
                    this.precipMethod = PrecipMethodType.INVERSE_DISTANCE;
                } else if (this.currentLine.value.compareToIgnoreCase("Specified Average") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.SPECIFIED_AVERAGE.toString()) == 0) {
                    this.precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
                } else if (this.currentLine.value.compareToIgnoreCase("Gridded Precipitation") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.GRIDDED_PRECIP.toString()) == 0) {
                    this.precipMethod = PrecipMethodType.GRIDDED_PRECIP;
                } else if (this.currentLine.value.compareToIgnoreCase("MetSim Precipitation") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.METSIM_PRECIP.toString()) == 0) {
                    this.precipMethod = PrecipMethodType.METSIM_PRECIP;
                } else if (this.currentLine.value.compareToIgnoreCase("No Precipitation") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.NONE_PRECIP.toString()) == 0) {
                    this.precipMethod = PrecipMethodType.NONE_PRECIP;
                } else if (this.currentLine.value.compareToIgnoreCase("SCS Storm") == 0
                        || this.currentLine.value.compareToIgnoreCase(PrecipMethodType.SCS_STORM.toString()) == 0) {
                    // An "SCS Storm" value is stored as HYPOTHETICAL_STORM, so its parameter and
                    // subbasin blocks go through the hypothetical storm readers.
                    this.precipMethod = PrecipMethodType.HYPOTHETICAL_STORM;
                } else {
                    this.precipMethod = PrecipMethodType.UNDEFINED_PRECIP;
                }
                // The model and the field receive the same value. The field drives block dispatch
                // in loadModelFile, and the model's copy is read by loadGage.
                this.getModel().setPrecipMethod(this.precipMethod);
                this.currentLine.done = true;
                continue;
            }
            // The text is converted by TemperatureMethod.fromString inside setTemperatureMethod.
            // The flag keeps the NO_TEMPERATURE default from overwriting it after the loop.
            if (this.currentLine.key.equalsIgnoreCase("AirTemperatureMethod")) {
                this.setTemperatureMethod(this.currentLine.value);
                temperatureMethodState = 1;
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.equalsIgnoreCase("AtmosphericPressureMethod")) {
                this.setPressureMethod(this.currentLine.value);
                pressureMethodState = 1;
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.equalsIgnoreCase("DewPointMethod")) {
                this.setDewPointMethod(this.currentLine.value);
                dewPointMethodState = 1;
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.equalsIgnoreCase("WindSpeedMethod")) {
                this.setWindMethod(this.currentLine.value);
                windMethodState = 1;
                this.currentLine.done = true;
                continue;
            }
            // The single RadiationMethod key sets only the shortwave method and the shortwave
            // flag. The longwave method still falls back to NO_LONGWAVE unless a longwave line
            // also appears.
            if (this.currentLine.key.compareToIgnoreCase("RadiationMethod") == 0) {
                this.setShortwaveMethod(this.currentLine.value);
                shortwaveMethodState = 1;
                this.currentLine.done = true;
                continue;
            }
            // The short values Zero, Gage and Grid are turned into the enum's toString and then
            // parsed back by fromString. Other values go to fromString unchanged. For example,
            // "grid" becomes GRID_LONGWAVE.
            if (this.currentLine.key.equalsIgnoreCase("LongwaveRadiationMethod")
                    || this.currentLine.key.equalsIgnoreCase("Long-WaveRadiationMethod")) {
                if (this.currentLine.value.equalsIgnoreCase("Zero")) {
                    this.setLongwaveMethod(LongwaveMethod.NO_LONGWAVE.toString());
                } else if (this.currentLine.value.equalsIgnoreCase("Gage")) {
                    this.setLongwaveMethod(LongwaveMethod.GAGE_LONGWAVE.toString());
                } else if (this.currentLine.value.equalsIgnoreCase("Grid")) {
                    this.setLongwaveMethod(LongwaveMethod.GRID_LONGWAVE.toString());
                } else {
                    this.setLongwaveMethod(this.currentLine.value);
                }
                longwaveMethodState = 1;
                this.currentLine.done = true;
                continue;
            }
            // Uses the same Zero/Gage/Grid mapping as longwave. Because the last matching line
            // wins, this overrides an earlier RadiationMethod line.
            if (this.currentLine.key.equalsIgnoreCase("ShortwaveRadiationMethod")
                    || this.currentLine.key.equalsIgnoreCase("Short-WaveRadiationMethod")) {
                if (this.currentLine.value.equalsIgnoreCase("Zero")) {
                    this.setShortwaveMethod(ShortwaveMethodType.NO_SHORTWAVE.toString());
                } else if (this.currentLine.value.equalsIgnoreCase("Gage")) {
                    this.setShortwaveMethod(ShortwaveMethodType.GAGE_SHORTWAVE.toString());
                } else if (this.currentLine.value.equalsIgnoreCase("Grid")) {
                    this.setShortwaveMethod(ShortwaveMethodType.GRID_SHORTWAVE.toString());
                } else {
                    this.setShortwaveMethod(this.currentLine.value);
                }
                shortwaveMethodState = 1;
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.compareToIgnoreCase("SnowmeltMethod") == 0) {
                this.snowmeltMethod = SnowMethod.fromString(this.currentLine.value);
                this.getModel().setSnowMethod(this.snowmeltMethod);
                snowAccountingMethodState = 1;
                this.currentLine.done = true;
                continue;
            }
            // The label "Monthly Evapotranspiration" is matched here directly; every other value
            // goes through fromDisplayName.
            if (this.currentLine.key.compareToIgnoreCase("EvapotranspirationMethod") == 0) {
                if (this.currentLine.value.equalsIgnoreCase("Monthly Evapotranspiration")) {
                    this.evapotranspirationMethod = EvapotranspirationKind.MONTHLY_EVAP;
                } else {
                    this.evapotranspirationMethod =
                            EvapotranspirationKind.fromDisplayName(this.currentLine.value);
                }
                this.getModel().setEvapMethod(this.evapotranspirationMethod);
                evapotranspirationModelState = 1;
                this.currentLine.done = true;
                continue;
            }
            // "No" sets the model's method to NONE_EVAPOTRANS without changing the field; any
            // other value leaves the method as it is. Both set the flag, so the NONE default is
            // not applied after the loop. Line order matters: an EvapotranspirationMethod line
            // after this one overrides the "No".
            if (this.currentLine.key.compareToIgnoreCase("EnableEvapotranspiration") == 0) {
                if (this.currentLine.value.compareToIgnoreCase("No") == 0) {
                    this.getModel().setEvapMethod(EvapotranspirationKind.NONE_EVAPOTRANS);
                }
                evapotranspirationModelState = 1;
                this.currentLine.done = true;
                continue;
            }
            // Only "Yes", in any case, enables the setting. Any other value, including an empty
            // one, disables it.
            if (this.currentLine.key.equalsIgnoreCase("SetMissingDataToDefault")) {
                if (this.currentLine.value.equalsIgnoreCase("Yes")) {
                    this.getModel().setMissingDataToDefault(true);
                } else {
                    this.getModel().setMissingDataToDefault(false);
                }
                this.currentLine.done = true;
                continue;
            }
            // AllowETwithPrecip, DSSfile and DSSpath are consumed without effect, so they are not
            // left unprocessed.
            if (this.currentLine.key.equalsIgnoreCase("AllowETwithPrecip")) {
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.compareToIgnoreCase("BasinModelList") == 0) {
                Vector<String> strings = new Vector<String>();
                // The list is split on commas. StringTokenizer drops empty tokens but keeps
                // surrounding spaces, so "A, B" yields "A" and " B".
                StringTokenizer tokenizer = new StringTokenizer(this.currentLine.value, ",", false);
                while (tokenizer.hasMoreTokens()) {
                    strings.add(tokenizer.nextToken());
                }
                this.getModel().setBasinNames(strings);
                basinNamesState = 1;
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.compareToIgnoreCase("UseBasinModel") == 0) {
                basinNames.add(this.currentLine.value);
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.compareToIgnoreCase("DSSfile") == 0) {
                this.currentLine.done = true;
                continue;
            }
            // As the last check in the loop body, this needs no continue.
            if (this.currentLine.key.compareToIgnoreCase("DSSpath") == 0) {
                this.currentLine.done = true;
            }
        }
        // Defaults are applied only to components whose line never appeared. A component set from
        // the file keeps its value even if fromString produced a NO_ value.
        MeteorologicModel modelTemp = this.getModel();
        if (snowAccountingMethodState == 0) {
            modelTemp.setSnowMethod(SnowMethod.NONE);
        }
        if (evapotranspirationModelState == 0) {
            modelTemp.setEvapMethod(EvapotranspirationKind.NONE_EVAPOTRANS);
        }
        if (temperatureMethodState == 0) {
            modelTemp.setTemperatureMethod(TemperatureMethod.NO_TEMPERATURE);
        }
        if (pressureMethodState == 0) {
            modelTemp.setPressureMethod(PressureMethod.NO_PRESSURE);
        }
        if (dewPointMethodState == 0) {
            modelTemp.setDewPointMethod(DewPointMethod.NO_DEW_POINT);
        }
        if (windMethodState == 0) {
            modelTemp.setWindMethod(WindSpeedMethod.NO_WIND);
        }
        if (shortwaveMethodState == 0) {
            modelTemp.setShortwaveMethod(ShortwaveMethodType.NO_SHORTWAVE);
        }
        if (longwaveMethodState == 0) {
            modelTemp.setLongwaveMethod(LongwaveMethod.NO_LONGWAVE);
        }
        // Models saved before 4.9 get default methods derived from the selected methods
        if (AppVersion.compare(this.model.savedModelVersion(), "4.9") < 0) {
            // The order matters because each helper fills only values still at NO_.
            // Shortwave-based temperature is set first, then snow needs, then evapotranspiration
            // needs, and an earlier choice is not replaced by a later helper.
            applyTemperatureDefaults(modelTemp);
            applyEnergyBudgetDefaults(modelTemp);
            applyEvapotranspirationDefaults(modelTemp);
        }
        // A nonempty UseBasinModel list replaces whatever BasinModelList set. With no
        // UseBasinModel lines, the BasinModelList names stay.
        if (basinNames.size() > 0) {
            this.model.setBasinNames(basinNames);
        }
        // Every key the loop recognizes has been marked done by this point. Only lines with
        // unrecognized keys are still not done when they reach warnUnprocessed.
        this.warnUnprocessed(this.model);
        return errorCount;
    }

    /**
     * Runs only while temperature is NO_TEMPERATURE. Bristow-Campbell and Hargreaves shortwave
     * select gage temperature, and their gridded forms select grid temperature. Any other
     * shortwave type leaves temperature unchanged. The method reads through modelTemp and writes
     * through getModel(), which are the same object in its only call.
     */
    private void applyTemperatureDefaults(MeteorologicModel modelTemp) {
        ShortwaveMethodType shortwaveType = modelTemp.getShortwaveMethod();
        if (!modelTemp.getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE)) {
            return;
        }
        switch (shortwaveType) {
            case BRISTOW_CAMPBELL:
            case HARGREAVES:
                this.getModel().setTemperatureMethod(TemperatureMethod.GAGE_TEMPERATURE);
                break;
            case GRIDDED_BRISTOW_CAMPBELL:
            case GRIDDED_HARGREAVES:
                this.getModel().setTemperatureMethod(TemperatureMethod.GRID_TEMPERATURE);
                break;
        }
    }

    /**
     * Fills each component the chosen snow method uses that is still at its NO_ value.
     * ENERGY_BUDGET fills temperature, pressure, wind, shortwave and longwave with gage methods.
     * GRIDDED_HYBRID fills grid temperature, pressure and dew point. The two temperature-index
     * methods fill only temperature, with gage or grid. For example, ENERGY_BUDGET with no
     * pressure line gets GAGE_PRESSURE.
     */
    private void applyEnergyBudgetDefaults(MeteorologicModel modelTemp) {
        SnowMethod snowmeltMethod1 = modelTemp.getSnowMethod();
        if (snowmeltMethod1.equals(SnowMethod.ENERGY_BUDGET)) {
            if (modelTemp.getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE)) {
                this.getModel().setTemperatureMethod(TemperatureMethod.GAGE_TEMPERATURE);
            }
            if (modelTemp.getPressureMethod().equals(PressureMethod.NO_PRESSURE)) {
                this.getModel().setPressureMethod(PressureMethod.GAGE_PRESSURE);
            }
            if (modelTemp.getWindMethod().equals(WindSpeedMethod.NO_WIND)) {
                this.getModel().setWindMethod(WindSpeedMethod.GAGE_WIND);
            }
            if (this.getModel().getShortwaveMethod().equals(ShortwaveMethodType.NO_SHORTWAVE)) {
                this.getModel().setShortwaveMethod(ShortwaveMethodType.GAGE_SHORTWAVE);
            }
            if (this.getModel().getLongwaveMethod().equals(LongwaveMethod.NO_LONGWAVE)) {
                this.getModel().setLongwaveMethod(LongwaveMethod.GAGE_LONGWAVE);
            }
        } else if (snowmeltMethod1.equals(SnowMethod.GRIDDED_HYBRID)) {
            if (modelTemp.getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE)) {
                this.getModel().setTemperatureMethod(TemperatureMethod.GRID_TEMPERATURE);
            }
            if (modelTemp.getPressureMethod().equals(PressureMethod.NO_PRESSURE)) {
                this.getModel().setPressureMethod(PressureMethod.GRID_PRESSURE);
            }
            if (modelTemp.getDewPointMethod().equals(DewPointMethod.NO_DEW_POINT)) {
                this.getModel().setDewPointMethod(DewPointMethod.GRID_HUMIDITY);
            }
        } else if (snowmeltMethod1.equals(SnowMethod.TEMPERATURE_INDEX)) {
            if (modelTemp.getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE)) {
                this.getModel().setTemperatureMethod(TemperatureMethod.GAGE_TEMPERATURE);
            }
        } else if (snowmeltMethod1.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
            if (modelTemp.getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE)) {
                this.getModel().setTemperatureMethod(TemperatureMethod.GRID_TEMPERATURE);
            }
        }
    }

    /**
     * Each component is checked on its own, and only a NO_ value is replaced. Gage
     * evapotranspiration methods select gage inputs and gridded ones select grid inputs. For
     * example, PENMAN_MONTEITH with none set gets gage temperature, wind, shortwave and longwave.
     * HAMON gets only temperature, and any method outside these cases changes nothing.
     */
    private void applyEvapotranspirationDefaults(MeteorologicModel modelTemp) {
        EvapotranspirationKind method = modelTemp.getEvapMethod();
        if (modelTemp.getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE)) {
            switch (method) {
                case HAMON:
                case HARGREAVES:
                case PENMAN_MONTEITH:
                case PRIESTLEY_TAYLOR:
                    modelTemp.setTemperatureMethod(TemperatureMethod.GAGE_TEMPERATURE);
                    break;
                case GRIDDED_HAMON:
                case GRIDDED_HARGREAVES:
                case GRIDDED_PENMAN_MONTEITH:
                case GRIDDED_PRIESTLEY_TAYLOR:
                    modelTemp.setTemperatureMethod(TemperatureMethod.GRID_TEMPERATURE);
                    break;
            }
        }
        if (modelTemp.getWindMethod().equals(WindSpeedMethod.NO_WIND)) {
            switch (method) {
                case PENMAN_MONTEITH:
                    modelTemp.setWindMethod(WindSpeedMethod.GAGE_WIND);
                    break;
                case GRIDDED_PENMAN_MONTEITH:
                    modelTemp.setWindMethod(WindSpeedMethod.GRID_WIND);
                    break;
                default:
                    break;
            }
        }
        if (modelTemp.getShortwaveMethod().equals(ShortwaveMethodType.NO_SHORTWAVE)) {
            switch (method) {
                case HARGREAVES:
                case PENMAN_MONTEITH:
                case PRIESTLEY_TAYLOR:
                    modelTemp.setShortwaveMethod(ShortwaveMethodType.GAGE_SHORTWAVE);
                    break;
                case GRIDDED_HARGREAVES:
                case GRIDDED_PENMAN_MONTEITH:
                case GRIDDED_PRIESTLEY_TAYLOR:
                    modelTemp.setShortwaveMethod(ShortwaveMethodType.GRID_SHORTWAVE);
                    break;
            }
        }
        if (modelTemp.getLongwaveMethod().equals(LongwaveMethod.NO_LONGWAVE)) {
            switch (method) {
                case PENMAN_MONTEITH:
                    modelTemp.setLongwaveMethod(LongwaveMethod.GAGE_LONGWAVE);
                    break;
                case GRIDDED_PENMAN_MONTEITH:
                    modelTemp.setLongwaveMethod(LongwaveMethod.GRID_LONGWAVE);
                    break;
            }
        }
    }

    /**
     * Loads model information into the passed in MetStation object.
     *
     * @param file    The path to the *.met file.
     * @param model   The model object data to read into.
     * @param refresh When true, refreshes the basins.
     * @param save    When true, saves model data.
     * @return The number of warnings, or -1 when the file could not be read.
     */
    public int loadModelFile(Project project, String file, MeteorologicModel model, boolean refresh, boolean save) {
        // The warning count, the target model and the per-file method state are reset on every
        // call, so one reader can load several files in turn.
        this.warningCount = 0;
        this.model = model;
        this.precipMethod = PrecipMethodType.UNDEFINED_PRECIP;
        this.snowmeltMethod = SnowMethod.UNDEFINED;
        this.evapotranspirationMethod = EvapotranspirationKind.NONE_EVAPOTRANS;
        this.specifiedAverageNames.clear();
        this.snowLines = Collections.emptyList();
        // The reader stays open across all blocks and is closed on every exit path shown,
        // including early returns.
        BufferedReader in = this.openReader(file);
        // Reads the first block into lines. A result of 0 means there was no block, which is
        // reported with the file path and returns -1.
        if (StringUtil.readLines(in, this.lines, false, false) == 0) {
            Object[] args = new Object[1];
            args[0] = file;
            ErrorProcessor.notifyError(12151, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            this.closeReader(in, file);
            return -1;
        }

        // The first line must have the key Precip or Meteorology. It is marked done so
        // parseMethodLines skips it. Any other key is reported as error 12151 and ends the load
        // with -1.
        this.currentLine = this.lines.get(0);
        if (this.currentLine != null) {
            if (this.currentLine.key.compareToIgnoreCase("Precip") == 0
                    || this.currentLine.key.compareToIgnoreCase("Meteorology") == 0) {
                this.currentLine.done = true;
            } else {
                Object[] args = new Object[1];
                args[0] = file;
                ErrorProcessor.notifyError(12151, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                this.closeReader(in, file);
                return -1;
            }
        } else {
            Object[] args = new Object[1];
            args[0] = file;
            ErrorProcessor.notifyError(12151, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        // Modification tracking is off while blocks are applied and is turned back on after the
        // block loop finishes.
        this.model.setAcceptModelModified(false);

        // This must run before the block loop, because dispatch below depends on the method types
        // it sets on the model and on precipMethod.
        this.parseMethodLines(project);


        // Each pass loads the next block into lines, replacing the previous block, and its first
        // line's key decides the reader. The loop ends when readLines returns 0.
        while (StringUtil.readLines(in, this.lines, false, false) != 0) {
            int size = this.lines.size();
            this.currentLine = this.lines.get(0);
            // Dispatches on precipMethod from the first block. With UNDEFINED_PRECIP or
            // NONE_PRECIP no branch matches, and the block's lines stay not done. Each cast
            // expects the model's precipitation model to be the class for that method.
            if (this.currentLine.key.equalsIgnoreCase("methodparameters")
                    || this.currentLine.key.equalsIgnoreCase("precipmethodparameters")) {
                this.currentLine.done = true;
                if (this.precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL)) {
                    this.readFreqHypotheticalParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.HMR_52)) {
                    this.readHmr52Parameters();
                } else if (this.precipMethod.equals(PrecipMethodType.HYPOTHETICAL_STORM)) {
                    this.readHypotheticalStormParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.STANDARD_PROJECT)) {
                    this.readStandardProjectParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.GRIDDED_PRECIP)) {
                    this.readGriddedPrecipParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.METSIM_PRECIP)) {
                    this.readMetSimParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES)) {
                    this.readWeightedGagesParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE)) {
                    this.readInverseDistanceParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.SCS_STORM)) {
                    this.readHypotheticalStormParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.SPECIFIED_AVERAGE)) {
                    this.readSpecifiedAverageParameters();
                } else if (this.precipMethod.equals(PrecipMethodType.INTERPOLATED)) {
                    ((InterpolatedPrecip) this.model.getPrecipModel()).loadParameters(this.lines);
                }

            } else if (this.currentLine.key.equalsIgnoreCase("AirTemperatureMethodParameters")) {
                this.currentLine.done = true;
                this.model.getTemperatureModel().loadParameters(this.lines);

            } else if (this.currentLine.key.equalsIgnoreCase("AtmosphericPressureMethodParameters")) {
                this.currentLine.done = true;
                this.model.getPressureModel().loadParameters(this.lines);

            } else if (this.currentLine.key.equalsIgnoreCase("DewPointMethodParameters")) {
                this.currentLine.done = true;
                this.model.getDewPointModel().loadParameters(this.lines);

            } else if (this.currentLine.key.equalsIgnoreCase("WindSpeedMethodParameters")) {
                this.currentLine.done = true;
                this.model.getWindModel().loadParameters(this.lines);

            } else if (this.currentLine.key.equalsIgnoreCase("RadiationMethodParameters")) {
                // The single RadiationMethodParameters block is given to the shortwave model and
                // then to the longwave model, with the same lines.
                this.currentLine.done = true;
                this.model.getShortwaveModel().loadParameters(this.lines);
                this.model.getLongwaveModel().loadParameters(this.lines);

            } else if (this.currentLine.key.equalsIgnoreCase("ShortwaveRadiationMethodParameters")
                    || this.currentLine.key.equalsIgnoreCase("Short-WaveRadiationMethodParameters")) {
                this.currentLine.done = true;
                // The block's value names the method it was written for. It is loaded only if that
                // matches the method chosen in the first block; otherwise the whole block is
                // passed to markAllProcessed. For example, a block for a grid method in a file
                // that selected GAGE_SHORTWAVE is set aside.
                if (ShortwaveMethodType.fromString(this.currentLine.value).equals(this.model.getShortwaveMethod())) {
                    this.model.getShortwaveModel().loadParameters(this.lines);
                } else {
                    this.markAllProcessed();
                }
            } else if (this.currentLine.key.equalsIgnoreCase("LongwaveRadiationMethodParameters")
                    || this.currentLine.key.equalsIgnoreCase("Long-WaveRadiationMethodParameters")) {
                this.currentLine.done = true;
                if (LongwaveMethod.fromString(this.currentLine.value).equals(this.model.getLongwaveMethod())) {
                    this.model.getLongwaveModel().loadParameters(this.lines);
                } else {
                    this.markAllProcessed();
                }
            } else if (this.currentLine.key.equalsIgnoreCase("SnowMethodParameters")) {
                this.currentLine.done = true;
                if (SnowMethod.fromString(this.currentLine.value).equals(this.model.getSnowMethod())) {
                    this.model.getSnowModel().loadParameters(this.lines);
                    // Takes a new list holding the same line objects. applySnowLines later clears
                    // their done flags and replays them for each subbasin.
                    snowLines = lines.stream().collect(Collectors.toList());
                } else {
                    this.markAllProcessed();
                }
            } else if (this.currentLine.key.equalsIgnoreCase("EvapotranspirationMethodParameters")) {
                this.currentLine.done = true;
                // The block value is parsed with fromDisplayName and compared to the model's
                // method, which EnableEvapotranspiration "No" may have set to NONE.
                if (EvapotranspirationKind.fromDisplayName(this.currentLine.value).equals(this.model.getEvapMethod())) {
                    this.model.getEvapModel().loadParameters(this.lines);
                } else {
                    this.markAllProcessed();
                }
            } else if (this.currentLine.key.equalsIgnoreCase("Gage")) {
                this.currentLine.done = true;
                this.loadGage();
            } else if (this.currentLine.key.equalsIgnoreCase("Subbasin")) {
                // A subbasin named in the file but missing from the model is added. Disabling it
                // during the load and re-enabling it after brackets all the readers below.
                MetStation subbasin = this.model.getSubbasin(this.currentLine.value);
                if (subbasin == null) {
                    subbasin = this.model.addSubbasin(this.currentLine.value);
                }
                this.currentLine.done = true;
                if (subbasin != null) {
                    subbasin.setEnabled(false);
                    subbasin.loadParameters(this.lines);
                    // The precipitation-specific subbasin data is read first, then each component
                    // section in a fixed order. Each scanner skips done lines, so whatever an
                    // earlier step consumes is invisible to later ones.
                    if (this.precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES)) {
                        this.applyWeightedGages(subbasin);
                    } else if (this.precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE)) {
                        this.applyInverseDistance(subbasin);
                    } else if (this.precipMethod.equals(PrecipMethodType.HYPOTHETICAL_STORM)) {
                        this.applyHypotheticalStorm(subbasin);
                    } else if (this.precipMethod.equals(PrecipMethodType.SCS_STORM)) {
                        // For SCS_STORM, only End lines are consumed, and no subbasin
                        // precipitation data is read.
                        this.markEndLines((MetRecord) subbasin);
                    } else if (this.precipMethod.equals(PrecipMethodType.SPECIFIED_AVERAGE)) {
                        this.applySpecifiedAverage(subbasin);
                    } else if (this.precipMethod.equals(PrecipMethodType.STANDARD_PROJECT)) {
                        this.applyStandardProject(subbasin);
                    } else if (this.precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL)) {
                        this.applyFreqHypothetical(subbasin);
                    }
                    this.applyAirTemperatureLines(subbasin);
                    this.applyAtmosphericPressureLines(subbasin);
                    this.applyDewPointLines(subbasin);
                    this.applyWindSpeedLines(subbasin);
                    this.applySnowLines(subbasin);
                    this.applyEtLines(subbasin);
                    this.applyShortwaveLines(subbasin);
                    this.applyLongwaveLines(subbasin);

                    // Runs after all section readers because it marks any remaining "end" lines
                    // done. Running it earlier would leave none for the shortwave and longwave
                    // readers, which stop at them.
                    this.applySubbasinLastModified(subbasin);

                    subbasin.setEnabled(true);

                }
            } else if (this.currentLine.key.equalsIgnoreCase("EvapotranspirationZone")) {
                // Monthly model only
                if (this.evapotranspirationMethod.equals(EvapotranspirationKind.MONTHLY_EVAP)) {
                    // Depends on the field, so a monthly model chosen only through
                    // EvapotranspirationMethod qualifies. For any other method, the zone's lines
                    // stay not done.
                    this.currentLine.done = true;
                    this.loadEvapotranspirationZone();
                }

            } else {
                // An unrecognized block key is reported as warning 12152 with the file and
                // "key:value", and loading stops at once with -1. Later blocks are not read.
                Object[] args = new Object[2];
                args[0] = file;

                args[1] = this.currentLine.key + ":" + this.currentLine.value;
                ErrorProcessor.notifyError(12152, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                this.closeReader(in, file);
                return -1;
            }
            // Checked after every block, so leftovers are reported for the block they came from.
            this.warnUnprocessed(this.model);
        }

        this.closeReader(in, file);
        if (refresh) {
            this.model.refreshBasins();
        }
        this.model.getPrecipSeries();
        this.model.getEvapSeries();
        this.model.getShortwaveSeries();
        this.model.getLongwaveSeries();
        // Names are selected only after every Subbasin block has contributed its gage name.
        if (this.precipMethod.equals(PrecipMethodType.SPECIFIED_AVERAGE)) {
            this.addSpecifiedAverageNames(this.specifiedAverageNames);
        }
        this.model.setAcceptModelModified(true);
        // The gage group may be null. When present, its times come from the precipitation model's
        // models before it is enabled.
        PrecipGageGroup gageData = this.model.getGageData();
        if (gageData != null) {
            gageData.setTime(this.model.getPrecipModel().getAllModels());
            gageData.setEnabled(true);
        }
        // All version-dependent adjustments and any save run only when loading recorded no
        // warnings.
        if (this.warningCount == 0) {
            this.model.applyPrecipSettings();
            // An empty saved version is excluded here but counts as old in the two checks below.
            // For example, "2.2" meets all three conditions, while "4.0" fails this one.
            if (this.model.savedModelVersion().length() != 0
                    && AppVersion.compare(this.model.savedModelVersion(), "3.0") <= 0) {
                if ((this.model.getEvapModel() != null)
                        && this.evapotranspirationMethod.equals(EvapotranspirationKind.MONTHLY_EVAP)) {
                    this.model.getEvapModel().reset();
                    this.model.getEvapModel().setEnabled(true);
                }
                if (this.model.getPrecipModel() != null) {
                    // Weighted gages and inverse distance get the same start and flag treatment
                    // for files saved at or before version 3.0.
                    if (precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES)) {
                        this.model.getPrecipModel().onStart();
                        this.model.getPrecipModel().setFlagged(true);
                    } else if (precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE)) {
                        this.model.getPrecipModel().onStart();
                        this.model.getPrecipModel().setFlagged(true);
                    }
                }
            }

            if (this.model.savedModelVersion().length() == 0||AppVersion.compare(this.model.savedModelVersion(), "4.0") <= 0) {
                if (refreshNeeded) {
                    this.model.setMissingDataToDefault(true);
                    this.model.getPrecipModel().setFlagged(true);
                }
                if (precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL)) {
                    this.model.getPrecipModel().setFlagged(true);
                }

            }
            if (this.model.savedModelVersion().length() == 0 || AppVersion.compare(this.model.savedModelVersion(), AppVersion.getVersionString(3)) < 0) {
                this.model.getPrecipModel().setFlagged(true);
            }
            // Chosen from the model's final evapotranspiration method after all blocks are
            // applied, not from the field.
            if (this.model.getEvapMethod().equals(EvapotranspirationKind.PRIESTLEY_TAYLOR)) {
                PriestleyTaylorSetup.apply(this.model);
            } else if (this.model.getEvapMethod().equals(EvapotranspirationKind.GRIDDED_PRIESTLEY_TAYLOR)) {
                GriddedPriestleyTaylorSetup.apply(this.model);
            }

            // Applies only to files whose saved version compares equal to 4.9, and only when gage
            // temperature is selected.
            if (AppVersion.compare(this.model.savedModelVersion(), "4.9") == 0) {
                if (this.model.getTemperatureMethod().equals(TemperatureMethod.GAGE_TEMPERATURE)) {
                    this.model.getTemperatureModel().applyDefaults();
                }
            }

            // Writes back only when the caller asked for a save and the model reports a pending
            // update. DataStore is cleared after writing.
            if (save && this.model.hasPendingUpdate()) {
                this.model.saveToFile(file, refresh);
                DataStore.clear();
            }
        }

        // Checked whatever the warning count. File.canWrite is false for a read-only or missing
        // path, and then saving is disallowed.
        File fid = new File(file);
        if (!fid.canWrite()) {
            this.model.setSavePermitted(false);
        }
        // The number of warnings counted during this load; early failures return -1 instead.
        return this.warningCount;
    }

    // Reads the last modified date and time of a met group.
    private void applyLastModifiedMetadata(MetGroup item) {
        // Date and time are collected from separate lines into one DateFields. A line with an
        // empty value is left not done, and the timestamp is set only when hasDateTime accepts the
        // pair.
        DateFields dateTime = DateFields.create();
        int size = this.lines.size();
        for (int i = 0; i < size; ++i) {
            this.currentLine = this.lines.get(i);
            if (this.currentLine.done) {
                continue;
            }
            if (this.currentLine.key == null || this.currentLine.key.length() < 1) {
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.compareToIgnoreCase("lastmodifieddate") == 0) {
                if (this.currentLine.value != null && this.currentLine.value.length() > 0) {
                    dateTime.setDate(this.currentLine.value);
                    this.currentLine.done = true;
                }
            } else if (this.currentLine.key.compareToIgnoreCase("lastmodifiedtime") == 0) {
                if (this.currentLine.value != null && this.currentLine.value.length() > 0) {
                    dateTime.setTime(this.currentLine.value);
                    this.currentLine.done = true;
                }
            }
        }
        if (dateTime.hasDateTime()) {
            item.setLastModifiedTime(DateTimes.parseZonedDateTime(dateTime.toDateTimeString()));
        }
    }

    /**
     * Metadata is read before loadParameters so the date and time lines are already done when the
     * precipitation model scans the block. The cast requires the model's precipitation model to be
     * this class.
     */
    private void readFreqHypotheticalParameters() {
        FreqHypotheticalPrecip elem = (FreqHypotheticalPrecip) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    /**
     * Same order as the other readers: metadata first, then the remaining lines go to the HMR 52
     * model.
     */
    private void readHmr52Parameters() {
        Hmr52Precip elem = (Hmr52Precip) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    private void readHypotheticalStormParameters() {
        HypotheticalStorm elem = (HypotheticalStorm) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    private void readStandardProjectParameters() {
        StandardProjectPrecip elem = (StandardProjectPrecip) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    /**
     * Uses the same pattern: the last-modified lines are consumed first, and the gridded model
     * receives the rest.
     */
    private void readGriddedPrecipParameters() {
        GriddedPrecip elem = (GriddedPrecip) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    private void readMetSimParameters() {
        MetSimPrecip elem = (MetSimPrecip) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    private void readWeightedGagesParameters() {
        WeightedGagesPrecip elem = (WeightedGagesPrecip) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    private void readInverseDistanceParameters() {
        InverseDistancePrecip elem = (InverseDistancePrecip) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    /**
     * The first pass finds the first undone Type line and maps it to a gage type. With no Type
     * line the default PRECIP_GAGE is used, and an unrecognized value also keeps PRECIP_GAGE,
     * though that line is consumed. Under weighted gages, "Non Recording" is read as a total storm
     * gage.
     */
    private int loadGage() {
        PrecipGageType gageType = PrecipGageType.PRECIP_GAGE;
        int size = this.lines.size();
        int i = 0;
        while (i < size) {
            this.currentLine = this.lines.get(i);
            if (this.currentLine.done || this.currentLine.key.compareToIgnoreCase("Type") != 0) {
                i++;
                continue;
            }
            if (this.currentLine.value.compareToIgnoreCase("Recording") == 0) {
                gageType = PrecipGageType.RECORDING_GAGE;
            } else if (this.currentLine.value.compareToIgnoreCase("Total Storm") == 0) {
                gageType = PrecipGageType.TOTAL_STORM_GAGE;
            } else if (this.currentLine.value.compareToIgnoreCase("Non Recording") == 0) {
                if (this.precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES)) {
                    gageType = PrecipGageType.TOTAL_STORM_GAGE;
                } else {
                    gageType = PrecipGageType.NON_RECORDING_GAGE;
                }
            }
            this.currentLine.done = true;
            break;
        }
        // The gage name is the value on the block's header line. Gage data must exist here, since
        // it is used without a null check.
        this.currentLine = this.lines.get(0);
        PrecipGage gage = this.model.getGageData().getGage(this.currentLine.value, gageType);
        // When no gage matches the name and type, the method returns -1 before reading the block's
        // other lines, which stay not done.
        if (gage == null) {
            return -1;
        }
        gage.setEnabled(false);
        ParameterValue value = new ParameterValue();
        int lineCount = this.lines.size();
        for (int j = 0; j < lineCount; j++) {
            this.currentLine = this.lines.get(j);
            if (this.currentLine.done) {
                continue;
            }
            // GageIndex is always parsed and consumed, but it is stored only under weighted gages
            // or inverse distance.
            if (this.currentLine.key.compareToIgnoreCase("GageIndex") == 0) {
                value.parse(this.currentLine.value, 2);
                if (this.model.getPrecipMethod().equals(PrecipMethodType.WEIGHTED_GAGES)) {
                    gage.setGageIndex(value.getHecDouble());
                } else if (this.model.getPrecipMethod().equals(PrecipMethodType.INVERSE_DISTANCE)) {
                    gage.setGageIndex(value.getHecDouble());
                }
                this.currentLine.done = true;
            } else if (this.currentLine.key.compareToIgnoreCase("TotalPrecipitation") == 0) {
                value.parse(this.currentLine.value, 2);
                if (this.model.getPrecipMethod().equals(PrecipMethodType.WEIGHTED_GAGES)) {
                    if (gage.getGageType().equals(PrecipGageType.TOTAL_STORM_GAGE)) {
                        gage.setTotalPrecip(value.getHecDouble());
                    } else if (gage.getGageType().equals(PrecipGageType.RECORDING_GAGE)) {
                        gage.setTotalPrecip(value.getHecDouble());
                    }
                }
                this.currentLine.done = true;
            }
        }
        // Lines not consumed above are handed to applyLines, after which the gage is re-enabled.
        this.applyLines(gage);
        gage.setEnabled(true);
        return 0;
    }

    private void addSpecifiedAverageNames(List<String> names) {
        // Blank names are dropped. A name returned by several subbasins is selected once per
        // occurrence.
        names.stream().filter(name -> !name.isBlank()).forEach(name -> this.model.getGageData().selectGage(name));
    }

    private void applyWeightedGages(MetStation subbasin) {
        // Both casts expect the precipitation model and the subbasin data to match weighted gages.
        // The subbasin's lines are read against the shared precipitation model.
        WeightedGagesPrecip elem = (WeightedGagesPrecip) this.model.getPrecipModel();
        WeightedGagesSubbasinData data = (WeightedGagesSubbasinData) subbasin.getSubbasinData();
        data.loadParameters(this.lines, elem);
    }

    private void applyInverseDistance(MetStation subbasin) {
        // Same as the weighted-gage loader, but for inverse distance data and its precipitation
        // model.
        InverseDistancePrecip elem = (InverseDistancePrecip) this.model.getPrecipModel();
        InverseDistanceSubbasinData data = (InverseDistanceSubbasinData) subbasin.getSubbasinData();
        data.loadParameters(this.lines, elem);
    }

    private void readSpecifiedAverageParameters() {
        SpecifiedAveragePrecip elem = (SpecifiedAveragePrecip) this.model.getPrecipModel();
        this.applyLastModifiedMetadata(elem);
        elem.loadParameters(this.lines);
    }

    private void applySpecifiedAverage(MetStation subbasin) {
        SpecifiedAveragePrecip elem = (SpecifiedAveragePrecip) this.model.getPrecipModel();
        SpecifiedAverageSubbasinData data = (SpecifiedAverageSubbasinData) subbasin.getSubbasinData();
        // The returned gage name is stored even when blank, because blanks are filtered only in
        // addSpecifiedAverageNames.
        String name = data.loadParameters(this.lines, elem);
        this.specifiedAverageNames.add(name);
    }

    private void applyStandardProject(MetStation subbasin) {
        // The standard project and frequency-based subbasin data read their lines without a
        // reference to the precipitation model.
        StandardProjectSubbasinData data = (StandardProjectSubbasinData) subbasin.getSubbasinData();
        data.loadParameters(this.lines);
    }

    private void applyFreqHypothetical(MetStation subbasin) {
        FreqHypotheticalSubbasinData data = (FreqHypotheticalSubbasinData) subbasin.getSubbasinData();
        data.loadParameters(this.lines);
    }

    private void applyHypotheticalStorm(MetStation subbasin) {
        HypotheticalStormData data = (HypotheticalStormData) subbasin.getSubbasinData();
        data.loadParameters(this.lines);
    }

    private void markEndLines(MetRecord record) {
        // Marks every End line in the block done, including ones already done.
        int size = this.lines.size();
        for (int i = 0; i < size; ++i) {
            this.currentLine = this.lines.get(i);
            if (this.currentLine.key.compareToIgnoreCase("End") == 0) {
                this.currentLine.done = true;
            }
        }
    }

    // The snow method parameter lines are reused as the start of each subbasin's snow data.
    private void applySnowLines(MetStation subbasin) {
        // The output starts with the saved snow-method lines, whose done flags are cleared because
        // an earlier subbasin's load may have set them. Any still-undone lines before BeginSnow
        // are collected as well.
        Vector<ParameterLine> output = new Vector<ParameterLine>();
        snowLines.forEach(line -> {
            line.done = false;
            output.add(line);
        });
        int size = this.lines.size();
        for (int i = 0; i < size; ++i) {
            this.currentLine = this.lines.get(i);
            if (this.currentLine.done) {
                continue;
            }
            // Links the subbasin to the model's shared snow model. Parameters are loaded only at
            // EndSnow, so without it the collected lines are dropped.
            if (this.currentLine.key.compareToIgnoreCase("BeginSnow") == 0) {
                subbasin.setSnowModel(this.model.getSnowModel());
                this.currentLine.done = true;
            } else if (this.currentLine.key.compareToIgnoreCase("EndSnow") == 0) {
                subbasin.getSnowData().loadParameters(output);
                this.currentLine.done = true;
                return;
            } else if (this.currentLine.key.compareToIgnoreCase("End") == 0) {
                this.currentLine.done = true;
            } else if (this.currentLine.key.compareToIgnoreCase("BeginEt") == 0
                    || this.currentLine.key.compareToIgnoreCase("BeginRadiation") == 0) {
                return;
            } else {
                output.add(this.currentLine);
            }
        }
    }

    /**
     * Collects lines up to EndEt and loads them into the subbasin's evapotranspiration data. An
     * EtZoneName line is taken wherever it appears before the stop point, and plain End lines are
     * consumed.
     */
    private void applyEtLines(MetStation subbasin) {
        Vector<ParameterLine> output = new Vector<ParameterLine>();
        int size = this.lines.size();
        for (int i = 0; i < size; ++i) {
            this.currentLine = this.lines.get(i);
            if (this.currentLine.done) {
                continue;
            }
            if (this.currentLine.key.compareToIgnoreCase("EtZoneName") == 0) {
                subbasin.setEtZoneName(this.currentLine.value);
                this.currentLine.done = true;
            } else if (this.currentLine.key.compareToIgnoreCase("BeginEt") == 0) {
                subbasin.setEvapModel(this.model.getEvapModel());
                this.currentLine.done = true;
            } else if (this.currentLine.key.compareToIgnoreCase("EndEt") == 0) {
                subbasin.getEtData().loadParameters(output);
                this.currentLine.done = true;
                return;
            } else if (this.currentLine.key.compareToIgnoreCase("BeginRadiation") == 0) {
                return;
            } else if (this.currentLine.key.compareToIgnoreCase("End") == 0) {
                this.currentLine.done = true;
            } else {
                output.add(this.currentLine);
            }
        }
    }

    /**
     * Only lines between BeginAirTemperature and EndAirTemperature are collected. Without the end
     * marker the subbasin is still linked to the temperature model, but no parameters are loaded.
     * Lines outside the section are left not done.
     */
    private void applyAirTemperatureLines(MetStation subbasin) {
        List<ParameterLine> input = this.lines;
        List<ParameterLine> output = new ArrayList<ParameterLine>();
        boolean reading = false;
        for (ParameterLine opt : input) {
            if (opt.done) {
                continue;
            }

            if (opt.key.equalsIgnoreCase("BeginAirTemperature")) {
                reading = true;
                subbasin.setAirTemperatureModel(this.getModel().getTemperatureModel());
                opt.done = true;
            } else if (opt.key.equalsIgnoreCase("EndAirTemperature")) {
                subbasin.getAirTemperatureData().loadParameters(output);
                opt.done = true;
                break;
            } else if (reading) {
                output.add(opt);
            }

        }
    }

    /**
     * Works like the air temperature reader, but for the pressure section and the shared pressure
     * model.
     */
    private void applyAtmosphericPressureLines(MetStation subbasin) {
        List<ParameterLine> input = this.lines;
        List<ParameterLine> output = new ArrayList<ParameterLine>();
        boolean reading = false;
        for (ParameterLine opt : input) {
            if (opt.done) {
                continue;
            }

            if (opt.key.equalsIgnoreCase("BeginAtmosphericPressure")) {
                reading = true;
                subbasin.setPressureModel(this.getModel().getPressureModel());
                opt.done = true;
            } else if (opt.key.equalsIgnoreCase("EndAtmosphericPressure")) {
                subbasin.getPressureData().loadParameters(output);
                opt.done = true;
                break;
            } else if (reading) {
                output.add(opt);
            }

        }
    }

    /**
     * Works like the air temperature reader, but for the dew point section.
     */
    private void applyDewPointLines(MetStation subbasin) {
        List<ParameterLine> input = this.lines;
        List<ParameterLine> output = new ArrayList<ParameterLine>();
        boolean reading = false;
        for (ParameterLine opt : input) {
            if (opt.done) {
                continue;
            }

            if (opt.key.equalsIgnoreCase("BeginDewPoint")) {
                reading = true;
                subbasin.setDewPointModel(this.getModel().getDewPointModel());
                opt.done = true;
            } else if (opt.key.equalsIgnoreCase("EndDewPoint")) {
                subbasin.getDewPointData().loadParameters(output);
                opt.done = true;
                break;
            } else if (reading) {
                output.add(opt);
            }

        }
    }

    /**
     * Works like the air temperature reader, but for the wind speed section.
     */
    private void applyWindSpeedLines(MetStation subbasin) {
        List<ParameterLine> input = this.lines;
        List<ParameterLine> output = new ArrayList<ParameterLine>();
        boolean reading = false;
        for (ParameterLine opt : input) {
            if (opt.done) {
                continue;
            }

            if (opt.key.equalsIgnoreCase("BeginWindSpeed")) {
                reading = true;
                subbasin.setWindModel(this.getModel().getWindModel());
                opt.done = true;
            } else if (opt.key.equalsIgnoreCase("EndWindSpeed")) {
                subbasin.getWindData().loadParameters(output);
                opt.done = true;
                break;
            } else if (reading) {
                output.add(opt);
            }

        }
    }

    /**
     * Accepts both key spellings. A plain End line is consumed and ends the scan, while BeginEt or
     * BeginSnow end it without being consumed. It runs after the snow and evapotranspiration
     * readers, which may have consumed End lines already.
     */
    private void applyShortwaveLines(MetStation subbasin) {
        List<ParameterLine> input = this.lines;
        Vector<ParameterLine> output = new Vector<ParameterLine>();
        boolean reading = false;
        for (ParameterLine opt : input) {
            if (opt.done) {
                continue;
            }

            if (opt.key.equalsIgnoreCase("BeginShortwaveRadiation")
                    || opt.key.equalsIgnoreCase("BeginShort-WaveRadiation")) {
                subbasin.setShortwaveModel(this.getModel().getShortwaveModel());
                reading = true;
                opt.done = true;
            } else if (opt.key.equalsIgnoreCase("EndShortwaveRadiation")
                    || opt.key.equalsIgnoreCase("EndShort-WaveRadiation")) {
                subbasin.getShortwaveData().loadParameters(output);
                opt.done = true;
                break;
            } else if (opt.key.compareToIgnoreCase("End") == 0) {
                opt.done = true;
                break;
            } else if (opt.key.compareToIgnoreCase("BeginEt") == 0
                    || opt.key.compareToIgnoreCase("BeginSnow") == 0) {
                break;
            } else if (reading) {
                output.add(opt);
            }

        }
    }

    /**
     * Like the shortwave reader, but BeginRadiation and EndRadiation wrapper lines are consumed
     * whenever they are met and never collected, even before reading starts.
     */
    private void applyLongwaveLines(MetStation subbasin) {
        List<ParameterLine> input = this.lines;
        Vector<ParameterLine> output = new Vector<ParameterLine>();
        boolean reading = false;
        for (ParameterLine opt : input) {
            if (opt.done) {
                continue;
            }
            if (opt.key.equalsIgnoreCase("BeginLongwaveRadiation")
                    || opt.key.equalsIgnoreCase("BeginLong-WaveRadiation")) {
                subbasin.setLongwaveModel(this.getModel().getLongwaveModel());
                reading = true;
                opt.done = true;
            } else if (opt.key.equalsIgnoreCase("EndLongwaveRadiation")
                    || opt.key.equalsIgnoreCase("EndLong-WaveRadiation")) {
                subbasin.getLongwaveData().loadParameters(output);
                opt.done = true;
                break;
            } else if (opt.key.compareToIgnoreCase("BeginRadiation") == 0) {
                opt.done = true;
            } else if (opt.key.compareToIgnoreCase("EndRadiation") == 0) {
                opt.done = true;
            } else if (opt.key.compareToIgnoreCase("End") == 0) {
                opt.done = true;
                break;
            } else if (opt.key.compareToIgnoreCase("BeginEt") == 0
                    || opt.key.compareToIgnoreCase("BeginSnow") == 0) {
                break;
            } else if (reading) {
                output.add(opt);
            }

        }
    }

    private int loadEvapotranspirationZone() {
        // The zone name comes from currentLine, which at this call is still the block's header
        // line set by the block loop. An unknown zone returns -1 and leaves the block's lines not
        // done.
        MonthlyEvap subbasin = this.model.getMonthlyEvap(this.currentLine.value);
        if (subbasin == null) {
            return -1;
        }
        subbasin.setEnabled(false);
        subbasin.loadParameters(this.lines);
        subbasin.setEnabled(true);
        return 0;

    }

    // Reads the last modified date and time of a subbasin and marks "end" lines as processed.
    protected void applySubbasinLastModified(MetStation subbasin) {
        DateFields dateTime = DateFields.create();
        int size = this.lines.size();
        for (int i = 0; i < size; ++i) {
            this.currentLine = this.lines.get(i);
            if (this.currentLine.done) {
                continue;
            }
            if (this.currentLine.key == null || this.currentLine.key.length() < 1) {
                this.currentLine.done = true;
                continue;
            }
            if (this.currentLine.key.compareToIgnoreCase("lastmodifieddate") == 0) {
                if (this.currentLine.value != null && this.currentLine.value.length() > 0) {
                    dateTime.setDate(this.currentLine.value);
                    this.currentLine.done = true;
                }
            } else if (this.currentLine.key.compareToIgnoreCase("lastmodifiedtime") == 0) {
                if (this.currentLine.value != null && this.currentLine.value.length() > 0) {
                    dateTime.setTime(this.currentLine.value);
                    this.currentLine.done = true;
                }
            } else if ((!this.currentLine.done) && (this.currentLine.key.compareToIgnoreCase("end") == 0)) {
                this.currentLine.done = true;
            }

        }
        if (dateTime.hasDateTime()) {
            subbasin.setLastModifiedTime(DateTimes.parseZonedDateTime(dateTime.toDateTimeString()));
        }
    }

    /**
     * Each setter converts text through the component enum's fromString and stores the result on
     * the model. The callers then set the state flag that blocks the after-loop default.
     */
    private void setTemperatureMethod(String value) {
        TemperatureMethod method = TemperatureMethod.fromString(value);
        this.getModel().setTemperatureMethod(method);
    }

    private void setPressureMethod(String value) {
        PressureMethod method = PressureMethod.fromString(value);
        this.getModel().setPressureMethod(method);
    }

    private void setDewPointMethod(String value) {
        DewPointMethod method = DewPointMethod.fromString(value);
        this.getModel().setDewPointMethod(method);
    }

    private void setWindMethod(String value) {
        WindSpeedMethod method = WindSpeedMethod.fromString(value);
        this.getModel().setWindMethod(method);
    }

    private void setShortwaveMethod(String value) {
        ShortwaveMethodType method = ShortwaveMethodType.fromString(value);
        this.getModel().setShortwaveMethod(method);
    }

    private void setLongwaveMethod(String value) {
        LongwaveMethod method = LongwaveMethod.fromString(value);
        this.getModel().setLongwaveMethod(method);
    }

}
