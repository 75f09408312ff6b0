package hms.model;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.results.EnsembleStatisticsWriter;
import hms.model.project.OutputControl;
import hms.model.project.ProjectBase;
import hms.results.cache.TimeSeriesConfig;
import hms.results.cache.TimeSeriesResultsManager;
import hms.util.ControlIntervals;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * An analysis point associated with a hydrologic element. It holds the
 * selected time series types whose results are computed from the element.
 */
public abstract class AnalysisPoint {
  /**
   * Logger for warnings about selected results dropped by retainComputable.
   */
  private static final Logger logger = Logger.getLogger(AnalysisPoint.class.getName());

  private final ProjectBase project;

  protected String name;
  private final Set<SeriesDescriptor> timeSeriesTypes = new HashSet<>();
  protected List<EnsembleStatisticsWriter> results;

  protected AnalysisPoint(String name, ProjectBase project) {
    this.project = project;
    this.name = name;
    this.results = new ArrayList<>();
  }

  /**
   * Copies the name and selected types from another point. The results list is new, but the
   * writers in it are the same objects as in the other point.
   */
  protected AnalysisPoint(AnalysisPoint other, ProjectBase project) {
    this.project = project;
    this.name = other.getName();
    this.timeSeriesTypes.addAll(other.getTimeSeriesTypes());
    this.results = new ArrayList<>(other.results);
  }

  public ProjectBase getProject() { return project; }

  public String getName() { return name; }

  /**
   * Acts only when name matches this point's current name under DataPaths.nameEquality. Records
   * stored under the old name are deleted after the rename, so results must be recomputed under
   * the new name.
   */
  public void renameTo(String name, String newName) {
    if (DataPaths.nameEquality().equals(name, getName())) {
      setName(newName);
      deleteDssRecords(name);
    }
  }

  /**
   * Sets the analysis point name. This is for internal use only
   * when processing changes in the element names.
   * @param name The new name of the analysis point.
   */
  private void setName(String name) {
    // Names equal under DataPaths.nameEquality leave the stored name unchanged.
    if (DataPaths.nameEquality().equals(this.name, name)) return;
    this.name = name;
  }

  /**
   * Deletes all the DSS records that might use this element name.
   */
  public void deleteStoredResults() {
    deleteDssRecords(name);
  }

  /**
   * Deletes every record whose B part is bPart and whose F part equals the project F part,
   * ignoring case. The catalog is fetched with all other parts wildcarded, and the F part is then
   * checked path by path.
   */
  private void deleteDssRecords(String bPart) {
    final String dssFile = getProject().getDssFileName();
    final String fPart = getProject().getFPart();
    DSSPathname pathname = new DSSPathname();
    pathname.setAPart("*");
    pathname.setBPart(bPart);
    pathname.setCPart("*");
    pathname.setDPart("*");
    pathname.setEPart("*");
    pathname.setFPart("*");
    String catalogTemplate = pathname.toString();
    HecDataManager manager = new HecDataManager(dssFile);
    String[] allPaths = manager.getCatalog(false, catalogTemplate);
    List deletePaths = new ArrayList();
    for (String path : allPaths) {
      DSSPathname catalogPathname = new DSSPathname(path);
      // Clears the collection sequence before the F part is read, so the comparison uses the
      // pathname without its collection member.
      catalogPathname.setCollectionSequence(null);
      if (catalogPathname.fPart().equalsIgnoreCase(fPart))
        deletePaths.add(path);
    }
    HecDSSUtilities utilities = new HecDSSUtilities();
    utilities.setDSSFileName(manager.DSSFileName());
    utilities.delete(new Vector(deletePaths));
    utilities.done();
    manager.done();
  }

  /**
   * Returns an unmodifiable, sorted copy. List.sort is stable, so sorting by orderOf first and
   * then by display name gives display-name order, with ties kept in SeriesType.orderOf order.
   */
  public List<SeriesDescriptor> getTimeSeriesTypes() {
    final var list = new ArrayList<>(timeSeriesTypes);
    list.sort(Comparator.comparingInt(t -> SeriesType.orderOf(t.toString())));
    list.sort(Comparator.comparing(t -> t.getType().getDisplayName()));
    return List.copyOf(list);
  }
  public void addTimeSeriesType(SeriesDescriptor type) {
    timeSeriesTypes.add(type);
  }
  public void removeTimeSeriesType(SeriesDescriptor type) {
    timeSeriesTypes.remove(type);
  }
  public boolean hasTimeSeriesType(SeriesDescriptor type) {
    return timeSeriesTypes.contains(type);
  }

  public void writeDescription(PrintWriter pw) {
    pw.println();
    pw.println("     Analysis Point: " + getName());
    for (SeriesDescriptor type : getTimeSeriesTypes()) {
      // Sediment types print only their label. Other types print the type, then a label line only
      // if one is set.
      switch (type.getType()) {
        case SEDIMENT_LOAD:
        case SEDIMENT_VOLUME:
        case COMBINED_SEDIMENT_LOAD:
        case COMBINED_SEDIMENT_VOLUME:
          pw.println("     Time Series Type: " + type.getLabel());
          break;
        default:
          pw.println("     Time Series Type: " + type.getType());
          if (type.hasLabel()) {
            pw.println("     Time Series Label: " + type.getLabel());
          }
          break;
      }
    }
    pw.println("     End Analysis Point: ");
  }

  /**
   * Reads analysis point type line from text file.
   * @param v The set of parameter lines assigned to this object.
   */
  public void readTimeSeries(List<ParameterLine> v) {
    for (int i = 0; i < v.size(); i++) {
      final ParameterLine pl = v.get(i);
      if (pl.done) continue;
      if (pl.key.equalsIgnoreCase("TimeSeriesType")) {
        pl.done = true;
        final SeriesType type = SeriesType.fromName(pl.value);
        if (type == SeriesType.UNKNOWN) continue;
        ParameterLine pl2 = i + 1 < v.size() ? v.get(i + 1) : null;
        if (pl2 != null && !pl2.done && pl2.key.equalsIgnoreCase("TimeSeriesLabel")) {
          pl2.done = true;
          // Skips the label line just consumed.
          i++;
          addTimeSeriesType(SeriesDescriptor.of(type, pl2.value));
        } else {
          addTimeSeriesType(createSpec(type, pl.value));
        }
      } else if (pl.key.equalsIgnoreCase("EndAnalysisPoint")) {
        pl.done = true;
      }
    }
  }

  /**
   * The label is ignored here, so an unlabelled line yields the plain type. Subclasses may
   * override this to use it.
   */
  protected SeriesDescriptor createSpec(SeriesType type, String label) {
    return SeriesDescriptor.of(type);
  }

  /**
   * Applies this Analysis Point's time series types to element stored in
   * a basin model.
   * @param basinModel The basin model.
   */
  public void applyToBasin(BasinModel basinModel) {
    final BasinElement e = basinModel.findElement(getName());

    List controls = basinModel.getElementList();
    // Adds a results-cache entry at the compute interval for each selected type that the
    // element has a series for. Types already included in the cache are skipped so no duplicate
    // entry is added.
    for (SeriesDescriptor ft : timeSeriesTypes) {
      ManagedTimeSeries mts = e.getSeries(ft);
      if (mts != null) {
        final TimeSeriesResultsManager cache = e.getContext().getProject().getResultWriter();
        if (cache.isSeriesIncluded(e.getName(), mts.getWindowedSeries().getDescriptor(), -9999, OutputControl.MINIMUM, controls)) continue;
        String interval = ControlIntervals.intervalName(e.getContext().getProject().getTimeInterval());
        TimeSeriesConfig config = TimeSeriesConfig.builder().series(mts.getWindowedSeries().getDescriptor()).options(Collections.singleton(interval)).build();
        cache.addEntry(e.getName(), config);
      }
    }
  }

  public void retainComputable(List<SeriesDescriptor> computables) {
    // Snapshot taken before retainAll, so the removed types can be found afterwards.
    Set<SeriesDescriptor> discarded = new LinkedHashSet<>(timeSeriesTypes);
    // retainAll returns false when nothing was removed, and then no warning is logged.
    if (!timeSeriesTypes.retainAll(computables)) return;
    discarded.removeAll(timeSeriesTypes);
    logger.warning(
        () -> "Analysis point '"
                + name
                + "' discarded selected results no longer computable from the element: "
                + discarded.stream()
                    .map(SeriesDescriptor::getLabel)
                    .sorted()
                    .collect(Collectors.joining(", ")));
  }

  /**
   * Builds an unmodifiable set of plain descriptors. A repeated type appears only once.
   */
  protected static Set<SeriesDescriptor> typesOf(SeriesType... types) {
    return Arrays.stream(types).map(SeriesDescriptor::of).collect(Collectors.toUnmodifiableSet());
  }

  /**
   * Returns set of supported time series types to be outputed.
   * @return List of supported time series types to output.
   */
  protected abstract Set<SeriesDescriptor> getSupportedTypes();

  /**
   * Tests for availability of a time series type (ID) supported by its element.
   * @param type The time series type to test.
   * @return True if the time series type is available and is supported by
   * its element; false otherwise.
   */
  protected boolean isAvailable(SeriesDescriptor type) {
    // Internal types count as available even when the element does not list them as supported.
    return getSupportedTypes().contains(type) || type.isInternal();
  }

  /**
   * Rebuilds the list of Ensemble Statistics writers based on this analysis point's
   * time series types that are available for the element. The list will contain
   * writers for only those time series types that are both selected in this
   * analysis point and supported by the element associated with this analysis
   * point.
   */
  public void rebuildResults() {
    // Replaces the list rather than clearing it. Writers follow the sorted order of
    // getTimeSeriesTypes, and unavailable types get no writer.
    results = new ArrayList<>();
    for (SeriesDescriptor t : getTimeSeriesTypes()) {
      if (isAvailable(t))
        results.add(new EnsembleStatisticsWriter(t));
    }
  }

  /**
   * Finds the Ensemble Statistics writer for the specified time series type for this
   * analysis point.
   * @param t The time series type.
   * @return The Ensemble Statistics writer for the specified time series types or null
   * if not found.
   */
  protected EnsembleStatisticsWriter findResult(SeriesDescriptor t) {
    // Returns the first writer whose owner equals t. It is null until rebuildResults has added a
    // writer for that type.
    for (EnsembleStatisticsWriter writer : results) {
      if (writer.getOwner().equals(t)) return writer;
    }
    return null;
  }

}
