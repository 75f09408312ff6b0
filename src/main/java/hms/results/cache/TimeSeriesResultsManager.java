/*
 * Tracks, per element path, which time series are written and under which interval-control labels,
 * and answers inclusion queries according to a selection mode. isSeriesIncluded dispatches on that
 * mode: ALL includes everything, SELECTED looks up or lazily builds an ElementResults and matches
 * its labels, MINIMUM asks isIncluded, and UNSPECIFIED includes nothing. The element map is shared
 * state, filled by copies, loadFromRecords, addEntry and the lazy loads, and read by
 * getControlsFor and write. write serialises that map and first compacts the project's DSS file
 * when setDirty(true) has been called since the last write. Subclasses narrow the supported types
 * and override createElement and isIncluded.
 */
package hms.results.cache;

import hec.heclib.dss.CombinedDataManager;
import hec.heclib.dss.HecDSSUtilities;
import hec.hecmath.DSSFile;

import hms.Messages;
import hms.mesh.MeshModel;
import hms.model.ModelElement;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.data.SeriesType;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeType;
import hms.model.project.ModelPair;
import hms.model.project.OutputControl;
import hms.model.project.ProjectBase;
import hms.model.project.TimeWindow;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import static hms.util.ControlIntervals.intervalMinutes;
import static hms.util.ControlIntervals.intervalName;

public abstract class TimeSeriesResultsManager<T extends ProjectBase>
{
    /**
     * Set through setDirty; write compacts the DSS file when it is true and then clears it.
     */
    private boolean dirty = false;

    private final T project;
    /**
     * Copied from a source, replaced by loadFromRecords, and changed by setSelection only for
     * non-null values.
     */
    private OutputControl selectionMode = OutputControl.ALL;
    /**
     * Keyed by the path callers query with. One ElementResults may sit under both the queried path
     * and the element's escaped name, and a path that resolved to nothing may map to null.
     */
    private final Map<String, ElementResults> elements = new HashMap<>();

    /**
     * The project reference is shared and the elements are copied one by one; dirty is not copied
     * and starts false.
     */
    protected TimeSeriesResultsManager(TimeSeriesResultsManager<T> source)
    {
        this.project = source.project;
        copyFrom(source);
    }

    private void copyFrom(TimeSeriesResultsManager<T> source)
    {
        this.selectionMode = source.selectionMode;
        for (String s : source.elements.keySet())
        {
            // A path cached without an element is left out; get answers null for it either way.
            if (source.elements.get(s) != null)
            {
                // Each key gets its own copy, so an entry that the source shared between two keys
                // becomes two independent entries here.
                this.elements.put(s, new ElementResults(source.elements.get(s)));
            }
        }
    }

    /**
     * The project may differ from the source's project; with a null source the manager starts
     * empty in ALL mode.
     */
    protected TimeSeriesResultsManager(T project, TimeSeriesResultsManager<T> source)
    {
        this.project = project;
        if (source != null)
        {
            copyFrom(source);
        }
    }

    /**
     * The selection argument matters only in SELECTED mode, where it reaches createElement when an
     * entry is first built, and that build caches the entry as a side effect. MINIMUM turns
     * controlMin into its interval name and passes it to isIncluded, which converts it back to
     * minutes. ALL includes even types that isSupportedType rejects.
     */
    public boolean isSeriesIncluded(String element, SeriesDescriptor series, int controlMin, OutputControl selection)
    {
        return switch (selectionMode)
        {
            case ALL -> true;
            case SELECTED -> loadElement(element, series, controlMin, selection);
            case MINIMUM -> isIncluded(series.getType(), element, intervalName(controlMin));
            case UNSPECIFIED -> false;
        };
    }

    /**
     * Same dispatch as above, but SELECTED resolves the path against the supplied basin elements
     * instead of acquiring the project's models.
     */
    public boolean isSeriesIncluded(String element, SeriesDescriptor series, int controlMin,
                                    OutputControl selection,
                                    List<BasinElement> elements)
    {
        return switch (selectionMode)
        {
            case ALL -> true;
            case SELECTED -> loadElementFrom(element, series, controlMin, selection, elements);
            case MINIMUM -> isIncluded(series.getType(), element, intervalName(controlMin));
            case UNSPECIFIED -> false;
        };
    }

    /**
     * Same as {@link #isSeriesIncluded(String, SeriesDescriptor, int, OutputControl)}: whether
     * results are written for the series of an element.
     */
    public boolean hasResults(String element, SeriesDescriptor series, int controlMin, OutputControl selection)
    {
        return isSeriesIncluded(element, series, controlMin, selection);
    }

    /**
     * Whether an output control yields results for a series without a results manager to look its
     * selection up in: only ALL does, since it includes every series.
     *
     * @param control the output control
     * @return true for ALL
     */
    public static boolean allowsResults(OutputControl control)
    {
        return control == OutputControl.ALL;
    }

    /**
     * On a cache miss the basin and meteorologic models named by the project are acquired from the
     * workspace. With no basin proxy, an empty ElementResults is cached, so later queries answer
     * false without acquiring anything.
     */
    private boolean loadElement(String elementPath, SeriesDescriptor series, int controlMin,
                                OutputControl selection)
    {
        ElementResults element = this.elements.get(elementPath);

        if (element == null)
        {
            // Build the element's results lazily from the project's basin and meteorology models.
            Project workspace = DataStore.getProject();
            BasinProxy basinProxy = workspace.getBasinProxy(project.getBasinName());
            MetFile metProxy = workspace.getMetProxy(project.getMetName());

            if (basinProxy == null)
            {
                element = new ElementResults(elementPath);
                this.elements.put(elementPath, element);
            }
            else
            {
                MeteorologicModel met = new MeteorologicModel(metProxy.acquireModel());
                BasinModel basin = new BasinModel(basinProxy.acquire());

                ModelPair pair = ModelPair.create(basin, met);

                try
                {
                    ModelElement modelElement = findElement(elementPath, basin.getNetwork().getElements());

                    if (modelElement != null)
                    {
                        // An element already cached under its escaped name is reused, so the same
                        // object then sits under both keys; for example, a query for "Reach-1-1"
                        // that resolves to an element cached as "Reach-1" shares that entry.
                        if (this.elements.containsKey(modelElement.getEscapedName()))
                        {
                            element = this.elements.get(modelElement.getEscapedName());
                        }
                        else
                        {
                            element = createElement(modelElement, selection, controlMin);
                        }
                    }
                }
                finally
                {
                    // The proxies and the model pair are released even if the lookup throws.
                    metProxy.release();
                    basinProxy.release();

                    pair.release();
                }
            }

            // A miss is stored as null, which get cannot tell from absent, so the next query for
            // that path acquires the models again.
            this.elements.put(elementPath, element);
        }

        return matchesControl(element, series, controlMin);
    }

    private boolean loadElementFrom(String elementPath, SeriesDescriptor series, int controlMin,
                                    OutputControl selection,
                                    List<BasinElement> elements)
    {
        ElementResults element = this.elements.get(elementPath);

        if (element == null)
        {
            ModelElement modelElement = findElement(elementPath, elements);
            if (modelElement != null)
            {
                if (this.elements.containsKey(modelElement.getEscapedName()))
                {
                    element = this.elements.get(modelElement.getEscapedName());
                }
                else
                {
                    element = createElement(modelElement, selection, controlMin);
                }
            }
        }

        // This runs on a cache hit too, where it stores the same object again, and it stores null
        // when no element matched.
        this.elements.put(elementPath, element);
        return matchesControl(element, series, controlMin);
    }

    /**
     * Returns false for a null element or an untracked series. The control name "Unknown" matches
     * any labels, and otherwise the labels must hold the control's name or the "Unknown" label, so
     * an entry labelled {"Unknown"} matches every control.
     */
    private static boolean matchesControl(ElementResults element, SeriesDescriptor series, int controlMin)
    {
        if (element == null)
        {
            return false;
        }

        if (!element.hasSeriesType(series))
        {
            return false;
        }

        String controlName = intervalName(controlMin);
        if ("Unknown".equals(controlName))
        {
            return true;
        }

        Set<String> configured = element.getLabels(series);
        if (configured.contains(controlName))
        {
            return true;
        }

        return configured.contains("Unknown");
    }

    /**
     * Resolution order: an exact match on a basin element's name, then a boundary-condition
     * sub-element by escaped name, then repeated stripping of trailing "(Gage:" suffixes, then of
     * trailing dash segments. For example, "Outlet(Gage:A)" is retried as "Outlet". The dash loop
     * continues from whatever query the gage loop left, and null is returned when nothing matches.
     */
    private static ModelElement findElement(String name, List<BasinElement> elements)
    {
        final ModelElement element;
        Optional<BasinElement> match = elements.stream()
                .filter(e -> e.getName().equals(name))
                .findFirst();

        if (match.isPresent())
        {
            element = match.get();
        }
        else
        {
            // Check if this is a subelement.
            String query = name;
            ModelElement subElement = findSubElement(name, elements);
            if (subElement == null)
            {
                // Strip trailing gage suffixes until a match is found.
                while (query.contains("(Gage:") && subElement == null)
                {
                    query = query.substring(0, query.lastIndexOf("(Gage:"));
                    final String compare = query;
                    match = elements.stream()
                            .filter(e -> e.getName().equals(compare))
                            .findFirst();

                    if (match.isPresent())
                    {
                        subElement = match.get();
                    }
                }

                // If it still can't be found && there's a dash in the name, check less specific
                // versions of the name (e.g., Reach-1-1 => Reach-1 => Reach).
                while (subElement == null && query.contains("-"))
                {
                    query = query.substring(0, query.lastIndexOf("-"));
                    final String compare = query;
                    match = elements.stream()
                            .filter(e -> e.getName().equals(compare))
                            .findFirst();

                    if (match.isPresent())
                    {
                        subElement = match.get();
                    }
                }
            }

            element = subElement;
        }

        return element;
    }

    /**
     * The inner loop stops at the first match within a subbasin, but the outer loop keeps going,
     * so a match in a later subbasin replaces an earlier one.
     */
    private static ModelElement findSubElement(String name, List<BasinElement> elements)
    {
        ModelElement subElement = null;
        for (ModelElement element : elements)
        {
            if (element instanceof Subbasin)
            {
                for (BoundaryCondition e : getSubElements(((Subbasin) element)))
                {
                    if (name.equals(e.getEscapedName()))
                    {
                        subElement = e;
                        break;
                    }
                }
            }
        }
        return subElement;
    }

    /**
     * Only subbasins using the 2D diffusion wave transform have sub-elements, namely their mesh's
     * boundary groups; other subbasins, or one whose mesh is null, give an empty list.
     */
    public static List<BoundaryCondition> getSubElements(Subbasin subbasin)
    {
        List<BoundaryCondition> subElements = new ArrayList<>();
        if (subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE))
        {
            DiffusionParameters diffusion = (DiffusionParameters) subbasin.getTransform();
            MeshModel mesh = diffusion.getMesh();
            if (mesh != null)
            {
                subElements.addAll(mesh.getBoundaryGroups());
            }
        }

        return subElements;
    }

    /**
     * Before the element's own series are handled, each boundary-condition output series of a
     * subbasin is passed through isSeriesIncluded only for its side effect: in SELECTED mode this
     * caches the boundary condition's entries, and the boolean answers are discarded.
     */
    protected ElementResults createElement(ModelElement element, OutputControl selection,
                                           int intervalMin)
    {
        ElementResults newResults = new ElementResults(element.getEscapedName());
        if (element instanceof Subbasin)
        {
            List<BoundaryCondition> subElements = getSubElements(((Subbasin) element));
            subElements.forEach(e ->
                    e.getOutputSeries().forEach(series ->
                            isSeriesIncluded(e.getEscapedName(), series, intervalMin, selection)));
        }

        List<SeriesDescriptor> types = getSeriesTypes(element);

        TimeWindow tw = project.getTimeWindow();
        // The label is the project's time-window interval when there is one, and falls back to the
        // caller's interval otherwise.
        String controlName = tw != null ? intervalName(tw.getInterval()) : intervalName(intervalMin);

        for (SeriesDescriptor series : types)
        {
            boolean all = isAllSelectionActive(selection);
            // isIncluded gets the plain name, not the escaped one used as the entry's key.
            boolean minimum = this.isIncluded(series.getType(), element.getName(), controlName);

            // A series is kept if the ALL selection is active or isIncluded admits it, and each
            // kept series carries only this one label.
            if (all || minimum)
            {
                TimeSeriesConfig config = TimeSeriesConfig.builder()
                        .source(series)
                        .options(Collections.singleton(controlName))
                        .build();

                newResults.putEntry(config);
            }
        }
        return newResults;
    }

    /**
     * Ensemble analyses include nothing. Otherwise the control must map to the project's interval,
     * unless it maps to -9999 or the project has no time window. For example, a control of 60
     * minutes on a 15-minute project is excluded.
     */
    public boolean isIncluded(SeriesType type, String element, String control)
    {
        if (project.getComputeType() == ComputeType.ENSEMBLE_ANALYSIS)
        {
            return false;
        }

        // Controls with the -9999 interval are not limited to the project's interval.
        int controlMinutes = intervalMinutes(control);
        TimeWindow window = project.getTimeWindow();
        if (controlMinutes != -9999 && window != null && controlMinutes != window.getInterval())
        {
            return false;
        }

        // MINIMUM types are always included, CONDITIONAL types only when the project accepts the
        // type for this element, and every other class is excluded.
        TimeSeriesRequirement require = TimeSeriesRequirement.classify(type);
        return TimeSeriesRequirement.MINIMUM.equals(require) ||
                TimeSeriesRequirement.CONDITIONAL.equals(require) && project.accepts(type, element);
    }

    /**
     * For a basin element, its declared series types come first, followed by the descriptors of
     * its time series not already in the list (compared with equals). A boundary condition gives
     * its output series, and any other element kind gives an empty list.
     */
    private List<SeriesDescriptor> getSeriesTypes(ModelElement element)
    {
        List<SeriesDescriptor> types = new ArrayList<>();
        if (element instanceof BasinElement)
        {
            BasinElement modelElement = (BasinElement) element;

            types.addAll(modelElement.getSeriesTypes(SeriesGroup.ALL));

            List<HmsTimeSeries> forced = modelElement.getTimeSeries(SeriesGroup.ALL);
            for (HmsTimeSeries fg : forced)
            {
                if (!types.contains(fg.getDescriptor()))
                {
                    types.add(fg.getDescriptor());
                }
            }
        }
        else if (element instanceof BoundaryCondition)
        {
            types.addAll(((BoundaryCondition) element).getOutputSeries());
        }

        return types;
    }

    /**
     * Both conditions are required: the preference to store supplemental results, and an ALL
     * selection.
     */
    public static boolean isAllSelectionActive(OutputControl selection)
    {
        return DataStore.getPreferences().isStoreSupplementalResults() && OutputControl.ALL.equals(selection);
    }

    /**
     * An unknown path is ignored, and dirty is not set.
     */
    public void removeSeries(String elementPath, SeriesDescriptor series)
    {
        ElementResults results = elements.get(elementPath);
        if (results != null)
        {
            results.removeEntry(series);
        }
    }

    /**
     * "Unknown" without a time window, the label that matchesControl and containsOrUnknown treat
     * as matching any control.
     */
    String getCurrentControl()
    {
        TimeWindow tw = project.getTimeWindow();
        if (tw == null)
        {
            return "Unknown";
        }

        return intervalName(tw.getInterval());
    }

    /**
     * An untracked path gets only the current control. Otherwise the current control always comes
     * first, and longer intervals from the labels are added only when the labels match the current
     * control. For example, with a current control of 15 minutes and labels for 5, 15 and 60
     * minutes, the result holds the 15- and 60-minute names.
     */
    public List<String> getControlsFor(String elementPath, SeriesDescriptor series)
    {
        String currentControl = getCurrentControl();

        ElementResults elementResults = elements.get(elementPath);
        if (elementResults == null)
        {
            return List.of(currentControl);
        }

        Set<String> controls = elementResults.getLabels(series);

        // Trim the list of controls down to the current control or longer intervals.
        Set<String> result = new LinkedHashSet<>();

        result.add(currentControl);
        if (containsOrUnknown(controls, currentControl))
        {
            int currentMinutes = intervalMinutes(currentControl);

            for (String control : controls)
            {
                int controlMinutes = intervalMinutes(control);
                if (controlMinutes > currentMinutes)
                {
                    result.add(control);
                }
            }
        }

        return List.copyOf(result);
    }

    private static boolean containsOrUnknown(Set<String> labels, String control)
    {
        return "Unknown".equals(control) || labels.contains(control) || labels.contains("Unknown");
    }

    /**
     * The minimum starts at the yearly control's minutes, so the answer is capped there. Since
     * getControlsFor lists the current control and only longer ones, this normally yields the
     * current control's name; for example, a list for 15 and 60 minutes gives the 15-minute name.
     */
    public String getEarliestControl(String element, SeriesDescriptor series)
    {
        int controlMinutes = intervalMinutes(Messages.getMessage("Control_year"));
        for (String control : getControlsFor(element, series))
        {
            controlMinutes = Math.min(controlMinutes, intervalMinutes(control));
        }

        return intervalName(controlMinutes);
    }

    /**
     * An element named after the path is created when absent, and putEntry replaces any entry with
     * the same descriptor. dirty is not set here.
     */
    public void addEntry(String path, TimeSeriesConfig config)
    {
        elements.computeIfAbsent(path, ElementResults::new)
                .putEntry(config);
    }

    /**
     * Writes a Start line, then each non-null element between its own Element Start and Element
     * End lines, then an End line. Elements come in HashMap iteration order, not insertion order.
     * If compaction throws, dirty stays true and no text is written.
     */
    public void write(PrintWriter writer)
    {
        // Only compact the DSS file if there were changes.
        if (dirty)
        {
            compactDssFile();
            dirty = false;
        }

        writer.println("     Time Series Results Manager Start:");

        for (Map.Entry<String, ElementResults> e : elements.entrySet())
        {
            if (e.getValue() == null)
            {
                continue;
            }
            writer.println("          Element Start: " + e.getKey());
            e.getValue().write(writer);
            writer.println("          Element End: " + e.getKey());
        }

        writer.println("     Time Series Results Manager End:");
    }

    /**
     * A small state machine. ElementStart counts only inside a manager block, every record between
     * ElementStart and ElementEnd goes to addParsedEntry, and the manager End is recognised only
     * outside an element. Handled records are marked done, and records already done are skipped,
     * which lets several parsers share one list. A second ElementStart before an ElementEnd
     * discards the unfinished element. Loaded elements replace entries with the same key, and
     * other entries stay.
     */
    public void loadFromRecords(List<ParameterLine> records, OutputControl selection)
    {
        this.selectionMode = selection;

        ElementResults results = null;
        String currentElement = null;
        boolean inManager = false;
        boolean inElement = false;

        for (ParameterLine record : records)
        {
            if (record.done)
            {
                continue;
            }

            if (record.key.equalsIgnoreCase("TimeSeriesResultsManagerStart"))
            {
                inManager = true;
                record.done = true;
            }
            else if (inManager && record.key.equalsIgnoreCase("ElementStart"))
            {
                // Start a new element.
                currentElement = record.value;
                results = new ElementResults(currentElement);
                inElement = true;

                record.done = true;
            }
            else if (inElement && record.key.equalsIgnoreCase("ElementEnd"))
            {
                if (currentElement != null)
                {
                    elements.put(currentElement, results);
                }

                currentElement = null;
                results = null;
                inElement = false;

                record.done = true;
            }
            else if (inElement)
            {
                results.addParsedEntry(record.key, record.value);
                record.done = true;
            }
            else if (record.key.equalsIgnoreCase("TimeSeriesResultsManagerEnd"))
            {
                inManager = false;
                record.done = true;
            }
        }
    }

    /**
     * Lists each network element name, followed by the escaped names of its boundary-condition
     * sub-elements when it is a subbasin.
     */
    public static List<String> getElementNames(BasinModel basin)
    {
        List<String> result = new ArrayList<>();
        List<String> elements = basin.getNetwork().getElementNames();
        for (String elementPath : elements)
        {
            result.add(elementPath);

            if (basin.getNetwork().getElement(elementPath) instanceof Subbasin subbasin)
            {
                getSubElements(subbasin).forEach(e2 ->
                                result.add(e2.getEscapedName())
                );
            }
        }

        return result;
    }

    /**
     * Single series come first and aggregates after, each in first-seen order, and a descriptor
     * collected as both appears once, in the single position. The meteorologic model is acquired
     * for the whole scan and released afterward.
     */
    public static List<SeriesDescriptor> getSeriesTypesFor(String metModel,
                                                           List<BasinElement> basinElements)
    {
        Set<SeriesDescriptor> singles = new LinkedHashSet<>();
        Set<SeriesDescriptor> aggregates = new LinkedHashSet<>();

        MetFile proxy = DataStore.getProject().getMetProxy(metModel);
        MeteorologicModel model = proxy.acquireModel();
        for (BasinElement el : basinElements)
        {
            collectSeriesTypes(singles, aggregates, el.getEscapedName(), basinElements, model);
        }

        singles.addAll(aggregates);
        proxy.release();
        return new ArrayList<>(singles);
    }

    /**
     * A subbasin's boundary-condition output series go to singles. A basin element's time series
     * are then split into singles and aggregates by isAggregate, and its declared types are added
     * to singles only if neither set holds them yet. A path that resolves to nothing adds nothing.
     */
    public static void collectSeriesTypes(Set<SeriesDescriptor> singles,
                                           Set<SeriesDescriptor> aggregates, String elementPath,
                                           List<BasinElement> basinElements, MeteorologicModel model)
    {
        ModelElement element = findElement(elementPath, basinElements);
        if (element instanceof Subbasin)
        {
            Subbasin subbasin = (Subbasin) element;
            getSubElements(subbasin).forEach(series -> singles.addAll(series.getOutputSeries()));
        }

        if (element instanceof BasinElement)
        {
            BasinElement e5 = (BasinElement) element;
            e5.getTimeSeries(SeriesGroup.ALL).forEach(series ->
            {
                if (series.isAggregate())
                {
                    aggregates.add(series.getDescriptor());
                }
                else
                {
                    singles.add(series.getDescriptor());
                }
            });
            e5.getSeriesTypes(SeriesGroup.ALL).forEach(series ->
            {
                // Add only types not already collected in either set.
                if (!singles.contains(series) && !aggregates.contains(series))
                {
                    singles.add(series);
                }
            });
        }
    }

    /**
     * Does the same collection as getSeriesTypesFor for one path, with aggregates after singles.
     */
    public static List<SeriesDescriptor> getAllSeriesTypes(String path, List<BasinElement> elements,
                                                           MeteorologicModel metModel)
    {
        Set<SeriesDescriptor> singles = new LinkedHashSet<>();
        Set<SeriesDescriptor> aggregates = new LinkedHashSet<>();
        collectSeriesTypes(singles, aggregates, path, elements, metModel);
        singles.addAll(aggregates);

        return new ArrayList<>(singles);
    }

    /**
     * A null selection leaves the current mode unchanged.
     */
    public void setSelection(OutputControl selection)
    {
        if (selection != null)
        {
            this.selectionMode = selection;
        }
    }

    /**
     * True for ALL, MINIMUM and UNSPECIFIED alike.
     */
    public boolean isNotSelected()
    {
        return !selectionMode.equals(OutputControl.SELECTED);
    }

    /**
     * The project is marked modified even when dirty is set to false.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
        this.project.setLastModifiedNow();
    }

    /**
     * Deletes every time series whose F part starts with the project's F part, then squeezes the
     * file to reclaim the space. The manager is closed before squeezing.
     */
    private void compactDssFile()
    {
        CombinedDataManager manager = new CombinedDataManager(false);
        manager.setDSSFileName(project.getDssFileName());
        // The file is opened only if the manager has not already opened it.
        if (!manager.fileOpened())
        {
            manager.open();
        }

        // Use the DSS file to assemble a list of paths to delete.
        DSSFile dss = new DSSFile(manager);
        // Only the time series follow the output selection: other records under the F part, such
        // as the values an uncertainty analysis sampled (paired data), are kept.
        String[] paths = Arrays.stream(dss.getCatalogedPathnames("F=" + project.getDssFPart() + "*"))
                .filter(path -> manager.recordType(path) < 200)
                .toArray(String[]::new);

        // Delete each of those paths from the open file.
        dss.delete(paths);

        dss.done();
        manager.close();

        // Compact the file
        HecDSSUtilities util = new HecDSSUtilities();
        util.setDSSFileName(project.getDssFileName());
        util.squeeze();
        util.done();
    }

    /**
     * Package-private, so subclasses in this package reach the typed project through it.
     */
    T getProject()
    {
        return project;
    }


    /**
     * The base accepts every type; subclasses narrow this to fixed lists.
     */
    public boolean isSupportedType(SeriesType type)
    {
        return true;
    }

    /**
     * The base allows every series; the uncertainty manager restricts sediment series.
     */
    public boolean isAllowedSeries(SeriesDescriptor series)
    {
        return true;
    }

    /**
     * Returns the live map, not a copy; subclass parsers write into it directly.
     */
    protected Map<String, ElementResults> getElements()
    {
        return elements;
    }
}
