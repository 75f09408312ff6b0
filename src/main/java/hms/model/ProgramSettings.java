/*
 * Holds the user's program-wide preferences in memory and moves them between parsed key/value
 * lines and indented "Label: value" text output. Setters compare the new value with the current
 * one first. They flag the shared dirty state only on a real change, and some of them push the new
 * value to registered listeners through a snapshot of the listener list. loadSettings assigns most
 * fields directly and then applies locale and dirty last. saveSettings writes the fields out and
 * clears dirty. The constructors and copyFrom build or mirror a whole set of values, and
 * toProjectSettings hands the default method choices to new project options.
 */
package hms.model;

import hms.gui.colors.GraphColor;
import hms.map.layer.MapAnnotationSettings;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.RouteMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.ChannelLossType;
import app.model.basin.loss.LossMethod;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.project.ProjectOptions;
import hms.util.LuminanceMode;
import hms.util.ParameterLine;
import hms.util.StringUtil;
import hms.Messages;
import hms.ParameterValue;
import hms.AppVersion;
import hms.model.data.DataPaths;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

/**
 * This stores the program settings configured by the user. Whenever a setting is changed a boolean variable called
 * dirty is flagged, this way we keep track for when the settings should be saved.
 */
public class ProgramSettings {
    /**
     * Receives warnings when a Font Size, Map Display Tooltip or Compute Tooltip value in the
     * loaded lines is not an integer; those entries keep their previous value instead of stopping
     * the load.
     */
    private static final Logger logger = Logger.getLogger(ProgramSettings.class.getName());

    /**
     * True when the in-memory values may differ from what was last loaded or saved. Setters raise
     * it only when the value actually changes, the copy constructor raises it, and loadSettings
     * and saveSettings clear it as their final step. setLocale, setFontSize, setFont, setInterval,
     * setTheme and the getters that fill empty paths change fields without touching it.
     */
    private boolean dirty;

    // Fields
    protected boolean displayWarningChangingMethods;
    protected boolean displayWarningDeletingElement;
    /**
     * Integer code stored and written as-is. loadSettings keeps the previous value when the text
     * is not a number, and a change through the setter reaches listeners as onOffsetChanged.
     */
    protected int mapDisplayTooltip;
    /**
     * Integer code handled like mapDisplayTooltip, defaulting to 3, but its setter only flags
     * dirty and notifies nobody.
     */
    protected int computeTooltip;
    protected boolean displayResultsOutsideDesktop;
    protected boolean alwaysComputeAllComponents;
    protected boolean checkResultsExistence;
    protected boolean useMinimumMemory;
    protected boolean autoCloseProgress;
    protected boolean keepSelectedElementInView;
    protected boolean storeSupplementalResults;
    protected boolean useIncrementalPrecipInPlots;
    protected boolean automaticCalibrationCompute;
    /**
     * Defaults to 500000. loadSettings parses it without a catch, so a non-numeric value throws
     * NumberFormatException out of the whole load. Changes through the setter reach listeners as
     * onLimitChanged.
     */
    protected int arrayBufferLength;
    /**
     * Code 0 is written as DegMinSec and 1 as DecimalDegrees. Any other code is kept in memory,
     * but saveSettings then writes no line for it.
     */
    protected int latitudeLongitudeDisplay;
    /**
     * The digit counts from here through expressionDigits are held to 0..5 by their setters, which
     * silently ignore values outside that range. loadSettings assigns parsed numbers directly, so
     * a loaded file can place a value outside it.
     */
    protected int flowDigits;
    protected int volumeDigits;
    protected int elevationDigits;
    protected int depthDigits;
    protected int areaDigits;
    protected int temperatureDigits;
    protected int concentrationDigits;
    protected int loadDigits;
    /**
     * Private, unlike its sibling digit fields, but read, written, loaded and saved the same way,
     * with a default of 3.
     */
    private int expressionDigits;
    /**
     * Code 1 is comma and 2 is period. The constructor default of 0 means neither has been chosen,
     * and in that state saveSettings writes no Decimal Separator line and setLocale applies no
     * separator.
     */
    protected int decimalSeparator;
    protected int toolTipPrecision;
    protected boolean displayNoteInConsole;
    protected boolean displayWarningInConsole;
    /**
     * The three text colors are saved with Color.getRGB() and reloaded through new Color(int),
     * which keeps the red, green and blue bits and makes the result opaque.
     */
    protected Color textColorForNote;
    protected Color textColorForWarning;
    protected Color textColorForError;
    protected boolean useSoundForWarning;
    protected boolean useSoundForError;
    protected boolean writeNoteToLog;
    protected boolean writeWarningToLog;

    protected boolean writeNoteToConsole;
    protected boolean writeWarningToConsole;
    protected boolean writeErrorToConsole;

    protected Color mapHighlightColor;
    protected Color compPointHighlightColor;
    protected boolean displayToolbarFile;
    protected boolean displayToolbarElements;
    protected boolean displayToolbarResults;
    protected boolean mapAnnotationsVisible;
    protected boolean displayToolbarSpatialResults;

    /**
     * Owned by this instance. The copy constructor gives a copy its own MapAnnotationSettings
     * built from the source's. loadSettings and saveSettings call its loadValues and saveValues,
     * and neither call receives the parsed lines or the writer.
     */
    private MapAnnotationSettings annotationSettings = new MapAnnotationSettings();

    /**
     * Code 0 is written as Hydrologic and 1 as Alphabetic. Any other code is written as no line at
     * all, and on load an unknown word leaves the current code in place.
     */
    protected int defaultSortOrder;
    /**
     * Code 1 means English and 2 means Metric. saveSettings writes every code other than 2 as
     * English, and loadSettings reads every value other than Metric back as 1.
     */
    protected int defaultUnitSystem;
    /**
     * The default method fields from here to defaultSnowMethod are compared by calling equals on
     * the current value in their setters, so each field must stay non-null. saveSettings writes
     * each one with toString(), and toProjectSettings copies them into new project options.
     */
    protected CanopyMethod defaultCanopyMethod;
    protected SurfaceMethod defaultSurfaceMethod;
    protected LossMethod defaultLossMethod;
    protected TransformMethod defaultTransformMethod;
    protected BaseflowMethod defaultBaseflowMethod;
    protected ErosionMethod defaultErosionMethod;
    protected RouteMethod defaultRouteMethod;
    protected ChannelLossType defaultGainLossMethod;
    protected SedimentRoutingMethod defaultSedimentMethod;
    protected PrecipMethodType defaultPrecipMethod;
    protected TemperatureMethod defaultTemperatureMethod;
    protected EvapotranspirationKind defaultEvapotranspirationMethod;
    protected SnowMethod defaultSnowMethod;
    /**
     * Starts as the JVM default locale. loadSettings replaces it from the stored Language, Country
     * and Variant through setLocale, which also pushes it to DataPaths and listeners.
     */
    protected Locale locale;

    /**
     * One ProgramDefaults instance shared by the class, not by each settings object; being public
     * and not final, it can be replaced from outside.
     */
    public static ProgramDefaults defaults = new ProgramDefaults();

    protected boolean licenseAgreement;
    protected boolean nonDisclosureAgreement;
    /**
     * loadSettings sets this false for any value other than yes. License Agreement, by contrast,
     * ignores values that are neither yes nor no.
     */
    private boolean displayWarningUpgradeVersion = true;
    /**
     * Only ever set from loaded lines. saveSettings writes the larger of this number and the
     * running build, so a save does not lower the stored build number.
     */
    protected int buildVersion;
    /**
     * fontSize and font both start from a fresh Swing label, so the look and feel in effect when
     * the object is built decides them. fontSize is saved but font is not, and their setters leave
     * dirty unchanged.
     */
    private int fontSize = new JLabel().getFont().getSize();
    private Font font = new JLabel().getFont();
    /**
     * Saved by its name and read back through LuminanceMode.fromName. setTheme does not flag
     * dirty, so a theme change on its own leaves isDirty false.
     */
    private LuminanceMode theme = LuminanceMode.SYSTEM;
    /**
     * Time interval in minutes that new gages take when none is given; the last project created
     * sets it. Kept for the session only, like the font.
     */
    private int defaultInterval = 15;
    protected boolean openLastProject;

    /**
     * Empty by default. getProjectsHome resolves an empty or null value on first read and stores
     * the result back here without flagging dirty.
     */
    protected String projectsHome; // Directory for projects
    protected String colorRamps; // Directory for maplayer color ramps
    protected String microsoftMPI; // Directory for microsoft mpi
    /**
     * Like the other tool directories, an empty value falls back to projectsHome and then to "."
     * in its getter.
     */
    protected String gdal;
    protected String tauDEM;
    protected String createTerrain; // Directory for building terrain models
    protected String lastDirectory; // The last used directory

    /**
     * Guarded by synchronizing on the list itself. add, remove and every notify method take that
     * lock, and notifications iterate a copy so callbacks run with the lock released.
     */
    protected List<ProgramSettingsListener> listeners;

    /**
     * Default construction sets the default values.
     */
    public ProgramSettings() {
        // These are the defaults for the program Settings.
        displayWarningChangingMethods = true; // Display warning when changing methods.
        displayWarningDeletingElement = true; // Display warning when deleting an element.
        autoCloseProgress = true; // Close progress dialog when complete.
        useIncrementalPrecipInPlots = true; // Time series plots of precip will use incremental precip.
        automaticCalibrationCompute = true; // Automatic Calibration will Compute.
        keepSelectedElementInView = true;
        storeSupplementalResults = true; // Store Supplemental Results.
        mapDisplayTooltip = 0;
        computeTooltip = 3;
        displayResultsOutsideDesktop = true;
        alwaysComputeAllComponents = true;
        checkResultsExistence = false;

        useMinimumMemory = false;
        arrayBufferLength = 500000;

        // The default setting for latitude/longitude display is "DecimalDegrees".
        latitudeLongitudeDisplay = 1;

        // Default Digits
        flowDigits = 1;
        volumeDigits = 1;
        elevationDigits = 1;
        depthDigits = 2;
        areaDigits = 1;
        temperatureDigits = 1;
        concentrationDigits = 2;
        loadDigits = 1;
        expressionDigits = 3;
        toolTipPrecision = 2;

        defaultSortOrder = 0; // Hydrologic Order
        // Example: a default locale whose country is US gives 1, written as English. Any other
        // country, including none, gives 2, written as Metric.
        defaultUnitSystem = "US".equals(Locale.getDefault().getCountry()) ? 1 : 2;
        defaultCanopyMethod = CanopyMethod.NONE;
        defaultSurfaceMethod = SurfaceMethod.NONE;
        defaultLossMethod = LossMethod.INITIAL_CONSTANT;
        defaultTransformMethod = TransformMethod.CLARK;
        defaultBaseflowMethod = BaseflowMethod.RECESSION;
        defaultErosionMethod = ErosionMethod.NONE;
        defaultRouteMethod = RouteMethod.LAG;
        defaultGainLossMethod = ChannelLossType.NONE;
        defaultSedimentMethod = SedimentRoutingMethod.UNSPECIFIED;
        defaultPrecipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
        defaultTemperatureMethod = TemperatureMethod.NO_TEMPERATURE;
        defaultEvapotranspirationMethod = EvapotranspirationKind.NONE_EVAPOTRANS;
        defaultSnowMethod = SnowMethod.NONE;

        // Default Messaging Settings
        displayNoteInConsole = true;
        displayWarningInConsole = true;
        useSoundForWarning = false;
        useSoundForError = false;
        textColorForNote = Color.black;
        textColorForWarning = Color.magenta;
        textColorForError = Color.red;
        writeNoteToLog = true;
        writeWarningToLog = true;
        writeNoteToConsole = false;
        writeWarningToConsole = false;
        writeErrorToConsole = true;

        // Default Map Component Settings
        mapHighlightColor = Color.lightGray;
        compPointHighlightColor = Color.red;
        displayToolbarFile = true;
        displayToolbarElements = true;
        displayToolbarResults = true;
        mapAnnotationsVisible = false;
        displayToolbarSpatialResults = true;

        // These are the defaults for the system settings menu
        licenseAgreement = false;
        nonDisclosureAgreement = false;
        displayWarningUpgradeVersion = true;
        openLastProject = false;
        // Empty strings rather than null keep the setters' compareTo calls from throwing. The
        // getters replace these empty values with fallbacks the first time they are read.
        projectsHome = "";
        colorRamps = "";
        microsoftMPI = "";
        tauDEM = "";
        gdal = "";
        createTerrain = "";
        lastDirectory = "";

        decimalSeparator = 0;
        locale = Locale.getDefault();
        // A freshly built default object counts as matching storage until a setter changes
        // something.
        dirty = false;

        // Each instance starts with its own empty listener list; listeners are never shared
        // between instances.
        listeners = new ArrayList<>();
    }

    /**
     * Copy construction.
     *
     * @param source - The source object to copy from.
     */
    public ProgramSettings(ProgramSettings source) {
        // Values are read through the source's getters. Paths therefore arrive already resolved to
        // their fallbacks, text colors arrive as GraphColor.fromAwtColor returns them, and reading
        // the paths can also store those fallbacks into the source's own fields.
        displayWarningChangingMethods = source.isDisplayWarningChangingMethods();
        displayWarningDeletingElement = source.isDisplayWarningDeletingElement();
        autoCloseProgress = source.isAutoCloseProgress();
        // Font, size, interval and theme are copied here even though copyFrom does not carry them,
        // so a copy built this way keeps the source's session-only values.
        fontSize = source.getFontSize();
        font = source.getFont2();
        defaultInterval = source.defaultInterval();
        theme = source.getTheme();
        useIncrementalPrecipInPlots = source.isUseIncrementalPrecipInPlots();
        automaticCalibrationCompute = source.isAutomaticCalibrationCompute();
        keepSelectedElementInView = source.isKeepSelectedElementInView();
        storeSupplementalResults = source.isStoreSupplementalResults();
        mapDisplayTooltip = source.getMapDisplayTooltip();
        computeTooltip = source.getComputeTooltip();
        displayResultsOutsideDesktop = source.isDisplayResultsOutsideDesktop();
        alwaysComputeAllComponents = source.isAlwaysComputeAllComponents();
        checkResultsExistence = source.isCheckResultsExistence();

        useMinimumMemory = source.isUseMinimumMemory();
        arrayBufferLength = source.getArrayBufferLength();
        latitudeLongitudeDisplay = source.getLatitudeLongitudeDisplay();

        // Default Digits
        flowDigits = source.getFlowDigits();
        volumeDigits = source.getVolumeDigits();
        elevationDigits = source.getElevationDigits();
        areaDigits = source.getAreaDigits();
        temperatureDigits = source.getTemperatureDigits();
        concentrationDigits = source.getConcentrationDigits();
        loadDigits = source.getLoadDigits();

        depthDigits = source.getDepthDigits();
        expressionDigits = source.getExpressionDigits();
        toolTipPrecision = source.getToolTipPrecision();

        defaultSortOrder = source.getDefaultSortOrder();
        defaultUnitSystem = source.getDefaultUnitSystem();
        defaultCanopyMethod = source.getDefaultCanopyMethod();
        defaultSurfaceMethod = source.getDefaultSurfaceMethod();
        defaultLossMethod = source.getDefaultLossMethod();
        defaultTransformMethod = source.getDefaultTransformMethod();
        defaultBaseflowMethod = source.getDefaultBaseflowMethod();
        defaultErosionMethod = source.getDefaultErosionMethod();
        defaultRouteMethod = source.getDefaultRouteMethod();
        defaultGainLossMethod = source.getDefaultGainLossMethod();
        defaultSedimentMethod = source.getDefaultSedimentMethod();
        defaultPrecipMethod = source.getDefaultPrecipMethod();
        defaultTemperatureMethod = source.getDefaultTemperatureMethod();
        defaultEvapotranspirationMethod = source.getDefaultEvapotranspirationMethod();
        defaultSnowMethod = source.getDefaultSnowMethod();

        // Default Messaging Settings
        displayNoteInConsole = source.isDisplayNoteInConsole();
        displayWarningInConsole = source.isDisplayWarningInConsole();
        useSoundForWarning = source.isUseSoundForWarning();
        useSoundForError = source.isUseSoundForError();
        textColorForNote = source.getTextColorForNote();
        textColorForWarning = source.getTextColorForWarning();
        textColorForError = source.getTextColorForError();
        writeNoteToLog = source.isWriteNoteToLog();
        writeWarningToLog = source.isWriteWarningToLog();
        writeNoteToConsole = source.isWriteNoteToConsole();
        writeWarningToConsole = source.isWriteWarningToConsole();
        writeErrorToConsole = source.isWriteErrorToConsole();

        // Default Map Component Settings
        mapHighlightColor = source.getMapHighlightColor();
        compPointHighlightColor = source.getCompPointHighlightColor();
        displayToolbarFile = source.isDisplayToolbarFile();
        displayToolbarElements = source.isDisplayToolbarElements();
        displayToolbarResults = source.isDisplayToolbarResults();
        mapAnnotationsVisible = false;
        displayToolbarSpatialResults = source.isDisplayToolbarSpatialResults();

        // These are the defaults for the system settings menu
        licenseAgreement = source.isLicenseAgreement();
        nonDisclosureAgreement = source.isNonDisclosureAgreement();
        displayWarningUpgradeVersion = source.isDisplayWarningUpgradeVersion();
        openLastProject = source.isOpenLastProject();
        projectsHome = source.getProjectsHome();
        colorRamps = source.getColorRamps();
        microsoftMPI = source.getMicrosoftMPI();
        tauDEM = source.getTauDEM();
        gdal = source.getGDAL();
        createTerrain = source.getCreateTerrain();

        lastDirectory = source.getLastDirectory();
        decimalSeparator = source.getDecimalSeparator();
        locale = source.getLocale();

        // Make sure application knows we've modified the settings.
        annotationSettings = new MapAnnotationSettings(source.annotationSettings);
        dirty = true;
        // Listeners are not carried over; anyone who needs events from the copy must register on
        // it.
        listeners = new ArrayList<>();
    }

    public MapAnnotationSettings getAnnotationSettings() {
        return annotationSettings;
    }

    /**
     * Determines if the settings have been modified since their creation or last save operation.
     *
     * @return true if the settings have been modified, false otherwise.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * The list allows duplicates: a listener added twice is called twice per event. removeListener
     * takes out one occurrence per call, because ArrayList.remove removes the first match only.
     */
    public void addListener(ProgramSettingsListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgramSettingsListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Set values of this object to those from the source object.
     *
     * @param source - The object to copy settings from.
     */
    public void copyFrom(ProgramSettings source) {
        // Every value passes through its setter. dirty is therefore raised only if some value
        // actually differs, and setters that notify fire their callbacks once for each changed
        // value. Copying an identical object changes nothing and fires nothing.
        setDisplayWarningChangingMethods(source.isDisplayWarningChangingMethods());
        setDisplayWarningDeletingElement(source.isDisplayWarningDeletingElement());
        setAutoCloseProgress(source.isAutoCloseProgress());
        setUseIncrementalPrecipInPlots(source.isUseIncrementalPrecipInPlots());
        setAutomaticCalibrationCompute(source.isAutomaticCalibrationCompute());
        setKeepSelectedElementInView(source.isKeepSelectedElementInView());
        setStoreSupplementalResults(source.isStoreSupplementalResults());
        setMapDisplayTooltip(source.getMapDisplayTooltip());
        setComputeTooltip(source.getComputeTooltip());
        setDisplayResultsOutsideDesktop(source.isDisplayResultsOutsideDesktop());
        setAlwaysComputeAllComponents(source.isAlwaysComputeAllComponents());
        setCheckResultsExistence(source.isCheckResultsExistence());

        setUseMinimumMemory(source.isUseMinimumMemory());
        setArrayBufferLength(source.getArrayBufferLength());
        setLatitudeLongitudeDisplay(source.getLatitudeLongitudeDisplay());

        setFlowDigits(source.getFlowDigits());
        setVolumeDigits(source.getVolumeDigits());
        setElevationDigits(source.getElevationDigits());
        setAreaDigits(source.getAreaDigits());
        setTemperatureDigits(source.getTemperatureDigits());
        setConcentrationDigits(source.getConcentrationDigits());
        setLoadDigits(source.getLoadDigits());
        setDepthDigits(source.getDepthDigits());
        setExpressionDigits(source.getExpressionDigits());
        setToolTipPrecision(source.getToolTipPrecision());

        setDefaultUnitSystem(source.getDefaultUnitSystem());
        setDefaultSortOrder(source.getDefaultSortOrder());
        setDefaultCanopyMethod(source.getDefaultCanopyMethod());
        setDefaultSurfaceMethod(source.getDefaultSurfaceMethod());
        setDefaultLossMethod(source.getDefaultLossMethod());
        setDefaultTransformMethod(source.getDefaultTransformMethod());
        setDefaultBaseflowMethod(source.getDefaultBaseflowMethod());
        setDefaultRouteMethod(source.getDefaultRouteMethod());
        setDefaultGainLossMethod(source.getDefaultGainLossMethod());
        setDefaultSedimentMethod(source.getDefaultSedimentMethod());
        setDefaultPrecipMethod(source.getDefaultPrecipMethod());
        setDefaultTemperatureMethod(source.getDefaultTemperatureMethod());
        setDefaultEvapotranspirationMethod(source.getDefaultEvapotranspirationMethod());
        setDefaultSnowMethod(source.getDefaultSnowMethod());

        setDisplayNoteInConsole(source.isDisplayNoteInConsole());
        setDisplayWarningInConsole(source.isDisplayWarningInConsole());
        setUseSoundForWarning(source.isUseSoundForWarning());
        setUseSoundForError(source.isUseSoundForError());
        setTextColorForNote(source.getTextColorForNote());
        setTextColorForWarning(source.getTextColorForWarning());
        setTextColorForError(source.getTextColorForError());
        setWriteNoteToLog(source.isWriteNoteToLog());
        setWriteWarningToLog(source.isWriteWarningToLog());

        setWriteNoteToConsole(source.isWriteNoteToConsole());
        setWriteWarningToConsole(source.isWriteWarningToConsole());
        setWriteErrorToConsole(source.isWriteErrorToConsole());

        setMapHighlightColor(source.getMapHighlightColor());
        setCompPointHighlightColor(source.getCompPointHighlightColor());
        setDisplayToolbarFile(source.isDisplayToolbarFile());
        setDisplayToolbarElements(source.isDisplayToolbarElements());
        setDisplayToolbarResults(source.isDisplayToolbarResults());
        setMapAnnotationsVisible(source.isMapAnnotationsVisible());

        // System Settings
        setLicenseAgreement(source.isLicenseAgreement());
        setOpenLastProject(source.isOpenLastProject());

        // The source's getters resolve empty paths first, so an empty source path arrives here as
        // the source's projects home or ".".
        setProjectsHome(source.getProjectsHome());
        setColorRamps(source.getColorRamps());
        setMicrosoftMPI(source.getMicrosoftMPI());
        setTauDEM(source.getTauDEM());
        setGDAL(source.getGDAL());
        setCreateTerrain(source.getCreateTerrain());

        // setLastDirectory drops paths that do not exist on disk, so a source directory that has
        // since been removed leaves this object's last directory as it was.
        setLastDirectory(source.getLastDirectory());
        // The separator is copied before the locale. When the locale then changes, setLocale
        // re-applies the separator that was just copied rather than the old one.
        setDecimalSeparator(source.getDecimalSeparator());
        setLocale(source.getLocale());
    }

    /**
     * Builds a fresh ProjectOptions from the default unit system and method choices. The options
     * object is local and returned, so later changes to these settings do not reach options
     * already handed out.
     */
    public ProjectOptions toProjectSettings() {
        ProjectOptions options = new ProjectOptions();

        options.setUnitSystem(getDefaultUnitSystem());
        options.setCanopyMethod(getDefaultCanopyMethod());
        options.setSurfaceMethod(getDefaultSurfaceMethod());

        options.setLossMethod(getDefaultLossMethod());
        options.setTransformMethod(getDefaultTransformMethod());
        options.setBaseflowMethod(getDefaultBaseflowMethod());
        options.setErosionMethod(getDefaultErosionMethod());

        options.setRouteMethod(getDefaultRouteMethod());
        options.setGainLossMethod(getDefaultGainLossMethod());
        options.setSedimentMethod(getDefaultSedimentMethod());
        options.setPrecipMethod(getDefaultPrecipMethod());


        options.setTemperatureMethod(getDefaultTemperatureMethod());

        options.setEvapotranspirationMethod(getDefaultEvapotranspirationMethod());
        options.setSnowMethod(getDefaultSnowMethod());

        return options;
    }

    // Accessor Methods
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Returns the font as last set, initially the Swing label font. The font is not part of
     * saveSettings, so it lasts only for the session.
     */
    public Font getFont2() {
        return font;
    }

    /**
     * @param interval the time interval in minutes that new gages take when none is given
     */
    public void setInterval(int interval) {
        // Not validated and not saved; dirty stays as it is.
        this.defaultInterval = interval;
    }

    /**
     * @return the time interval in minutes that new gages take when none is given
     */
    public int defaultInterval() {
        return defaultInterval;
    }

    public void setTheme(LuminanceMode theme) {
        this.theme = theme;
    }

    public LuminanceMode getTheme() {
        return theme;
    }

    /**
     * An equal locale returns at once, so neither DataPaths nor listeners hear about a repeat.
     * Otherwise the data paths switch locale, the stored separator code is re-applied through
     * ParameterValue.applyDecimalSeparator, and listeners are told last. Separator code 0 applies
     * nothing. dirty is left unchanged.
     */
    public void setLocale(Locale newLocale) {
        if (locale.equals(newLocale)) {
            return;
        }
        locale = newLocale;
        DataPaths.setLocale(locale);
        // 2 is period, 1 is comma
        if (getDecimalSeparator() == 2) {
            ParameterValue.applyDecimalSeparator('.');
        } else if (getDecimalSeparator() == 1) {
            ParameterValue.applyDecimalSeparator(',');
        }
        // Listeners run after the separator has been applied, so they observe the updated number
        // format.
        notifyLocaleChanged(locale);
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * No range check. Listeners receive the new code through onCountChanged.
     */
    public void setLatitudeLongitudeDisplay(int value) {
        if (latitudeLongitudeDisplay == value) {
            return;
        }
        latitudeLongitudeDisplay = value;
        dirty = true;
        notifyLatitudeLongitudeDisplayChanged(latitudeLongitudeDisplay);
    }

    public int getLatitudeLongitudeDisplay() {
        return latitudeLongitudeDisplay;
    }

    /**
     * No lower or upper bound is enforced. Listeners receive the new length through
     * onLimitChanged.
     */
    public void setArrayBufferLength(int value) {
        if (arrayBufferLength == value) {
            return;
        }
        arrayBufferLength = value;
        dirty = true;
        notifyArrayBufferLengthChanged(arrayBufferLength);
    }

    public int getArrayBufferLength() {
        return arrayBufferLength;
    }

    /**
     * Example: given an existing file /d/proj/run.txt, the parent /d/proj is stored as an absolute
     * path. A relative path is made absolute against the working directory. A path that does not
     * exist is ignored without error, and a null path throws NullPointerException from the File
     * constructor.
     */
    public void setLastDirectory(String newPath) {
        File f = new File(newPath);
        if (!f.exists()) {
            return;
        }
        if (f.isFile()) {
            f = f.getParentFile();
        }
        String fs = f.getAbsolutePath();
        // The comparison is exact and case-sensitive, so the same directory spelled with a
        // different case still counts as a change and flags dirty.
        if (lastDirectory.compareTo(fs) == 0) {
            return;
        }
        lastDirectory = fs;
        dirty = true;
    }

    /**
     * Falls back only from null, not from an empty string. The first non-null candidate among the
     * field, the DataPaths default directory and the projects home is stored back into the field
     * and returned.
     */
    public String getLastDirectory() {
        if (lastDirectory == null) {
            lastDirectory = DataPaths.getDefaultDirectory();
        }
        if (lastDirectory == null) {
            lastDirectory = getProjectsHome();
        }
        return lastDirectory;
    }

    /**
     * Returns the last directory when it lies within the default data directory, otherwise the default data
     * directory.
     *
     * @return The last directory or the default data directory.
     */
    public String getLastDirectoryOrHome() {
        // The test is a substring match, not a path-prefix check. Example: with default directory
        // /d/data, a last directory of /d/data/run is returned, while /x/y gives /d/data.
        String path = getLastDirectory();
        String p = DataPaths.getDefaultDirectory();
        return path.contains(p) ? path : p;
    }

    /**
     * Stores the path without checking that it exists, unlike setLastDirectory. A null path throws
     * NullPointerException from compareTo.
     */
    public void setProjectsHome(String newPath) {
        if (projectsHome.compareTo(newPath) == 0) {
            return;
        }
        projectsHome = newPath;
        dirty = true;
    }

    /**
     * Resolution order: the field when set, then the $HMSPROJHOME system property, then
     * HMSPROJHOME, then the platform's default documents directory from FileSystemView. Whatever
     * is found is cached in the field without flagging dirty.
     */
    public String getProjectsHome() {
        if (projectsHome == null) {
            // This step applies only when the field holds null. The constructor's empty string
            // skips straight to the HMSPROJHOME lookup below.
            projectsHome = System.getProperty("$HMSPROJHOME");
        }
        if (projectsHome == null || projectsHome.length() == 0) {
            projectsHome = System.getProperty("HMSPROJHOME");
        }
        if (projectsHome == null || projectsHome.length() == 0) {
            projectsHome = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
        }
        return projectsHome;
    }

    public void setColorRamps(String newPath) {
        if (colorRamps.compareTo(newPath) == 0) {
            return;
        }
        colorRamps = newPath;
        dirty = true;
    }

    /**
     * Falls back to the raw projectsHome field, not to getProjectsHome. If the projects home has
     * not been resolved yet, the ramps directory therefore becomes "." and stays cached that way.
     * Calling getProjectsHome first changes which fallback is taken.
     */
    public String getColorRamps() {
        if (colorRamps == null || colorRamps.length() == 0) {
            colorRamps = projectsHome;
        }
        if (colorRamps == null || colorRamps.length() == 0) {
            colorRamps = ".";
        }
        return colorRamps;
    }

    /**
     * The color scheme gridded results are shown with is the color ramps the settings name.
     *
     * @param path true for the ramps' full path, false for the name of their file alone
     * @return the color scheme
     */
    public String getColorScheme(boolean path) {
        // With path false, the resolved ramps directory is passed through StringUtil.fileName
        // before being returned.
        String ramps = getColorRamps();
        return path ? ramps : StringUtil.fileName(ramps);
    }

    /**
     * A null path throws NullPointerException from compareTo; no existence check is made.
     */
    public void setTauDEM(String newPath) {
        if (tauDEM.compareTo(newPath) == 0) {
            return;
        }
        tauDEM = newPath;
        dirty = true;
    }

    /**
     * Uses the same fallback chain as getColorRamps: the raw projectsHome field, then ".". The
     * result is cached without flagging dirty.
     */
    public String getTauDEM() {
        if (tauDEM == null || tauDEM.length() == 0) {
            tauDEM = projectsHome;
        }
        if (tauDEM == null || tauDEM.length() == 0) {
            tauDEM = ".";
        }
        return tauDEM;
    }

    public void setGDAL(String newPath) {
        if (gdal.compareTo(newPath) == 0) {
            return;
        }
        gdal = newPath;
        dirty = true;
    }

    /**
     * Uses the same fallback chain as getColorRamps, and its result is likewise cached in gdal.
     */
    public String getGDAL() {
        if (gdal == null || gdal.length() == 0) {
            gdal = projectsHome;
        }

        if (gdal == null || gdal.length() == 0) {
            gdal = ".";
        }
        return gdal;
    }

    public void setCreateTerrain(String newPath) {
        if (createTerrain.compareTo(newPath) == 0) {
            return;
        }
        createTerrain = newPath;
        dirty = true;
    }

    /**
     * Uses the same fallback chain as getColorRamps; the resolved directory replaces the empty
     * field.
     */
    public String getCreateTerrain() {
        if (createTerrain == null || createTerrain.length() == 0) {
            createTerrain = projectsHome;
        }

        if (createTerrain == null || createTerrain.length() == 0) {
            createTerrain = ".";
        }
        return createTerrain;
    }

    public void setMicrosoftMPI(String newPath) {
        if (microsoftMPI.compareTo(newPath) == 0) {
            return;
        }
        microsoftMPI = newPath;
        dirty = true;
    }

    /**
     * Uses the same fallback chain as getColorRamps; the resolved directory replaces the empty
     * field.
     */
    public String getMicrosoftMPI() {
        if (microsoftMPI == null || microsoftMPI.length() == 0) {
            microsoftMPI = projectsHome;
        }
        if (microsoftMPI == null || microsoftMPI.length() == 0) {
            microsoftMPI = ".";
        }
        return microsoftMPI;
    }

    public void setOpenLastProject(boolean value) {
        if (openLastProject == value) {
            return;
        }
        openLastProject = value;
        dirty = true;
    }

    public boolean isOpenLastProject() {
        return openLastProject;
    }

    /**
     * Holds the number last read from the file, or 0 if none was read; there is no setter.
     */
    public int getBuildVersion() {
        return buildVersion;
    }

    public void setDisplayWarningUpgradeVersion(boolean value) {
        if (displayWarningUpgradeVersion == value) {
            return;
        }
        displayWarningUpgradeVersion = value;
        dirty = true;
    }

    public boolean isDisplayWarningUpgradeVersion() {
        return displayWarningUpgradeVersion;
    }

    public void setNonDisclosureAgreement(boolean value) {
        if (nonDisclosureAgreement == value) {
            return;
        }
        nonDisclosureAgreement = value;
        dirty = true;
    }

    public boolean isNonDisclosureAgreement() {
        return nonDisclosureAgreement;
    }

    public void setLicenseAgreement(boolean value) {
        if (licenseAgreement == value) {
            return;
        }
        licenseAgreement = value;
        dirty = true;
    }

    public boolean isLicenseAgreement() {
        return licenseAgreement;
    }

    /**
     * No range check. Values other than 2 are saved as English and reload as 1.
     */
    public void setDefaultUnitSystem(int value) {
        if (defaultUnitSystem == value) {
            return;
        }
        defaultUnitSystem = value;
        dirty = true;
    }

    public int getDefaultUnitSystem() {
        return defaultUnitSystem;
    }

    /**
     * No range check. Codes other than 0 and 1 are kept in memory but produce no Default Sort
     * Order line on save.
     */
    public void setDefaultSortOrder(int value) {
        if (defaultSortOrder == value) {
            return;
        }
        defaultSortOrder = value;
        dirty = true;
    }

    public int getDefaultSortOrder() {
        return defaultSortOrder;
    }

    public CanopyMethod getDefaultCanopyMethod() {
        return defaultCanopyMethod;
    }

    public void setDefaultCanopyMethod(CanopyMethod value) {
        if (defaultCanopyMethod.equals(value)) {
            return;
        }
        defaultCanopyMethod = value;
        dirty = true;
    }

    public SurfaceMethod getDefaultSurfaceMethod() {
        return defaultSurfaceMethod;
    }

    public void setDefaultSurfaceMethod(SurfaceMethod value) {
        if (defaultSurfaceMethod.equals(value)) {
            return;
        }
        defaultSurfaceMethod = value;
        dirty = true;
    }

    public LossMethod getDefaultLossMethod() {
        return defaultLossMethod;
    }

    public void setDefaultLossMethod(LossMethod value) {
        if (defaultLossMethod.equals(value)) {
            return;
        }
        defaultLossMethod = value;
        dirty = true;
    }

    public TransformMethod getDefaultTransformMethod() {
        return defaultTransformMethod;
    }

    public void setDefaultTransformMethod(TransformMethod value) {
        if (defaultTransformMethod.equals(value)) {
            return;
        }
        defaultTransformMethod = value;
        dirty = true;
    }

    public BaseflowMethod getDefaultBaseflowMethod() {
        return defaultBaseflowMethod;
    }

    public void setDefaultBaseflowMethod(BaseflowMethod value) {
        if (defaultBaseflowMethod.equals(value)) {
            return;
        }
        defaultBaseflowMethod = value;
        dirty = true;
    }

    /**
     * Reaches project options through toProjectSettings and is saved by saveSettings; it changes
     * only through loadSettings or the constructors.
     */
    public ErosionMethod getDefaultErosionMethod() {
        return defaultErosionMethod;
    }

    public RouteMethod getDefaultRouteMethod() {
        return defaultRouteMethod;
    }

    public void setDefaultRouteMethod(RouteMethod value) {
        if (defaultRouteMethod.equals(value)) {
            return;
        }
        defaultRouteMethod = value;
        dirty = true;
    }

    public ChannelLossType getDefaultGainLossMethod() {
        return defaultGainLossMethod;
    }

    public void setDefaultGainLossMethod(ChannelLossType value) {
        if (defaultGainLossMethod.equals(value)) {
            return;
        }
        defaultGainLossMethod = value;
        dirty = true;
    }

    public SedimentRoutingMethod getDefaultSedimentMethod() {
        return defaultSedimentMethod;
    }

    public void setDefaultSedimentMethod(SedimentRoutingMethod value) {
        if (defaultSedimentMethod.equals(value)) {
            return;
        }
        defaultSedimentMethod = value;
        dirty = true;
    }

    public PrecipMethodType getDefaultPrecipMethod() {
        return defaultPrecipMethod;
    }

    public void setDefaultPrecipMethod(PrecipMethodType value) {
        if (defaultPrecipMethod.equals(value)) {
            return;
        }
        defaultPrecipMethod = value;
        dirty = true;
    }

    public TemperatureMethod getDefaultTemperatureMethod() {
        return defaultTemperatureMethod;
    }

    public void setDefaultTemperatureMethod(TemperatureMethod value) {
        if (defaultTemperatureMethod.equals(value)) {
            return;
        }
        defaultTemperatureMethod = value;
        dirty = true;
    }

    public EvapotranspirationKind getDefaultEvapotranspirationMethod() {
        return defaultEvapotranspirationMethod;
    }

    public void setDefaultEvapotranspirationMethod(EvapotranspirationKind value) {
        if (defaultEvapotranspirationMethod.equals(value)) {
            return;
        }
        defaultEvapotranspirationMethod = value;
        dirty = true;
    }

    public SnowMethod getDefaultSnowMethod() {
        return defaultSnowMethod;
    }

    public void setDefaultSnowMethod(SnowMethod value) {
        if (defaultSnowMethod.equals(value)) {
            return;
        }
        defaultSnowMethod = value;
        dirty = true;
    }

    public void setDisplayWarningChangingMethods(boolean value) {
        if (displayWarningChangingMethods == value) {
            return;
        }
        displayWarningChangingMethods = value;
        dirty = true;
    }

    public boolean isDisplayWarningChangingMethods() {
        return displayWarningChangingMethods;
    }

    public void setUseIncrementalPrecipInPlots(boolean value) {
        if (useIncrementalPrecipInPlots == value) {
            return;
        }
        useIncrementalPrecipInPlots = value;
        dirty = true;
    }

    public boolean isUseIncrementalPrecipInPlots() {
        return useIncrementalPrecipInPlots;
    }

    /**
     * A change is passed to listeners as onActiveChanged.
     */
    public void setAutomaticCalibrationCompute(boolean value) {
        if (automaticCalibrationCompute == value) {
            return;
        }
        automaticCalibrationCompute = value;
        dirty = true;
        notifyAutomaticCalibrationChanged(automaticCalibrationCompute);
    }

    public boolean isAutomaticCalibrationCompute() {
        return automaticCalibrationCompute;
    }

    public void setAutoCloseProgress(boolean value) {
        if (autoCloseProgress == value) {
            return;
        }
        autoCloseProgress = value;
        dirty = true;
    }

    public boolean isAutoCloseProgress() {
        return autoCloseProgress;
    }

    public void setKeepSelectedElementInView(boolean value) {
        if (keepSelectedElementInView == value) {
            return;
        }
        keepSelectedElementInView = value;
        dirty = true;
    }

    public boolean isKeepSelectedElementInView() {
        return keepSelectedElementInView;
    }

    /**
     * Still flags dirty and notifies listeners through onFlagChanged when the value changes.
     */
    @Deprecated
    public void setStoreSupplementalResults(boolean value) {
        if (storeSupplementalResults == value) {
            return;
        }
        storeSupplementalResults = value;
        dirty = true;
        notifyStoreSupplementalResultsChanged(storeSupplementalResults);
    }

    @Deprecated
    public boolean isStoreSupplementalResults() {
        return storeSupplementalResults;
    }

    public void setDisplayWarningDeletingElement(boolean value) {
        if (displayWarningDeletingElement == value) {
            return;
        }
        displayWarningDeletingElement = value;
        dirty = true;
    }

    public void setToolTipPrecision(int value) {
        // There is no range check here; dirty is flagged only when the value changes.
        if (toolTipPrecision == value) {
            return;
        }
        toolTipPrecision = value;
        dirty = true;
    }

    public int getToolTipPrecision() {
        return toolTipPrecision;
    }

    public boolean isDisplayWarningDeletingElement() {
        return displayWarningDeletingElement;
    }

    public void setDisplayResultsOutsideDesktop(boolean value) {
        if (displayResultsOutsideDesktop == value) {
            return;
        }
        displayResultsOutsideDesktop = value;
        dirty = true;
    }

    public boolean isDisplayResultsOutsideDesktop() {
        return displayResultsOutsideDesktop;
    }

    public void setAlwaysComputeAllComponents(boolean value) {
        if (alwaysComputeAllComponents == value) {
            return;
        }
        alwaysComputeAllComponents = value;
        dirty = true;
    }

    public boolean isAlwaysComputeAllComponents() {
        return alwaysComputeAllComponents;
    }

    /**
     * A change is passed to listeners as onOffsetChanged. The value itself is not range-checked.
     */
    public void setMapDisplayTooltip(int value) {
        if (mapDisplayTooltip == value) {
            return;
        }
        mapDisplayTooltip = value;
        dirty = true;
        notifyMapDisplayTooltipChanged(mapDisplayTooltip);
    }

    public int getMapDisplayTooltip() {
        return mapDisplayTooltip;
    }

    /**
     * Worked example: starting from 1, setFlowDigits(3) stores 3 and flags dirty, while
     * setFlowDigits(6) or setFlowDigits(-1) leaves 1 and dirty untouched, without error. The
     * equality test runs first, so a value equal to the current one returns early even when the
     * current value came out of range from a file.
     */
    public void setFlowDigits(int value) {
        if (flowDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            flowDigits = value;
            dirty = true;
        }
    }

    public int getFlowDigits() {
        return flowDigits;
    }

    /**
     * Same 0..5 rule and equality short-cut as setFlowDigits.
     */
    public void setAreaDigits(int value) {
        if (areaDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            areaDigits = value;
            dirty = true;
        }
    }

    public int getAreaDigits() {
        return areaDigits;
    }

    public void setTemperatureDigits(int value) {
        if (temperatureDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            temperatureDigits = value;
            dirty = true;
        }
    }

    public int getTemperatureDigits() {
        return temperatureDigits;
    }

    public void setConcentrationDigits(int value) {
        if (concentrationDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            concentrationDigits = value;
            dirty = true;
        }
    }

    public int getConcentrationDigits() {
        return concentrationDigits;
    }

    public void setLoadDigits(int value) {
        if (loadDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            loadDigits = value;
            dirty = true;
        }
    }

    public int getLoadDigits() {
        return loadDigits;
    }

    public void setDepthDigits(int value) {
        if (depthDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            depthDigits = value;
            dirty = true;
        }
    }

    public int getDepthDigits() {
        return depthDigits;
    }

    public void setVolumeDigits(int value) {
        if (volumeDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            volumeDigits = value;
            dirty = true;
        }
    }

    public int getVolumeDigits() {
        return volumeDigits;
    }

    public void setElevationDigits(int value) {
        if (elevationDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            elevationDigits = value;
            dirty = true;
        }
    }

    public int getElevationDigits() {
        return elevationDigits;
    }

    /**
     * Same 0..5 rule as the other digit setters, even though the default here is 3.
     */
    public void setExpressionDigits(int value) {
        if (expressionDigits == value) {
            return;
        }
        if (value >= 0 && value <= 5) {
            expressionDigits = value;
            dirty = true;
        }
    }

    public int getExpressionDigits() {
        return expressionDigits;
    }

    /**
     * Worked example: starting from 0, setDecimalSeparator(1) stores 1, pushes ',' into
     * ParameterValue.setDecimalSeparator, flags dirty and calls onIndexChanged(1) on each
     * listener. setDecimalSeparator(0) or setDecimalSeparator(3) is ignored. setLocale uses
     * ParameterValue.applyDecimalSeparator instead.
     */
    public void setDecimalSeparator(int value) {
        if (decimalSeparator == value) {
            return;
        }
        // Only 1 (comma) and 2 (period) are accepted
        if (value != 1 && value != 2) {
            return;
        }
        decimalSeparator = value;
        if (decimalSeparator == 2) {
            ParameterValue.setDecimalSeparator('.');
        } else if (decimalSeparator == 1) {
            ParameterValue.setDecimalSeparator(',');
        }
        dirty = true;
        // The separator code reaches listeners through notifyFontSizeChanged, which calls
        // onIndexChanged.
        notifyFontSizeChanged(decimalSeparator);
    }

    public int getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setCheckResultsExistence(boolean value) {
        if (checkResultsExistence == value) {
            return;
        }
        checkResultsExistence = value;
        dirty = true;
    }

    public boolean isCheckResultsExistence() {
        return checkResultsExistence;
    }

    public void setUseMinimumMemory(boolean value) {
        if (useMinimumMemory == value) {
            return;
        }
        useMinimumMemory = value;
        dirty = true;
    }

    public boolean isUseMinimumMemory() {
        return useMinimumMemory;
    }

    /**
     * Stored and flagged dirty; listeners are not told of this change.
     */
    public void setComputeTooltip(int value) {
        if (computeTooltip == value) {
            return;
        }
        computeTooltip = value;
        dirty = true;
    }

    public int getComputeTooltip() {
        return computeTooltip;
    }

    public void setWriteNoteToLog(boolean value) {
        if (writeNoteToLog == value) {
            return;
        }
        writeNoteToLog = value;
        dirty = true;
    }

    public boolean isWriteNoteToLog() {
        return writeNoteToLog;
    }

    public void setWriteWarningToLog(boolean value) {
        if (writeWarningToLog == value) {
            return;
        }
        writeWarningToLog = value;
        dirty = true;
    }

    public boolean isWriteWarningToLog() {
        return writeWarningToLog;
    }

    public void setDisplayNoteInConsole(boolean value) {
        if (displayNoteInConsole == value) {
            return;
        }
        displayNoteInConsole = value;
        dirty = true;
    }

    public boolean isDisplayNoteInConsole() {
        return displayNoteInConsole;
    }

    public void setDisplayWarningInConsole(boolean value) {
        if (displayWarningInConsole == value) {
            return;
        }
        displayWarningInConsole = value;
        dirty = true;
    }

    public boolean isDisplayWarningInConsole() {
        return displayWarningInConsole;
    }

    /**
     * These three console setters assign even when the value is unchanged and flag dirty only when
     * it differs. The end result matches the early-return setters.
     */
    public void setWriteNoteToConsole(boolean value) {
        if (writeNoteToConsole != value) {
            dirty = true;
        }
        writeNoteToConsole = value;
    }

    public void setWriteWarningToConsole(boolean value) {
        if (writeWarningToConsole != value) {
            dirty = true;
        }
        writeWarningToConsole = value;
    }

    public void setWriteErrorToConsole(boolean value) {
        if (writeErrorToConsole != value) {
            dirty = true;
        }
        writeErrorToConsole = value;
    }

    public boolean isWriteNoteToConsole() {
        return writeNoteToConsole;
    }

    public boolean isWriteWarningToConsole() {
        return writeWarningToConsole;
    }

    public boolean isWriteErrorToConsole() {
        return writeErrorToConsole;
    }

    public void setUseSoundForWarning(boolean value) {
        if (useSoundForWarning == value) {
            return;
        }
        useSoundForWarning = value;
        dirty = true;
    }

    public boolean isUseSoundForWarning() {
        return useSoundForWarning;
    }

    public void setUseSoundForError(boolean value) {
        if (useSoundForError == value) {
            return;
        }
        useSoundForError = value;
        dirty = true;
    }

    public boolean isUseSoundForError() {
        return useSoundForError;
    }

    /**
     * equals is called on the stored field, which holds the color as set or loaded. The comparison
     * is therefore against that raw value, not the converted one getTextColorForNote returns. Each
     * change fires the argument-less onUpdated, the same callback used by all three text colors.
     */
    public void setTextColorForNote(Color value) {
        if (textColorForNote.equals(value)) {
            return;
        }
        textColorForNote = value;
        dirty = true;
        notifyColorsChanged();
    }

    public Color getTextColorForNote() {
        // Returns the stored color passed through GraphColor.fromAwtColor, so the result can
        // differ from the object given to the setter and from what saveSettings writes.
        return GraphColor.fromAwtColor(textColorForNote);
    }

    public void setTextColorForWarning(Color value) {
        if (textColorForWarning.equals(value)) {
            return;
        }
        textColorForWarning = value;
        dirty = true;
        notifyColorsChanged();
    }

    public Color getTextColorForWarning() {
        return GraphColor.fromAwtColor(textColorForWarning);
    }

    public void setTextColorForError(Color value) {
        if (textColorForError.equals(value)) {
            return;
        }
        textColorForError = value;
        dirty = true;
        notifyColorsChanged();
    }

    public Color getTextColorForError() {
        return GraphColor.fromAwtColor(textColorForError);
    }

    /**
     * A change is passed to listeners as onVisibilityChanged.
     */
    public void setDisplayToolbarFile(boolean value) {
        if (displayToolbarFile == value) {
            return;
        }
        displayToolbarFile = value;
        dirty = true;
        notifyDisplayToolbarFileChanged(displayToolbarFile);
    }

    public boolean isDisplayToolbarFile() {
        return displayToolbarFile;
    }

    /**
     * A change is passed to listeners as onEnabledChanged.
     */
    public void setDisplayToolbarElements(boolean value) {
        if (displayToolbarElements == value) {
            return;
        }
        displayToolbarElements = value;
        dirty = true;
        notifyDisplayToolbarElementsChanged(displayToolbarElements);
    }

    public boolean isDisplayToolbarElements() {
        return displayToolbarElements;
    }

    /**
     * A change is passed to listeners as onSelectionChanged.
     */
    public void setDisplayToolbarResults(boolean value) {
        if (displayToolbarResults == value) {
            return;
        }
        displayToolbarResults = value;
        dirty = true;
        notifyDisplayToolbarResultsChanged(displayToolbarResults);
    }

    public boolean isDisplayToolbarResults() {
        return displayToolbarResults;
    }

    /**
     * A change is passed to listeners as onLockChanged. This field is not written by saveSettings.
     */
    public void setMapAnnotationsVisible(boolean value) {
        if (mapAnnotationsVisible == value) {
            return;
        }
        this.mapAnnotationsVisible = value;
        dirty = true;
        notifyMapAnnotationsChanged(mapAnnotationsVisible);
    }

    public boolean isMapAnnotationsVisible() {
        return mapAnnotationsVisible;
    }

    /**
     * A change is passed to listeners as onReadOnlyChanged.
     */
    public void setDisplayToolbarSpatialResults(boolean value) {
        if (displayToolbarSpatialResults == value) {
            return;
        }
        displayToolbarSpatialResults = value;
        dirty = true;
        notifyDisplayToolbarSpatialResultsChanged(displayToolbarSpatialResults);
    }

    public boolean isDisplayToolbarSpatialResults() {
        return displayToolbarSpatialResults;
    }

    /**
     * A change is passed to listeners as onColorChanged with the new color. The current field must
     * be non-null for the equals call.
     */
    public void setMapHighlightColor(Color value) {
        if (mapHighlightColor.equals(value)) {
            return;
        }
        mapHighlightColor = value;
        dirty = true;
        notifyMapHighlightColorChanged(mapHighlightColor);
    }

    public Color getMapHighlightColor() {
        return mapHighlightColor;
    }

    /**
     * A change is passed to listeners as onHighlightChanged with the new color.
     */
    public void setCompPointHighlightColor(Color value) {
        if (compPointHighlightColor.equals(value)) {
            return;
        }
        compPointHighlightColor = value;
        dirty = true;
        notifyCompPointHighlightColorChanged(compPointHighlightColor);
    }

    public Color getCompPointHighlightColor() {
        return compPointHighlightColor;
    }

    /**
     * Load the program settings.
     *
     * @param ParameterLines A list of ParameterLine objects that contain the lines read from the file.
     */
    public void loadSettings(List<ParameterLine> ParameterLines) {
        // Locale parts are gathered across the whole list and applied once after the loop, so
        // Language, Country and Variant can appear in any order or not at all.
        String country = "";
        String language = "";
        String variant = "";

        // Lines are processed in list order. If a key appears twice, both lines are handled and
        // the later value wins.
        for (int i = 0; i < ParameterLines.size(); i++) {
            ParameterLine pline = ParameterLines.get(i);
            // Lines already marked done are skipped. Each recognized key marks its line done, so
            // lines left undone are ones this method does not recognize.
            if (pline.done) {
                continue;
            }

            // Keys are matched without regard to case, and only the first matching branch of the
            // chain runs for a line.
            if (pline.key.compareToIgnoreCase("ProgramSettings") == 0) {
                pline.done = true; // Do nothing...
            } else if (pline.key.compareToIgnoreCase("ProjectsHome") == 0) {
                // Paths are assigned directly, bypassing the setters: no dirty flag, no existence
                // check and no compareTo, so a loaded value reaches the field as it is.
                projectsHome = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("ColorRamps") == 0) {
                colorRamps = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("MicrosoftMPI") == 0) {
                microsoftMPI = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("TauDEM") == 0) {
                tauDEM = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("GDAL") == 0) {
                gdal = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("NumberOfCores") == 0) {
                // The line is consumed so it counts as handled, but no field receives its value.
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("CreateTerrain") == 0) {
                createTerrain = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("LastDirectory") == 0) {
                // Unlike setLastDirectory, no existence check or parent-directory step is applied
                // to a loaded value.
                lastDirectory = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("LicenseAgreement") == 0) {
                // Only yes or no, in any case, change the flag; any other text leaves the current
                // value.
                if (pline.value.equalsIgnoreCase("yes")) {
                    licenseAgreement = true;
                } else if (pline.value.equalsIgnoreCase("no")) {
                    licenseAgreement = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("Non-DisclosureAgreement") == 0) {
                if (pline.value.equalsIgnoreCase("yes")) {
                    nonDisclosureAgreement = true;
                } else if (pline.value.equalsIgnoreCase("no")) {
                    nonDisclosureAgreement = false;
                }
                pline.done = true;
            } else if (pline.key.equalsIgnoreCase("DisplayWarningUpgradeVersion")) {
                displayWarningUpgradeVersion = pline.value.equalsIgnoreCase("yes");
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("BuildVersion") == 0) {
                // Parsed without a catch: a non-numeric value throws NumberFormatException out of
                // loadSettings. The remaining lines are then left unread, the locale is not
                // applied, and dirty is not cleared.
                buildVersion = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("OpenLastProject") == 0) {
                if (pline.value.equalsIgnoreCase("yes")) {
                    openLastProject = true;
                } else if (pline.value.equalsIgnoreCase("no")) {
                    openLastProject = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayWarningChangingMethods") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayWarningChangingMethods = true;
                    pline.done = true;
                } else {
                    displayWarningChangingMethods = false;
                    pline.done = true;
                }
            } else if (pline.key.compareToIgnoreCase("DisplayWarningDeletingElement") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayWarningDeletingElement = true;
                    pline.done = true;
                } else {
                    displayWarningDeletingElement = false;
                    pline.done = true;
                }
            } else if (pline.key.equalsIgnoreCase("FontSize")) {
                try {
                    int fontSize = Integer.parseInt(pline.value);
                    // Only sizes 10 through 14 are applied. Example: 16 is ignored while 12
                    // becomes the font size; non-numeric text is only logged.
                    if (fontSize >= 10 && fontSize <= 14) {
                        setFontSize(fontSize);
                    }
                } catch (NumberFormatException numberFormatException) {
                    logger.warning(numberFormatException::getMessage);
                }
            } else if (pline.key.equalsIgnoreCase("Theme")) {
                // The stored name is mapped back through LuminanceMode.fromName, and setTheme does
                // not flag dirty.
                setTheme(LuminanceMode.fromName(pline.value));
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("UseIncrementalPrecipInPlots") == 0) {
                // For this flag and the similar ones below, any text other than Yes, in any case,
                // gives false.
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    useIncrementalPrecipInPlots = true;
                    pline.done = true;
                } else {
                    useIncrementalPrecipInPlots = false;
                    pline.done = true;
                }
            } else if (pline.key.compareToIgnoreCase("AutomaticCalibrationCompute") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    automaticCalibrationCompute = true;
                    pline.done = true;
                } else {
                    automaticCalibrationCompute = false;
                    pline.done = true;
                }
            } else if (pline.key.compareToIgnoreCase("AutoCloseProgress") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    autoCloseProgress = true;
                    pline.done = true;
                } else {
                    autoCloseProgress = false;
                    pline.done = true;
                }
            } else if (pline.key.compareToIgnoreCase("KeepSelectedElementInView") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    keepSelectedElementInView = true;
                    pline.done = true;
                } else {
                    keepSelectedElementInView = false;
                    pline.done = true;
                }
            } else if (pline.key.compareToIgnoreCase("StoreSupplementalResults") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    storeSupplementalResults = true;
                    pline.done = true;
                } else {
                    storeSupplementalResults = false;
                    pline.done = true;
                }
            } else if (pline.key.compareToIgnoreCase("UseMinimumMemory") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    useMinimumMemory = true;
                } else {
                    useMinimumMemory = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("CheckResultsExistence") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    checkResultsExistence = true;
                    pline.done = true;
                } else {
                    checkResultsExistence = false;
                    pline.done = true;
                }
            } else if (pline.key.compareToIgnoreCase("LatitudeLongitudeDisplay") == 0) {
                // Unrecognized text leaves the current display code in place.
                if (pline.value.compareToIgnoreCase("DegMinSec") == 0) {
                    latitudeLongitudeDisplay = 0;
                } else if (pline.value.compareToIgnoreCase("DecimalDegrees") == 0) {
                    latitudeLongitudeDisplay = 1;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("ArrayBufferLength") == 0) {
                // Like BuildVersion, this is parsed without a catch, so bad text aborts the load
                // with NumberFormatException.
                arrayBufferLength = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("FlowDigits") == 0) {
                // The digit values are assigned without the setters' 0..5 check and are parsed
                // without a catch.
                flowDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("AreaDigits") == 0) {
                areaDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("TemperatureDigits") == 0) {
                temperatureDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DepthDigits") == 0) {
                depthDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("VolumeDigits") == 0) {
                volumeDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("ElevationDigits") == 0) {
                elevationDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("ConcentrationDigits") == 0) {
                concentrationDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("LoadDigits") == 0) {
                loadDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("ExpressionDigits") == 0) {
                expressionDigits = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("ToolTipPrecision") == 0) {
                toolTipPrecision = Integer.parseInt(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DecimalSeparator") == 0) {
                // Goes through setDecimalSeparator, so ParameterValue and listeners are updated
                // during the load and dirty is raised, which the end of this method clears. Text
                // other than Period or Comma leaves the code alone.
                if (pline.value.compareToIgnoreCase("Period") == 0) {
                    setDecimalSeparator(2);
                } else if (pline.value.compareToIgnoreCase("Comma") == 0) {
                    setDecimalSeparator(1);
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("MapDisplayTooltip") == 0) {
                try {
                    // A non-numeric value is logged and the previous code kept, while the line is
                    // still marked done.
                    mapDisplayTooltip = Integer.parseInt(pline.value);
                } catch (NumberFormatException numberFormatException) {
                    logger.log(Level.WARNING, numberFormatException, numberFormatException::getMessage);
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("ComputeTooltip") == 0) {
                try {
                    // Same handling as Map Display Tooltip: logged, old value kept, line marked
                    // done.
                    computeTooltip = Integer.parseInt(pline.value);
                } catch (NumberFormatException numberFormatException) {
                    logger.log(Level.WARNING, numberFormatException, numberFormatException::getMessage);
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayResultsOutsideDesktop") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayResultsOutsideDesktop = true;
                } else {
                    displayResultsOutsideDesktop = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayEditorsOutsideDesktop") == 0) {
                // Ignored.
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("AlwaysComputeAllComponents") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    alwaysComputeAllComponents = true;
                } else {
                    alwaysComputeAllComponents = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("ComputeResultsAfterApply") == 0) {
                // Ignored.
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayNoteInConsole") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayNoteInConsole = true;
                } else {
                    displayNoteInConsole = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayWarningInConsole") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayWarningInConsole = true;
                } else {
                    displayWarningInConsole = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("WriteNoteToLog") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    writeNoteToLog = true;
                } else {
                    writeNoteToLog = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("WriteWarningToLog") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    writeWarningToLog = true;
                } else {
                    writeWarningToLog = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("WriteNoteToConsole") == 0) {
                // Written as a single expression, but with the same meaning as the if/else blocks
                // above: anything but Yes is false.
                writeNoteToConsole = pline.value.compareToIgnoreCase("Yes") == 0;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("WriteWarningToConsole") == 0) {
                writeWarningToConsole = pline.value.compareToIgnoreCase("Yes") == 0;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("WriteErrorToConsole") == 0) {
                writeErrorToConsole = pline.value.compareToIgnoreCase("Yes") == 0;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("UseSoundForNote") == 0) {
                // Ignored.
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("UseSoundForWarning") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    useSoundForWarning = true;
                } else {
                    useSoundForWarning = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("UseSoundForError") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    useSoundForError = true;
                } else {
                    useSoundForError = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("TextColorForNote") == 0) {
                // The value is the signed integer written by getRGB. Example: -16777216 produces
                // opaque black. Text that is not an integer throws NumberFormatException out of
                // the load.
                textColorForNote = new Color(Integer.parseInt(pline.value));
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("TextColorForWarning") == 0) {
                textColorForWarning = new Color(Integer.parseInt(pline.value));
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("TextColorForError") == 0) {
                textColorForError = new Color(Integer.parseInt(pline.value));
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayToolbarFile") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayToolbarFile = true;
                } else {
                    displayToolbarFile = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayToolbarElements") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayToolbarElements = true;
                } else {
                    displayToolbarElements = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayToolbarResults") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayToolbarResults = true;
                } else {
                    displayToolbarResults = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DisplayToolbarSpatialResults") == 0) {
                if (pline.value.compareToIgnoreCase("Yes") == 0) {
                    displayToolbarSpatialResults = true;
                } else {
                    displayToolbarSpatialResults = false;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("MapHighlightColor") == 0) {
                // Same signed-integer form as the text colors, with the same uncaught
                // NumberFormatException on bad text.
                mapHighlightColor = new Color(Integer.parseInt(pline.value));
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("CompPointHighlightColor") == 0) {
                compPointHighlightColor = new Color(Integer.parseInt(pline.value));
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("MapGridlineColor") == 0) {
                // Ignored.
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("Country") == 0) {
                // Held in the local variable until after the loop; it does not touch the locale
                // field yet.
                country = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("Language") == 0) {
                language = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("Variant") == 0) {
                variant = pline.value;
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultUnitSystem") == 0) {
                // Any value other than Metric, including a misspelling, becomes 1, English.
                if (pline.value.compareToIgnoreCase("Metric") == 0) {
                    defaultUnitSystem = 2;
                    pline.done = true;
                } else {
                    defaultUnitSystem = 1;
                    pline.done = true;
                }
            } else if (pline.key.compareToIgnoreCase("DefaultSortOrder") == 0) {
                // Unrecognized words leave the current order code.
                if (pline.value.compareToIgnoreCase("Hydrologic") == 0) {
                    defaultSortOrder = 0;
                } else if (pline.value.compareToIgnoreCase("Alphabetic") == 0) {
                    defaultSortOrder = 1;
                }
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultCanopyMethod") == 0) {
                // Each method type is read back through its own lookup: fromString,
                // fromInternalName, valueOf, fromDescription or fromDisplayName. saveSettings
                // writes each with toString(), so a value survives a round trip only when that
                // type's toString text is what its lookup accepts.
                defaultCanopyMethod = CanopyMethod.fromString(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultSurfaceMethod") == 0) {
                defaultSurfaceMethod = SurfaceMethod.fromString(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultLossMethod") == 0) {
                defaultLossMethod = LossMethod.fromString(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultTransformMethod") == 0) {
                defaultTransformMethod = TransformMethod.fromString(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultBaseflowMethod") == 0) {
                defaultBaseflowMethod = BaseflowMethod.fromString(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultErosionMethod") == 0) {
                defaultErosionMethod = ErosionMethod.fromString(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultRouteMethod") == 0) {
                defaultRouteMethod = RouteMethod.fromString(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultGainLossMethod") == 0) {
                defaultGainLossMethod = ChannelLossType.fromInternalName(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultSedimentMethod") == 0) {
                // Enum.valueOf needs the exact constant name; any other text throws
                // IllegalArgumentException out of the load.
                defaultSedimentMethod = SedimentRoutingMethod.valueOf(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultPrecipMethod") == 0) {
                defaultPrecipMethod = PrecipMethodType.fromDescription(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultTemperatureMethod") == 0) {
                defaultTemperatureMethod = TemperatureMethod.fromString(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultEvapotransMethod") == 0) {
                defaultEvapotranspirationMethod = EvapotranspirationKind.fromDisplayName(pline.value);
                pline.done = true;
            } else if (pline.key.compareToIgnoreCase("DefaultSnowMethod") == 0) {
                // A name that resolves to UNDEFINED is stored as NONE, so an unknown snow method
                // never reaches the field as UNDEFINED.
                if (SnowMethod.fromString(pline.value) == SnowMethod.UNDEFINED) {
                    defaultSnowMethod = SnowMethod.NONE;
                } else {
                    defaultSnowMethod = SnowMethod.fromString(pline.value);
                }
                pline.done = true;
            }
        }

        // Runs once after the lines are read and is given none of them.
        annotationSettings.loadValues();

        // Fall back to the default locale when neither language nor country was stored.
        if (language.length() <= 0 && country.length() <= 0) {
            // setLocale acts only if the default differs from the current locale, and it
            // re-applies the separator loaded above.
            setLocale(Locale.getDefault());
        } else {
            // Example: language fr, country CA and an empty variant give fr_CA. A country with no
            // language gives a locale whose language is empty.
            setLocale(new Locale(language, country, variant));
        }
        // Cleared last, after setDecimalSeparator and setLocale have run, so values that match the
        // file count as saved.
        dirty = false;
    }

    /**
     * Store the program settings.
     */
    public void saveSettings(PrintWriter writer) {
        // Writes a header, one five-space-indented "Label: value" line per setting, and a closing
        // End: with no line break after it. PrintWriter reports write failures only through
        // checkError, so dirty is cleared at the end even if the output failed.
        writer.println("ProgramSettings:");

        // Paths
        writer.println("     Projects Home: " + projectsHome);
        writer.println("     Color Ramps: " + colorRamps);
        writer.println("     Microsoft MPI: " + microsoftMPI);
        writer.println("     TauDEM: " + tauDEM);
        writer.println("     GDAL: " + gdal);
        writer.println("     Create Terrain: " + createTerrain);
        writer.println("     Last Directory: " + lastDirectory);

        // System
        if (Integer.parseInt(AppVersion.getBuild()) >= buildVersion) {
            writer.println("     Build Version: " + AppVersion.getBuild());
        } else {
            writer.println("     Build Version: " + buildVersion);
        }
        if (openLastProject) {
            writer.println("     Open Last Project: Yes");
        } else {
            writer.println("     Open Last Project: No");
        }
        if (licenseAgreement) {
            writer.println("     License Agreement: Yes");
        } else {
            writer.println("     License Agreement: No");
        }
        if (nonDisclosureAgreement) {
            writer.println("     Non-Disclosure Agreement: Yes");
        } else {
            writer.println("     Non-Disclosure Agreement: No");
        }
        writer.println("     Display Warning Upgrade Version: " + (displayWarningUpgradeVersion ? "Yes" : "No"));
        if (displayWarningChangingMethods) {
            writer.println("     Display Warning Changing Methods: Yes");
        } else {
            writer.println("     Display Warning Changing Methods: No");
        }
        if (displayWarningDeletingElement) {
            writer.println("     Display Warning Deleting Element: Yes");
        } else {
            writer.println("     Display Warning Deleting Element: No");
        }
        // Only the size is written; the Font object and the default interval are not saved.
        writer.println("     Font Size: " + fontSize);
        writer.println("     Theme: " + theme.getName());
        // Called partway through the write and not given the writer, so whatever it stores goes
        // elsewhere than this output.
        annotationSettings.saveValues();
        if (useIncrementalPrecipInPlots) {
            writer.println("     Use Incremental Precip In Plots: Yes");
        } else {
            writer.println("     Use Incremental Precip In Plots: No");
        }
        if (automaticCalibrationCompute) {
            writer.println("     Automatic Calibration Compute: Yes");
        } else {
            writer.println("     Automatic Calibration Compute: No");
        }
        if (autoCloseProgress) {
            writer.println("     Auto Close Progress: Yes");
        } else {
            writer.println("     Auto Close Progress: No");
        }
        if (keepSelectedElementInView) {
            writer.println("     Keep Selected Element In View: Yes");
        } else {
            writer.println("     Keep Selected Element In View: No");
        }
        if (checkResultsExistence) {
            writer.println("     Check Results Existence: Yes");
        } else {
            writer.println("     Check Results Existence: No");
        }
        if (useMinimumMemory) {
            writer.println("     Use Minimum Memory: Yes");
        } else {
            writer.println("     Use Minimum Memory: No");
        }
        writer.println("     Array Buffer Length: " + arrayBufferLength);
        // Codes other than 0 and 1 write no line, so on reload the field keeps its default of 1.
        if (latitudeLongitudeDisplay == 0) {
            writer.println("     Latitude Longitude Display: DegMinSec");
        } else if (latitudeLongitudeDisplay == 1) {
            writer.println("     Latitude Longitude Display: DecimalDegrees");
        }
        writer.println("     Map Display Tooltip: " + mapDisplayTooltip);
        writer.println("     Compute Tooltip: " + computeTooltip);
        if (displayResultsOutsideDesktop) {
            writer.println("     Display Results Outside Desktop: Yes");
        } else {
            writer.println("     Display Results Outside Desktop: No");
        }
        if (alwaysComputeAllComponents) {
            writer.println("     Always Compute All Components: Yes");
        } else {
            writer.println("     Always Compute All Components: No");
        }
        writer.println("     Flow Digits: " + Integer.toString(flowDigits));
        writer.println("     Volume Digits: " + Integer.toString(volumeDigits));
        writer.println("     Elevation Digits: " + Integer.toString(elevationDigits));
        writer.println("     Area Digits: " + Integer.toString(areaDigits));
        writer.println("     Depth Digits: " + Integer.toString(depthDigits));
        writer.println("     Temperature Digits: " + Integer.toString(temperatureDigits));
        writer.println("     Concentration Digits: " + Integer.toString(concentrationDigits));
        writer.println("     Load Digits: " + Integer.toString(loadDigits));
        writer.println("     Expression Digits: " + expressionDigits);
        writer.println("     ToolTip Precision: " + toolTipPrecision);
        // Each locale part is written even when empty, and the load applies them together through
        // setLocale.
        writer.println("     Language: " + locale.getLanguage());
        writer.println("     Country: " + locale.getCountry());
        writer.println("     Variant: " + locale.getVariant());
        // Code 0 writes no line, so a reload leaves the separator at its current code and does not
        // call setDecimalSeparator.
        if (decimalSeparator == 2) {
            writer.println("     Decimal Separator: Period");
        } else if (decimalSeparator == 1) {
            writer.println("     Decimal Separator: Comma");
        }
        if (displayNoteInConsole) {
            writer.println("     Display Note In Console: Yes");
        } else {
            writer.println("     Display Note In Console: No");
        }
        if (displayWarningInConsole) {
            writer.println("     Display Warning In Console: Yes");
        } else {
            writer.println("     Display Warning In Console: No");
        }
        if (writeNoteToLog) {
            writer.println("     Write Note To Log: Yes");
        } else {
            writer.println("     Write Note To Log: No");
        }
        if (writeWarningToLog) {
            writer.println("     Write Warning To Log: Yes");
        } else {
            writer.println("     Write Warning To Log: No");
        }
        writer.println("     Write Note To Console: " + (writeNoteToConsole ? "Yes" : "No"));
        writer.println("     Write Warning To Console: " + (writeWarningToConsole ? "Yes" : "No"));
        writer.println("     Write Error To Console: " + (writeErrorToConsole ? "Yes" : "No"));
        if (useSoundForWarning) {
            writer.println("     Use Sound For Warning: Yes");
        } else {
            writer.println("     Use Sound For Warning: No");
        }
        if (useSoundForError) {
            writer.println("     Use Sound For Error: Yes");
        } else {
            writer.println("     Use Sound For Error: No");
        }
        // Raw fields are written, not the GraphColor-converted values returned by the getters.
        writer.println("     Text Color For Note: " + textColorForNote.getRGB());
        writer.println("     Text Color For Warning: " + textColorForWarning.getRGB());
        writer.println("     Text Color For Error: " + textColorForError.getRGB());
        if (displayToolbarFile) {
            writer.println("     Display Toolbar File: Yes");
        } else {
            writer.println("     Display Toolbar File: No");
        }
        if (displayToolbarElements) {
            writer.println("     Display Toolbar Elements: Yes");
        } else {
            writer.println("     Display Toolbar Elements: No");
        }
        if (displayToolbarResults) {
            writer.println("     Display Toolbar Results: Yes");
        } else {
            writer.println("     Display Toolbar Results: No");
        }
        if (displayToolbarSpatialResults) {
            writer.println("     Display Toolbar Spatial Results: Yes");
        } else {
            writer.println("     Display Toolbar Spatial Results: No");
        }
        writer.println("     Map Highlight Color: " + mapHighlightColor.getRGB());
        writer.println("     Comp Point Highlight Color: " + compPointHighlightColor.getRGB());
        // Mirrors the load: 2 is Metric and everything else is English.
        if (defaultUnitSystem == 2) {
            writer.println("     Default Unit System: Metric");
        } else {
            writer.println("     Default Unit System: English");
        }
        if (defaultSortOrder == 0) {
            writer.println("     Default Sort Order: Hydrologic");
        } else if (defaultSortOrder == 1) {
            writer.println("     Default Sort Order: Alphabetic");
        }
        // These toString texts are the values loadSettings later passes to each type's lookup
        // method.
        writer.println("     Default Canopy Method: " + defaultCanopyMethod.toString());
        writer.println("     Default Surface Method: " + defaultSurfaceMethod.toString());
        writer.println("     Default Loss Method: " + defaultLossMethod.toString());
        writer.println("     Default Transform Method: " + defaultTransformMethod.toString());
        writer.println("     Default Baseflow Method: " + defaultBaseflowMethod.toString());
        writer.println("     Default Erosion Method: " + defaultErosionMethod.toString());
        writer.println("     Default Route Method: " + defaultRouteMethod.toString());
        writer.println("     Default Gain Loss Method: " + defaultGainLossMethod.toString());
        writer.println("     Default Precip Method: " + defaultPrecipMethod.toString());
        writer.println("     Default Temperature Method: " + defaultTemperatureMethod.toString());
        writer.println("     Default Evapotrans Method: " + defaultEvapotranspirationMethod.toString());
        writer.println("     Default Snow Method: " + defaultSnowMethod.toString());
        // print, not println, leaves the writer positioned right after End: for whatever the
        // caller writes next.
        writer.print("End:");

        // Cleared whether or not any value changed since the last load.
        dirty = false;
    }

    /**
     * Compares against GraphColor entries resolved for the current theme, so the same Color can
     * get a different name under another theme. The first matching entry wins, and anything that
     * matches none is named Black. A null color throws NullPointerException from equals.
     */
    public static String colorToName(Color color) {
        String colorName = Messages.getString("Color_Black");
        if (color.equals(GraphColor.BLUE.forCurrentTheme())) {
            colorName = Messages.getString("Color_Blue");
        } else if (color.equals(GraphColor.CYAN.forCurrentTheme())) {
            colorName = Messages.getString("Color_Cyan");
        } else if (color.equals(GraphColor.DARK_GRAY.forCurrentTheme())) {
            colorName = Messages.getString("Color_DarkGray");
        } else if (color.equals(GraphColor.GRAY.forCurrentTheme())) {
            colorName = Messages.getString("Color_Gray");
        } else if (color.equals(GraphColor.GREEN.forCurrentTheme())) {
            colorName = Messages.getString("Color_Green");
        } else if (color.equals(GraphColor.LIGHT_GRAY.forCurrentTheme())) {
            colorName = Messages.getString("Color_LightGray");
        } else if (color.equals(GraphColor.MAGENTA.forCurrentTheme())) {
            colorName = Messages.getString("Color_Magenta");
        } else if (color.equals(GraphColor.ORANGE.forCurrentTheme())) {
            colorName = Messages.getString("Color_Orange");
        } else if (color.equals(GraphColor.PINK.forCurrentTheme())) {
            colorName = Messages.getString("Color_Pink");
        } else if (color.equals(GraphColor.RED.forCurrentTheme())) {
            colorName = Messages.getString("Color_Red");
        } else if (color.equals(GraphColor.YELLOW.forCurrentTheme())) {
            colorName = Messages.getString("Color_Yellow");
        }
        return colorName;
    }

    /**
     * Inverse of colorToName: an exact, case-sensitive match against the localized names, with
     * unknown text giving the theme's black. For a color equal to one of the listed theme colors,
     * colorFromName(colorToName(c)) returns an equal color. A null name throws
     * NullPointerException.
     */
    public static Color colorFromName(String colorName) {
        Color color = GraphColor.BLACK.forCurrentTheme();
        if (colorName.compareTo(Messages.getString("Color_Blue")) == 0) {
            color = GraphColor.BLUE.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_Cyan")) == 0) {
            color = GraphColor.CYAN.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_DarkGray")) == 0) {
            color = GraphColor.DARK_GRAY.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_Gray")) == 0) {
            color = GraphColor.GRAY.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_Green")) == 0) {
            color = GraphColor.GREEN.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_LightGray")) == 0) {
            color = GraphColor.LIGHT_GRAY.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_Magenta")) == 0) {
            color = GraphColor.MAGENTA.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_Orange")) == 0) {
            color = GraphColor.ORANGE.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_Pink")) == 0) {
            color = GraphColor.PINK.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_Red")) == 0) {
            color = GraphColor.RED.forCurrentTheme();
        } else if (colorName.compareTo(Messages.getString("Color_Yellow")) == 0) {
            color = GraphColor.YELLOW.forCurrentTheme();
        }
        return color;
    }

    /**
     * Every notify method follows this pattern: copy the list under its lock, then call each
     * listener outside the lock. A listener may therefore add or remove listeners during its
     * callback without a ConcurrentModificationException, and such changes take effect from the
     * next event. This one is fired by setLocale.
     */
    private void notifyLocaleChanged(Locale newLocale) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onLocaleChanged(newLocale);
        }
    }

    /**
     * Fired only by setDecimalSeparator, which passes the separator code 1 or 2 rather than a
     * size.
     */
    private void notifyFontSizeChanged(int newSize) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onIndexChanged(newSize);
        }
    }

    /**
     * Fired by setArrayBufferLength with the new length.
     */
    private void notifyArrayBufferLengthChanged(int length) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onLimitChanged(length);
        }
    }

    /**
     * Fired by each of the three text-color setters. Listeners get no argument and must read the
     * colors back through the getters.
     */
    private void notifyColorsChanged() {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onUpdated();
        }
    }

    /**
     * Fired by the deprecated setStoreSupplementalResults with the new flag.
     */
    private void notifyStoreSupplementalResultsChanged(boolean value) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onFlagChanged(value);
        }
    }

    /**
     * Fired by setLatitudeLongitudeDisplay with the new display code.
     */
    private void notifyLatitudeLongitudeDisplayChanged(int display) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onCountChanged(display);
        }
    }

    /**
     * Fired by setDisplayToolbarFile with the new visibility flag.
     */
    private void notifyDisplayToolbarFileChanged(boolean visible) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onVisibilityChanged(visible);
        }
    }

    /**
     * Fired by setDisplayToolbarElements with the new flag.
     */
    private void notifyDisplayToolbarElementsChanged(boolean enabled) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onEnabledChanged(enabled);
        }
    }

    /**
     * Fired by setDisplayToolbarResults with the new flag.
     */
    private void notifyDisplayToolbarResultsChanged(boolean selected) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onSelectionChanged(selected);
        }
    }

    /**
     * Fired by setDisplayToolbarSpatialResults with the new flag.
     */
    private void notifyDisplayToolbarSpatialResultsChanged(boolean displayed) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onReadOnlyChanged(displayed);
        }
    }

    /**
     * Fired by setMapAnnotationsVisible with the new flag.
     */
    private void notifyMapAnnotationsChanged(boolean top) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onLockChanged(top);
        }
    }

    /**
     * Fired by setMapDisplayTooltip with the new code.
     */
    private void notifyMapDisplayTooltipChanged(int tooltip) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onOffsetChanged(tooltip);
        }
    }

    /**
     * Fired by setAutomaticCalibrationCompute with the new flag.
     */
    private void notifyAutomaticCalibrationChanged(boolean active) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onActiveChanged(active);
        }
    }

    /**
     * Fired by setMapHighlightColor with the color object that was just stored.
     */
    private void notifyMapHighlightColorChanged(Color color) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onColorChanged(color);
        }
    }

    /**
     * Fired by setCompPointHighlightColor with the color object that was just stored.
     */
    private void notifyCompPointHighlightColorChanged(Color color) {
        List<ProgramSettingsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }

        for (ProgramSettingsListener listener : copy) {
            listener.onHighlightChanged(color);
        }
    }
}
