/*
 * Swing form that edits the objective of an optimization trial: a header of combo boxes for goal,
 * time series, statistic, transform and multi-target search mode sits above a table of target
 * locations, each with a start and end date and time. The combo boxes form a chain, where the goal
 * decides which time series are offered, goal and time series decide the statistics, and the
 * statistic decides the transforms, the candidate locations and whether the date columns are used.
 * actionPerformed re-runs that chain when a combo box changes, tableChanged re-derives the search
 * mode when table rows change, and refresh re-reads the trial through sync methods that defer
 * their work to the event thread. apply detaches the model handle, writes the selections into the
 * trial, and validates and normalizes each table row before replacing the trial's targets. Most
 * deferred updates check the disposed flag and skip their work once the panel is disposed.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.optimization.OptimizationAnalysisListener;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.SearchType;
import hms.model.objective.DataSeries;
import hms.model.objective.ObjectiveFunction;
import hms.model.objective.ObjectiveTarget;
import hms.model.objective.SearchMode;
import hms.model.optimization.transform.TransformType;
import hms.model.project.ElementType;
import hms.model.project.ProjectListener;
import hms.gui.table.HeaderCellRenderer;
import hms.gui.table.ValueCellRenderer;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Panel to edit the objective of an
 * {@linkplain OptimizationAnalysis optimization trial}.
 */
public class OptimizationObjectivePanel extends BasinElementPanelBase
    implements ActionListener, TableModelListener {
  /**
   * Global project.
   */
  private final Project project;

  /**
   * Optimization trial whose objective is edited.
   */
  private final OptimizationAnalysis objective;

  /**
   * Table of objective locations and time windows.
   */
  private ObjectiveTable table;

  /**
   * Name of the trial.
   */
  private JLabel nameLabel;

  /**
   * Goal of the optimization task - minimize or maximize.
   */
  private SelectableComboBox<String> goalCombo;

  /**
   * Time series chosen for optimization.
   */
  private SelectableComboBox<String> timeSeriesCombo;

  /**
   * Statistic representing the objective in the selected time series.
   */
  private SelectableComboBox<String> statisticCombo;

  /**
   * Transformation used to create the objective from the statistic on the
   * selected time series.
   */
  private SelectableComboBox<String> transformCombo;

  /**
   * Label for the drop-down box specifying how to handle multiple
   * optimization targets.
   */
  private JLabel searchLabel;

  /**
   * Drop-down box specifying how to handle multiple optimization targets.
   */
  private SelectableComboBox<String> searchCombo;

  /**
   * Model handle for the calibration settings.
   */
  private OptimizationAnalysisListener modelHandle;

  /**
   * Create a new optimization objective panel.
   *
   * @param project    global project
   * @param objective  optimization trial to edit
   */
  public OptimizationObjectivePanel(Project project,
                                    OptimizationAnalysis objective) {
    super();
    this.project = project;
    this.objective = objective;

    // All widgets and the table are built before the model handle is created, so the handle, which
    // is given this panel, only exists once every combo box and the table are in place.
    layoutComponents();
    initModelHandle();
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasChanges(NodeType event) {
    // Only the objective node reports changes, and any other node type gives false even if the
    // widgets were edited; a change in any one combo box or in the table model is enough.
    if (event.equals(NodeType.TRIAL_OBJECTIVE)) {
      ObjectiveTableModel model = (ObjectiveTableModel) table.getModel();
      if (goalCombo.isModified() || timeSeriesCombo.isModified() ||
          statisticCombo.isModified() || transformCombo.isModified() ||
          model.hasChanges() ||
          searchCombo.isModified()) {
        return true;
      }
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public void dispose() {
    // The handle may already be null because apply detaches it and clears the field, so the null
    // case is allowed here.
    Optional.ofNullable(modelHandle).ifPresent(ProjectListener::detach);
    // Queued invokeLater tasks that check this flag stop touching the widgets once it is set.
    disposed = true;
  }

  /**
   * Create and lay out the components in this panel.
   */
  public void layoutComponents() {
    setLayout(new BorderLayout());
    // The header is built first because buildTablePanel reads the statistic and search combo boxes
    // through getStatisticType and getSearchMode.
    add(buildHeaderPanel(), BorderLayout.NORTH);
    add(buildTablePanel(), BorderLayout.CENTER);
    // Runs after both panels exist because it uses the table columns and, through
    // updateSearchOptions, the search combo box and its label.
    configureColumns();
    setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
  }

  /**
   * Create the model handle.
   */
  private void initModelHandle() {
    // Keeping the handle in a field lets dispose and apply detach it later.
    modelHandle = new ObjectiveModelListener(
        this, objective);
  }

  /**
   * Create the header panel.
   *
   * @return header
   */
  private JPanel buildHeaderPanel() {
    Font font = getFont();
    // A bold variant of the panel's own font is used for both the name header and the trial name.
    Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
    JLabel nameHeader = new JLabel(Messages.getString("OptimizationTrial_Name_L"));
    nameHeader.setHorizontalTextPosition(SwingConstants.RIGHT);
    nameHeader.setFont(boldFont);
    nameHeader.setToolTipText(Messages.getString("OptimizationTrial_Name_TT"));
    nameLabel = new JLabel(objective.getName());
    nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    nameLabel.setFont(boldFont);
    FormLabel goalLabel = new FormLabel(
        Messages.getString("OptimizationObjective_Goal_L"), false);
    goalLabel.setToolTipText(Messages.getString("OptimizationObjective_Goal_TT"));
    // Each combo box is populated and synced before its action listener is added, so setting the
    // starting selection cannot reach actionPerformed.
    goalCombo = new SelectableComboBox<>(TextSize.DEFAULT.get());
    populateGoalCombo();
    syncGoalSelection(true);
    goalCombo.setActionCommand("goal");
    goalCombo.addActionListener(this);
    FormLabel timeSeriesLabel = new FormLabel(
        Messages.getString("OptimizationObjective_TimeSeries_L"), false);
    timeSeriesLabel.setToolTipText(
        Messages.getString("OptimizationObjective_TimeSeries_TT"));
    timeSeriesCombo = new SelectableComboBox<>(TextSize.DEFAULT.get());
    // The time series options depend on the goal selection, so the goal combo box must already
    // hold its synced value at this point.
    populateTimeSeriesCombo();
    syncTimeSeriesSelection(true);
    timeSeriesCombo.setActionCommand("timeseries");
    timeSeriesCombo.addActionListener(this);
    FormLabel statisticLabel = new FormLabel(
        Messages.getString("OptimizationObjective_Statistic_L"), false);
    statisticLabel.setToolTipText(
        Messages.getString("OptimizationObjective_Statistic_TT"));
    statisticCombo = new SelectableComboBox<>(
        TextSize.DEFAULT.get());
    // buildStatisticList reads both the goal and the time series selections, so the statistic list
    // can only be built after those two are set.
    syncStatisticCombo(true);
    syncStatisticSelection(true);
    statisticCombo.setActionCommand("statistic");
    statisticCombo.addActionListener(this);
    FormLabel transformLabel = new FormLabel(
        Messages.getString("OptimizationObjective_Transform_L"), false);
    transformLabel.setToolTipText(
        Messages.getString("OptimizationObjective_Transform_TT"));
    transformCombo = new SelectableComboBox<>(
        TextSize.DEFAULT.get());
    // The transform options depend on getStatisticType, which reads the statistic and time series
    // combo boxes set just above; this combo box gets no action listener, and apply reads its
    // value.
    populateTransformCombo();
    syncTransformSelection(true);
    searchLabel = new JLabel(
        Messages.getString("OptimizationObjective_ObjectiveSearch_L"));
    searchLabel.setToolTipText(
        Messages.getString("OptimizationObjective_ObjectiveSearch_TT"));
    searchLabel.addMouseListener(new TooltipDelayListener(this));
    // No action listener is added here; the search choice is changed by updateSearchOptions
    // whenever the statistic or the table rows change.
    searchCombo = new SelectableComboBox<>();
    populateSearchCombo();
    syncSearchSelection(true);
    // Widgets are added in label and widget pairs so that each pair fills one row of the
    // two-column form.
    JPanel panel = createFormPanel();
    panel.add(nameHeader);
    panel.add(nameLabel);
    panel.add(goalLabel);
    panel.add(goalCombo);
    panel.add(timeSeriesLabel);
    panel.add(timeSeriesCombo);
    panel.add(statisticLabel);
    panel.add(statisticCombo);
    panel.add(transformLabel);
    panel.add(transformCombo);
    panel.add(searchLabel);
    panel.add(searchCombo);
    return panel;
  }

  /**
   * Create a panel using the form layout manager.
   *
   * @return form panel
   */
  private static JPanel createFormPanel() {
    // Column 0 holds the labels and column 1 the widgets, and the column weights of 0 and 1 give
    // all spare width to the widget column.
    FormGridLayout layout = new FormGridLayout(10, 2);
    layout.setColumnWidth(0, 0.75);
    layout.setColumnWidth(1, 0.5);
    layout.setColumnAlignment(0, FormGridLayout.LEFT);
    layout.setColumnAlignment(1, FormGridLayout.FILL);
    layout.setRowAlignment(0, FormGridLayout.CENTER);
    layout.setRowAlignment(1, FormGridLayout.CENTER);
    layout.setRowAlignment(2, FormGridLayout.CENTER);
    layout.setRowAlignment(3, FormGridLayout.CENTER);
    layout.setRowAlignment(4, FormGridLayout.CENTER);
    layout.setRowAlignment(5, FormGridLayout.CENTER);
    layout.setRowAlignment(6, FormGridLayout.CENTER);
    layout.setRowAlignment(7, FormGridLayout.CENTER);
    layout.setInsets(12, 4, 4, 4);
    layout.setHorizontalGap(2);
    layout.setVerticalGap(4);
    layout.setCellAlignment(0, 0, FormGridLayout.WEST);
    layout.setCellAlignment(1, 0, FormGridLayout.WEST);
    layout.setCellAlignment(2, 0, FormGridLayout.WEST);
    layout.setCellAlignment(3, 0, FormGridLayout.WEST);
    layout.setCellAlignment(4, 0, FormGridLayout.WEST);
    layout.setCellAlignment(5, 0, FormGridLayout.WEST);
    layout.setCellAlignment(6, 0, FormGridLayout.WEST);
    layout.setCellAlignment(7, 0, FormGridLayout.WEST);
    layout.setCellAnchor(0, 0, FormGridLayout.WEST);
    layout.setColumnWeight(0, 0.0);
    layout.setColumnWeight(1, 1.0);
    JPanel panel = new JPanel();
    panel.setLayout(layout);
    return panel;
  }

  /**
   * Create the table portion of the panel.
   *
   * @return panel containing the table
   */
  private JPanel buildTablePanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    // The table starts from the trial's stored objective terms.
    table = new ObjectiveTable(objective.getObjectiveTerms());
    // The model is given the current statistic type and search mode before the candidate locations
    // are computed, since both rely on the combo boxes set in the header.
    table.getObjectiveModel().setDataSource(getStatisticType());
    table.getObjectiveModel().setSearchType(getSearchMode());
    // Needs the table to exist, as it reads the current rows and hands the remaining candidate
    // names to the table.
    updateAvailableBasins();
    JScrollPane scroller = new JScrollPane(table);
    scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    panel.setLayout(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
    panel.add(scroller, BorderLayout.CENTER);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    table.setFont(getFont());
    table.setCellSelectionEnabled(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    table.setRowAppendEnabled(true);
    // The listener is registered last, so the setup above cannot start tableChanged.
    table.getObjectiveModel()
         .addTableModelListener(this);
    return panel;
  }

  /**
   * Adjust column characteristics.
   */
  private void configureColumns() {
    ObjectiveType statisticType = getStatisticType();
    TableColumn locationColumn = table.getColumnModel()
                                      .getColumn(0);
    locationColumn.setHeaderRenderer(new HeaderCellRenderer());
    locationColumn.setCellRenderer(new ValueCellRenderer());
    // A fresh renderer pair shared by all four date and time columns is created on every call, so
    // a grayed look from an earlier statistic does not carry over.
    HeaderCellRenderer dateTimeHeaderRenderer = new HeaderCellRenderer();
    ValueCellRenderer dateTimeCellRenderer = new ValueCellRenderer();
    // For response objectives such as peak flow or volume the window cells are shown disabled and
    // gray, because validateRow replaces them with the trial's full start and end times anyway.
    if (!statisticType.isStatistic()) {
      dateTimeHeaderRenderer.setEnabled(false);
      dateTimeCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
      dateTimeCellRenderer.setEnabled(false);
      dateTimeCellRenderer.setHighlightEditable(true);
      dateTimeCellRenderer.enableInputMethods(false);
      dateTimeCellRenderer.setBackground(Color.LIGHT_GRAY);
    }
    // Search options depend on the statistic type and the rows, and must be settled before the
    // columns are refreshed.
    updateSearchOptions();
    TableColumn startDateColumn = table.getColumnModel()
                                       .getColumn(1);
    startDateColumn.setHeaderRenderer(dateTimeHeaderRenderer);
    startDateColumn.setCellRenderer(dateTimeCellRenderer);
    TableColumn startTimeColumn = table.getColumnModel()
                                       .getColumn(2);
    startTimeColumn.setHeaderRenderer(dateTimeHeaderRenderer);
    startTimeColumn.setCellRenderer(dateTimeCellRenderer);
    TableColumn endDateColumn = table.getColumnModel()
                                     .getColumn(3);
    endDateColumn.setHeaderRenderer(dateTimeHeaderRenderer);
    endDateColumn.setCellRenderer(dateTimeCellRenderer);
    TableColumn endTimeColumn = table.getColumnModel()
                                     .getColumn(4);
    endTimeColumn.setHeaderRenderer(dateTimeHeaderRenderer);
    endTimeColumn.setCellRenderer(dateTimeCellRenderer);
    // The data source is set again because the statistic may have changed since the table was
    // built.
    table.getObjectiveModel()
         .setDataSource(statisticType);
    table.invalidate();
    table.repaint();
  }

  /**
   * Adjust the search combo box and the table based on the combo box
   * selections.
   */
  private void updateSearchOptions() {
    ObjectiveType statisticType = getStatisticType();
    SearchType searchType = objective.getSearchType();
    // A choice between single and sequential search is only offered for statistic objectives whose
    // trial uses the SIMPLEX or DIFFERENTIALEVOLUTION search types.
    if (statisticType.isStatistic() &&
        (searchType == SearchType.SIMPLEX ||
            searchType == SearchType.DIFFERENTIALEVOLUTION)) {
      // Rows with no location name yet are left out of the count.
      List<String> names = table.getObjectiveModel()
                                .getRows()
                                .stream()
                                .map(ObjectiveRow::getName)
                                .filter(name -> !name.isEmpty())
                                .toList();
      boolean multi = names.size() > 1;
      // The method reference is evaluated once, so one set collects every name; add returns false
      // on a repeat, which ends allMatch. Example: names A, B, A give true, true, false, so
      // distinct is false and search is locked to single. The check is case-sensitive.
      boolean distinct = names.stream()
                              .allMatch(new HashSet<>()::add);
      // The search choice needs at least two rows naming different locations.
      if (multi && distinct) {
        searchCombo.setEnabled(true);
        searchLabel.setEnabled(true);
      } else {
        // Otherwise the combo box is forced to single search and that value is also stored as its
        // initial value.
        searchCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_SingleSearch"));
        searchCombo.setInitialValue(Messages.getString("OptimizationObjective_SingleSearch"));
        searchCombo.setEnabled(false);
        searchLabel.setEnabled(false);
      }
    } else {
      // Response objectives and other search types always use a single search.
      searchCombo.setSelectedItem(
          Messages.getString("OptimizationObjective_SingleSearch"));
      searchCombo.setInitialValue(Messages.getString("OptimizationObjective_SingleSearch"));
      searchCombo.setEnabled(false);
      searchLabel.setEnabled(false);
    }
    // The table model follows whatever mode the combo box now shows, forced or chosen.
    table.getObjectiveModel()
         .setSearchType(getSearchMode());
  }

  /**
   * Determine the sense of the optimization problem, whether it's a
   * minimization or maximization.
   *
   * @return optimization goal type
   */
  private GoalType getGoalType() {
    // Only the exact maximize label gives MAXIMIZE; any other text, including "null" from a
    // missing selection, gives MINIMIZE.
    return String.valueOf(goalCombo.getSelectedItem())
                 .equals(Messages.getString("OptimizationObjective_Goal_Max")) ?
        GoalType.MAXIMIZE :
        GoalType.MINIMIZE;
  }

  /**
   * Determine the type of objective from the statistic and time series
   * selections.
   *
   * @return objective type
   */
  private hms.model.optimization.ObjectiveType getStatisticType() {
    String text = String.valueOf(statisticCombo.getSelectedItem());
    // The four response statistics map to their own types; every other statistic is an error
    // measure typed by the time series, SWE_ERROR for the SWE series and FLOW_ERROR for the rest.
    // Example: RMSE with the SWE series gives SWE_ERROR, while RMSE with discharge gives
    // FLOW_ERROR.
    if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_Max_PeakPool")) ==
        0) {
      return hms.model.optimization.ObjectiveType.PEAK_STAGE;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_Max_Volume")) ==
        0) {
      return hms.model.optimization.ObjectiveType.FLOW_VOLUME;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_Max_PeakDischarge")) ==
        0) {
      return hms.model.optimization.ObjectiveType.PEAK_FLOW;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_Max_PrecipitationTotal")) ==
        0) {
      return hms.model.optimization.ObjectiveType.PRECIPITATION_TOTAL;
    } else {
      if (String.valueOf(timeSeriesCombo.getSelectedItem())
                .compareTo(Messages.getString(
                    "OptimizationObjective_TimeSeries_SWE")) ==
          0) {
        return hms.model.optimization.ObjectiveType.SWE_ERROR;
      } else {
        return hms.model.optimization.ObjectiveType.FLOW_ERROR;
      }
    }
  }

  /**
   * Determine the search scheme to use if more than one target is involved.
   *
   * @return search mode
   */
  private SearchMode getSearchMode() {
    return String.valueOf(searchCombo.getSelectedItem())
                 .equals(Messages.getString("OptimizationObjective_SingleSearch")) ?
        SearchMode.SINGLE_SEARCH :
        SearchMode.SEQUENTIAL_SEARCHES;
  }

  /**
   * Return a list with the names of potential calibration targets
   * based on the currently selected statistic settings.
   *
   * @return list of names
   */
  private List<String> getCandidateNames() {
    List<String> candidates = new ArrayList<>();
    String basinModelName = objective.getBasinModelName();
    // With no basin model named, no candidates are returned.
    if (!basinModelName.isEmpty()) {
      BasinProxy basinProxy = DataStore.getProject()
                                  .getBasinProxy(basinModelName);
      // The model is acquired and released in try/finally, so the release also happens when the
      // switch throws.
      BasinModel basinModel = basinProxy.acquire();
      try {
        ObjectiveType statisticType = getStatisticType();
        for (BasinElement element : basinModel.getElements(ElementType.UNSPECIFIED)) {
          // Each element is kept or skipped by the rule for the current statistic type, so the
          // candidate list changes whenever that type changes.
          switch (statisticType) {
            case FLOW_ERROR:
              // Error statistics on discharge need elements that have observed flow.
              if (element.hasObservedFlow()) {
                candidates.add(element.getName());
              }
              break;

            case SWE_ERROR:
              // Only subbasins that have observed snow water equivalent qualify for SWE error.
              if ((element instanceof Subbasin) &&
                  ((Subbasin) element).hasObservedSwe()) {
                candidates.add(element.getName());
              }
              break;

            case PEAK_FLOW:
            case FLOW_VOLUME:
            case UNDEFINED:
              // Peak flow and volume accept every element that is examined.
              candidates.add(element.getName());
              break;

            case PRECIPITATION_TOTAL:
              // Precipitation totals are only offered at subbasins.
              if (element instanceof Subbasin) {
                candidates.add(element.getName());
              }
              break;

            case PEAK_STAGE:
              // Peak stage needs a reservoir that has observed stage.
              if ((element instanceof ReservoirElement) &&
                  ((ReservoirElement) element).hasObservedStage()) {
                candidates.add(element.getName());
              }
              break;

            default:
              // Any objective type not listed above stops the scan with an exception.
              throw new IllegalStateException(
                  "Unexpected value: " + statisticType);
          }
        }
      } finally {
        basinProxy.release();
      }
    }
    return candidates;
  }

  /**
   * Populate the goal combo box with the minimization / maximization options.
   */
  private void populateGoalCombo() {
    List<String> options = new ArrayList<>();
    // Minimize comes first, so a fresh model selects it by default.
    options.add(Messages.getString("OptimizationObjective_Goal_Min"));
    options.add(Messages.getString("OptimizationObjective_Goal_Max"));
    goalCombo.setModel(new DefaultComboBoxModel<>(
        options.toArray(size -> new String[size])));
  }

  /**
   * Synchronize the goal combo box with the underlying optimization settings.
   *
   * @param immediate  update the combo box before returning
   */
  private void syncGoalSelection(boolean immediate) {
    if (immediate) {
      // The immediate path sets both the selection and the initial value on the calling thread.
      if (objective.getGoalType() == GoalType.MAXIMIZE) {
        goalCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_Goal_Max"));
        goalCombo.setInitialValue(Messages.getString("OptimizationObjective_Goal_Max"));
      } else {
        goalCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_Goal_Min"));
        goalCombo.setInitialValue(Messages.getString("OptimizationObjective_Goal_Min"));
      }
    } else {
      // The goal is read now, so the queued task applies the value as it was at call time.
      GoalType gt = objective.getGoalType();
      SwingUtilities.invokeLater(() -> {
        if (!disposed) {
          if (gt == GoalType.MAXIMIZE) {
            goalCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_Goal_Max"));
            goalCombo.setInitialValue(Messages.getString("OptimizationObjective_Goal_Max"));
          } else {
            goalCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_Goal_Min"));
            goalCombo.setInitialValue(Messages.getString("OptimizationObjective_Goal_Min"));
          }
        }
      });
    }
  }

  /**
   * Populate the time series combo box with options that make sense
   * for the current optimization goal.
   */
  private void populateTimeSeriesCombo() {
    List<String> options = new ArrayList<>();
    // The goal is read before the options are built, because it decides which branch of options
    // applies.
    String gt = String.valueOf(goalCombo.getSelectedItem());
    String basinModelName = objective.getBasinModelName();
    // A trial with no basin model yet has none to acquire; discharge alone is offered then.
    BasinProxy basinProxy = basinModelName.isEmpty() ? null : project.getBasinProxy(basinModelName);
    BasinModel basinModel = basinProxy == null ? null : basinProxy.acquire();
    try {
      // Maximizing always offers discharge, adds pool elevation when any reservoir has observed
      // stage, and adds precipitation when the basin has any subbasins.
      if (gt.compareTo(Messages.getString("OptimizationObjective_Goal_Max")) == 0) {
        options.add(Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
        if ((basinModelName != null) && !basinModelName.isEmpty()) {
          if (basinModel.getElements(ElementType.RESERVOIR)
                        .stream()
                        .map(ReservoirElement.class::cast)
                        .anyMatch(ReservoirElement::hasObservedStage)) {
            options.add(Messages.getString("OptimizationObjective_TimeSeries_PoolElev"));
          }
          if (!basinModel.getSubbasins()
                         .isEmpty()) {
            options.add(Messages.getString(
                "OptimizationObjective_TimeSeries_Precipitation"));
          }
        }
      } else {
        // Minimizing always offers discharge and adds SWE only when some subbasin uses a snow
        // method other than NONE or UNDEFINED. Example: a basin with no snow method offers
        // discharge alone.
        options.add(Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
        if ((basinModelName != null) && !basinModelName.isEmpty()) {
          if (basinModel.<Subbasin>getSubbasins()
                        .stream()
                        .map(Subbasin::getSnowMethod)
                        .anyMatch(method -> !method.equals(SnowMethod.NONE) &&
                            !method.equals(SnowMethod.UNDEFINED))) {
            options.add(Messages.getString("OptimizationObjective_TimeSeries_SWE"));
          }
        }
      }
    } finally {
      if (basinProxy != null) {
        basinProxy.release();
      }
    }
    // Sorting by name comparator fixes the display order no matter which branch added the options.
    options.sort(DataPaths.nameComparator());
    // A new DefaultComboBoxModel selects its first entry, so the selection is the first sorted
    // option until syncTimeSeriesSelection sets it.
    timeSeriesCombo.setModel(new DefaultComboBoxModel<>(
        options.toArray(size -> new String[size])));
  }

  /**
   * Update the time series combo box to reflect the optimization target
   * settings.
   *
   * @param immediate  update the combo box before returning
   */
  final void syncTimeSeriesSelection(boolean immediate) {
    if (immediate) {
      // PEAK_STAGE maps to pool elevation, PRECIPITATION_TOTAL to precipitation and SWE_ERROR to
      // SWE; null, UNDEFINED and every other type map to discharge.
      ObjectiveType rt = objective.getObjectiveType();
      if (rt == null || rt.equals(ObjectiveType.UNDEFINED)) {
        timeSeriesCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
        timeSeriesCombo.setInitialValue(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
      } else if (rt.equals(ObjectiveType.PEAK_STAGE)) {
        timeSeriesCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_TimeSeries_PoolElev"));
        timeSeriesCombo.setInitialValue(
            Messages.getString("OptimizationObjective_TimeSeries_PoolElev"));
      } else if (rt.equals(ObjectiveType.FLOW_VOLUME)) {
        timeSeriesCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
        timeSeriesCombo.setInitialValue(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
      } else if (rt.equals(ObjectiveType.PEAK_FLOW)) {
        timeSeriesCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
        timeSeriesCombo.setInitialValue(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
      } else if (rt.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
        timeSeriesCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_TimeSeries_Precipitation"));
        timeSeriesCombo.setInitialValue(
            Messages.getString("OptimizationObjective_TimeSeries_Precipitation"));
      } else if (rt.equals(ObjectiveType.FLOW_ERROR)) {
        timeSeriesCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
        timeSeriesCombo.setInitialValue(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
      } else if (rt.equals(ObjectiveType.SWE_ERROR)) {
        timeSeriesCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_TimeSeries_SWE"));
        timeSeriesCombo.setInitialValue(
            Messages.getString("OptimizationObjective_TimeSeries_SWE"));
      } else {
        timeSeriesCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
        timeSeriesCombo.setInitialValue(
            Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
      }
    } else {
      // The type is read now; the queued task applies the same mapping as the immediate branch.
      ObjectiveType rt = objective.getObjectiveType();
      SwingUtilities.invokeLater(() -> {
        if (!disposed) {
          if (rt == null || rt.equals(ObjectiveType.UNDEFINED)) {
            timeSeriesCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
            timeSeriesCombo.setInitialValue(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
          } else if (rt.equals(ObjectiveType.PEAK_STAGE)) {
            timeSeriesCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_TimeSeries_PoolElev"));
            timeSeriesCombo.setInitialValue(
                Messages.getString("OptimizationObjective_TimeSeries_PoolElev"));
          } else if (rt.equals(ObjectiveType.FLOW_VOLUME)) {
            timeSeriesCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
            timeSeriesCombo.setInitialValue(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
          } else if (rt.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
            timeSeriesCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_TimeSeries_Precipitation"));
            timeSeriesCombo.setInitialValue(
                Messages.getString("OptimizationObjective_TimeSeries_Precipitation"));
          } else if (rt.equals(ObjectiveType.PEAK_FLOW)) {
            timeSeriesCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
            timeSeriesCombo.setInitialValue(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
          } else if (rt.equals(ObjectiveType.FLOW_ERROR)) {
            timeSeriesCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
            timeSeriesCombo.setInitialValue(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
          } else if (rt.equals(ObjectiveType.SWE_ERROR)) {
            timeSeriesCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_TimeSeries_SWE"));
            timeSeriesCombo.setInitialValue(
                Messages.getString("OptimizationObjective_TimeSeries_SWE"));
          } else {
            timeSeriesCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
            timeSeriesCombo.setInitialValue(
                Messages.getString("OptimizationObjective_TimeSeries_Discharge"));
          }
        }
      });
    }
  }

  /**
   * Update the statistic choices based on other combo box settings.
   * When deferred, the previous statistic is kept if it is still allowed.
   *
   * @param immediate  update the combo box before returning
   */
  final void syncStatisticCombo(boolean immediate) {
    if (immediate) {
      // A rebuilt model selects its first sorted entry, so callers follow this with
      // syncStatisticSelection to restore the trial's statistic.
      List<String> options = buildStatisticList();
      options.sort(DataPaths.nameComparator());
      statisticCombo.setModel(new DefaultComboBoxModel<>(
          options.toArray(size -> new String[size])));
    } else {
      SwingUtilities.invokeLater(() -> {
        // The list is built when the task runs, so it reflects the goal and time series selections
        // at that moment, not at call time.
        List<String> options = buildStatisticList();
        options.sort(DataPaths.nameComparator());
        // The current text is captured before the model is replaced, because replacing it resets
        // the selection.
        String currentSelection = statisticCombo.getSelectedText();
        statisticCombo.setModel(new DefaultComboBoxModel<>(
            options.toArray(size -> new String[size])));
        // The earlier statistic survives if the new list still holds it; otherwise the first entry
        // is taken, and an empty list leaves no selection.
        if ((currentSelection != null) &&
            options.contains(currentSelection)) {
          statisticCombo.setSelectedItem(currentSelection);
        } else if (!options.isEmpty()) {
          statisticCombo.setSelectedIndex(0);
        }
      });
    }
  }

  /**
   * Create a list of statistic options appropriate to other combo box settings.
   *
   * @return list of options
   */
  private List<String> buildStatisticList() {
    List<String> options = new ArrayList<>();
    GoalType goalType = getGoalType();
    String tsType = String.valueOf(timeSeriesCombo.getSelectedItem());
    // The trial's search type limits which minimizing statistics are allowed, through
    // isObjectiveAllowed.
    SearchType searchType = objective.getSearchType();
    if (goalType.equals(GoalType.MAXIMIZE)) {
      // Maximizing pool elevation offers only peak pool, and maximizing precipitation offers only
      // the total.
      if (tsType.equals(
          Messages.getString("OptimizationObjective_TimeSeries_PoolElev"))) {
        options.add(
            Messages.getString("OptimizationObjective_Statistic_Max_PeakPool"));
      } else if (tsType.equals(Messages.getString(
          "OptimizationObjective_TimeSeries_Precipitation"))) {
        options.add(Messages.getString(
            "OptimizationObjective_Statistic_Max_PrecipitationTotal"));
      } else {
        // For discharge, peak and volume are always offered, and the four goodness-of-fit
        // statistics are added only when some basin element has observed flow.
        options.add(
            Messages.getString("OptimizationObjective_Statistic_Max_PeakDischarge"));
        options.add(
            Messages.getString("OptimizationObjective_Statistic_Max_Volume"));
        String basinModelName = objective.getBasinModelName();
        if ((basinModelName != null) && !basinModelName.isEmpty()) {
          BasinProxy basinProxy = project.getBasinProxy(basinModelName);
          BasinModel basinModel = basinProxy.acquire();
          try {
            if (basinModel.getElements(ElementType.UNSPECIFIED)
                          .stream()
                          .anyMatch(BasinElement::hasObservedFlow)) {
              options.add(Messages.getString("OptimizationObjective_Statistic_R2"));
              options.add(
                  Messages.getString("OptimizationObjective_Statistic_IndexAgree"));
              options.add(Messages.getString(
                  "OptimizationObjective_Statistic_NormalizedNashSutcliffe"));
              options.add(
                  Messages.getString("OptimizationObjective_Statistic_ModifiedKlingGupta"));
            }
          } finally {
            basinProxy.release();
          }
        }
      }
    } else {
      // Minimizing offers four residual statistics on any series, each subject to the search type.
      if (OptimizationAnalysis.isObjectiveAllowed(searchType,
          hms.model.objective.ObjectiveType.MEAN_ABSOLUTE_RESIDUAL)) {
        options.add(
            Messages.getString("OptimizationObjective_Statistic_MeanAbs"));
      }
      if (OptimizationAnalysis.isObjectiveAllowed(searchType,
          hms.model.objective.ObjectiveType.SUM_SQUARED_RESIDUALS)) {
        options.add(
            Messages.getString("OptimizationObjective_Statistic_SumSquare"));
      }
      if (OptimizationAnalysis.isObjectiveAllowed(searchType,
          hms.model.objective.ObjectiveType.PEAK_WEIGHTED_RMS_ERROR)) {
        options.add(Messages.getString(
            "OptimizationObjective_Statistic_PeakWeightedRMSE"));
      }
      if (OptimizationAnalysis.isObjectiveAllowed(searchType,
          hms.model.objective.ObjectiveType.PEAK_WEIGHTED_VARIABLE_POWER)) {
        options.add(Messages.getString(
            "OptimizationObjective_Statistic_PeakWeightedVariablePower"));
      }
      // Five more statistics are offered only for discharge. Example: minimizing on SWE can offer
      // at most mean absolute, sum of squares and the two peak-weighted measures.
      if (tsType.equals(
          Messages.getString("OptimizationObjective_TimeSeries_Discharge"))) {
        if (OptimizationAnalysis.isObjectiveAllowed(searchType,
            hms.model.objective.ObjectiveType.SUM_ABSOLUTE_RESIDUALS)) {
          options.add(
              Messages.getString("OptimizationObjective_Statistic_SumAbs"));
        }
        if (OptimizationAnalysis.isObjectiveAllowed(searchType,
            hms.model.objective.ObjectiveType.PERCENT_ERROR_PEAK_FLOW)) {
          options.add(Messages.getString(
              "OptimizationObjective_Statistic_PercentErrorPeak"));
        }
        if (OptimizationAnalysis.isObjectiveAllowed(searchType,
            hms.model.objective.ObjectiveType.MEAN_SQUARED_RESIDUAL)) {
          options.add(Messages.getString(
              "OptimizationObjective_Statistic_MeanSquare"));
        }
        if (OptimizationAnalysis.isObjectiveAllowed(searchType,
            hms.model.objective.ObjectiveType.RMS_ERROR)) {
          options.add(
              Messages.getString("OptimizationObjective_Statistic_RMSE"));
        }
        if (OptimizationAnalysis.isObjectiveAllowed(searchType,
            hms.model.objective.ObjectiveType.TIME_WEIGHTED_RMS_ERROR)) {
          options.add(Messages.getString(
              "OptimizationObjective_Statistic_TimeWeightedRMSE"));
        }
      }
    }
    return options;
  }

  /**
   * Update the combo box selection to match the optimization target.
   *
   * @param immediate  update the combo box before returning
   */
  final void syncStatisticSelection(boolean immediate) {
    // The same task serves both paths, so the disposed check also guards the immediate call.
    Runnable task = () -> {
      if (!disposed) {
        String selection = selectStatistic();
        statisticCombo.setSelectedItem(selection);
        statisticCombo.setInitialValue(selection);
        // A negative index means the combo box ended with no item selected, and then the fallback
        // statistic is applied and stored as the initial value.
        if (statisticCombo.getSelectedIndex() < 0) {
          selection = fallbackStatistic();
          statisticCombo.setSelectedItem(selection);
          statisticCombo.setInitialValue(selection);
        }
      }
    };
    if (immediate) {
      task.run();
    } else {
      SwingUtilities.invokeLater(task);
    }
  }

  /**
   * Statistic option matching the stored objective type.
   *
   * @return statistic option
   */
  private String selectStatistic() {
    ObjectiveType rt = objective.getObjectiveType();
    String selection;
    // A trial with no objective type yet keeps the current statistic if it is offered, else RMSE.
    if (rt == null || rt.equals(ObjectiveType.UNDEFINED)) {
      selection = fallbackStatistic();
    } else {
      switch (rt) {
        // Both error types take their label from the stored objective function, while the four
        // response types map straight to their maximize labels.
        case FLOW_ERROR:
        case SWE_ERROR:
          selection = statisticForResidual();
          break;
        case PEAK_FLOW:
          selection = Messages.getString(
              "OptimizationObjective_Statistic_Max_PeakDischarge");
          break;
        case FLOW_VOLUME:
          selection = Messages.getString(
              "OptimizationObjective_Statistic_Max_Volume");
          break;
        case PRECIPITATION_TOTAL:
          selection = Messages.getString(
              "OptimizationObjective_Statistic_Max_PrecipitationTotal");
          break;
        case PEAK_STAGE:
          selection = Messages.getString(
              "OptimizationObjective_Statistic_Max_PeakPool");
          break;
        default:
          selection = fallbackStatistic();
          break;
      }
    }
    return selection;
  }

  /**
   * Statistic option matching the stored objective function type.
   *
   * @return statistic option
   */
  private String statisticForResidual() {
    ObjectiveFunction of = objective.getObjectiveFunction();
    // A missing objective function is treated as UNSPECIFIED_OBJECTIVE_FUNCTION, which reaches the
    // default branch and the fallback.
    hms.model.objective.ObjectiveType q = of == null ?
        hms.model.objective.ObjectiveType.UNSPECIFIED_OBJECTIVE_FUNCTION :
        of.getType();
    // The time series is needed because percent error in peak is only valid for discharge.
    String tsType = String.valueOf(timeSeriesCombo.getSelectedItem());
    String selection;
    switch (q) {
      case MAX_ABSOLUTE_RESIDUAL:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_MaxAbs");
        break;
      case SUM_ABSOLUTE_RESIDUALS:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_SumAbs");
        break;
      case MEAN_ABSOLUTE_RESIDUAL:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_MeanAbs");
        break;
      case VARIANCE_ABSOLUTE_RESIDUAL:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_VarianceAbs");
        break;
      case MAX_SQUARED_RESIDUAL:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_MaxSquare");
        break;
      case SUM_SQUARED_RESIDUALS:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_SumSquare");
        break;
      case MEAN_SQUARED_RESIDUAL:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_MeanSquare");
        break;
      case VARIANCE_SQUARED_RESIDUAL:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_VarianceSquare");
        break;
      case FIRST_LAG_AUTOCORRELATION:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_LagAuto");
        break;
      case PERCENT_ERROR_PEAK_FLOW:
        // On any series other than discharge this stored type falls back instead.
        if (tsType.equals(Messages.getString(
            "OptimizationObjective_TimeSeries_Discharge"))) {
          selection = Messages.getString(
              "OptimizationObjective_Statistic_PercentErrorPeak");
        } else {
          selection = fallbackStatistic();
        }
        break;
      case RMS_ERROR:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_RMSE");
        break;
      case PEAK_WEIGHTED_RMS_ERROR:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_PeakWeightedRMSE");
        break;
      case PEAK_WEIGHTED_VARIABLE_POWER:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_PeakWeightedVariablePower");
        break;
      case TIME_WEIGHTED_RMS_ERROR:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_TimeWeightedRMSE");
        break;
      case COEFFICIENT_OF_DETERMINATION:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_R2");
        break;
      case INDEX_AGREEMENT:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_IndexAgree");
        break;
      case NORMALIZED_NASH_SUTCLIFFE:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_NormalizedNashSutcliffe");
        break;
      case RELATIVE_INDEX_AGREEMENT:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_RelIndexAgree");
        break;
      case RELATIVE_NASH_SUTCLIFFE:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_RelNashSutcliffe");
        break;
      case PERCENT_BIAS:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_PercentBias");
        break;
      case MODIFIED_KLING_GUPTA:
        selection = Messages.getString(
            "OptimizationObjective_Statistic_ModifiedKlingGupta");
        break;
      default:
        selection = fallbackStatistic();
        break;
    }
    return selection;
  }

  /**
   * Current statistic if it is still an option, otherwise RMSE.
   *
   * @return statistic option
   */
  private String fallbackStatistic() {
    // getItems and getSelectedText give the options and the current text. Example: items MeanAbs
    // and SumSquare with SumSquare selected return SumSquare; with no selection, contains fails
    // and RMSE is returned.
    List<String> options = statisticCombo.getItems();
    String currentSelection = statisticCombo.getSelectedText();
    if (options.contains(currentSelection)) {
      return currentSelection;
    }
    return Messages.getString("OptimizationObjective_Statistic_RMSE");
  }

  /**
   * Fill in the transformation options appropriate to other combo box settings.
   */
  private void populateTransformCombo() {
    List<String> options = new ArrayList<>();
    options.add(Messages.getString("OptimizationObjective_Transform_None"));
    // Box-Cox and log10 are only offered for statistic objectives; response objectives get None
    // alone.
    if (getStatisticType().isStatistic()) {
      options.add(Messages.getString("OptimizationObjective_Transform_BoxCox"));
      options.add(Messages.getString("OptimizationObjective_Transform_Log10"));
    }
    transformCombo.setModel(new DefaultComboBoxModel<>(
        options.toArray(size -> new String[size])));
  }

  /**
   * Update the transformation combo box to indicate the optimization settings.
   *
   * @param immediate  update the combo box before returning
   */
  final void syncTransformSelection(boolean immediate) {
    if (immediate) {
      // The immediate path applies the stored transform right away.
      applyTransform(getTransformType());
    } else {
      // The transform is resolved now from the trial and current statistic, and only applied
      // later.
      TransformType transformation = getTransformType();
      SwingUtilities.invokeLater(() -> {
        if (!disposed) {
          applyTransform(transformation);
        }
      });
    }
  }

  /**
   * Returns the function's own transform only when a function exists and the selected statistic is
   * a statistic type, otherwise NONE, which is the only choice populateTransformCombo leaves for
   * response objectives.
   */
  private TransformType getTransformType() {
    ObjectiveFunction objective2 = objective.getObjectiveFunction();
    if (objective2 != null && getStatisticType().isStatistic()) {
      return objective2.getTransformation();
    } else {
      return TransformType.NONE;
    }
  }

  /**
   * Selects the transform's label and stores it as the initial value; the default branch covers
   * NONE and every other transform type.
   */
  private void applyTransform(TransformType transformation) {
    switch (transformation) {
      case BOX_COX -> {
        transformCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_Transform_BoxCox"));
        transformCombo.setInitialValue(
            Messages.getString("OptimizationObjective_Transform_BoxCox"));
      }
      case LOG_10 -> {
        transformCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_Transform_Log10"));
        transformCombo.setInitialValue(
            Messages.getString("OptimizationObjective_Transform_Log10"));
      }
      default -> {
        transformCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_Transform_None"));
        transformCombo.setInitialValue(
            Messages.getString("OptimizationObjective_Transform_None"));
      }
    }
  }

  /**
   * Populate the search combo box with choices for searching for
   * multiple objectives.
   */
  private void populateSearchCombo() {
    List<String> options = new ArrayList<>();
    // Single search is listed first, so a fresh model selects it by default.
    options.add(Messages.getString("OptimizationObjective_SingleSearch"));
    options.add(Messages.getString("OptimizationObjective_SequentialSearches"));
    searchCombo.setModel(new DefaultComboBoxModel<>(
        options.toArray(size -> new String[size])));
  }

  /**
   * Adjust the value in the search combo box to reflect the
   * current optimization settings.
   *
   * @param immediate  update the combo box before returning
   */
  private void syncSearchSelection(boolean immediate) {
    if (immediate) {
      // Any mode other than SEQUENTIAL_SEARCHES, including null, shows single search.
      if (objective.getSearchMode() ==
          SearchMode.SEQUENTIAL_SEARCHES) {
        searchCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_SequentialSearches"));
        searchCombo.setInitialValue(
            Messages.getString("OptimizationObjective_SequentialSearches"));
      } else {
        searchCombo.setSelectedItem(
            Messages.getString("OptimizationObjective_SingleSearch"));
        searchCombo.setInitialValue(Messages.getString("OptimizationObjective_SingleSearch"));
      }
    } else {
      // The mode is read now so the queued task applies the value at call time.
      SearchMode sm = objective.getSearchMode();
      SwingUtilities.invokeLater(() -> {
        if (!disposed) {
          if (sm == SearchMode.SEQUENTIAL_SEARCHES) {
            searchCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_SequentialSearches"));
            searchCombo.setInitialValue(
                Messages.getString("OptimizationObjective_SequentialSearches"));
          } else {
            searchCombo.setSelectedItem(
                Messages.getString("OptimizationObjective_SingleSearch"));
            searchCombo.setInitialValue(
                Messages.getString("OptimizationObjective_SingleSearch"));
          }
        }
      });
    }
  }

  /**
   * Update the name label on the panel if the trial having this
   * objective is changed.
   *
   * @param oldName  old name of the trial
   * @param newName  new name of the trial
   */
  public void updateNameLabel(String oldName, String newName) {
    SwingUtilities.invokeLater(() -> {
      if (!disposed) {
        // The label only changes when it still shows the old name under the name comparator, so a
        // rename of some other trial leaves it alone.
        if (DataPaths.nameComparator()
                          .compare(nameLabel.getText(), oldName) == 0) {
          nameLabel.setText(newName);
        }
      }
    });
  }

  /** {@inheritDoc} */
  @Override
  public boolean apply() {
    // The handle is detached before any value is written into the trial and is not recreated in
    // this method; the field is cleared so dispose skips it.
    if (modelHandle != null) {
      modelHandle.detach();
      modelHandle = null;
    }

    // Goal and objective type are written first, taken from the goal, statistic and time series
    // combo boxes.
    objective.setGoalType(getGoalType());
    objective.setObjectiveType(getStatisticType());

    hms.model.objective.ObjectiveType statType = null;
    // The statistic's display text is mapped back to a function type; the four response statistics
    // all map to RESPONSE_OBJECTIVE_FUNCTION.
    String text = String.valueOf(statisticCombo.getSelectedItem());
    if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_Max_PeakPool")) ==
        0) {
      statType = hms.model.objective.ObjectiveType.RESPONSE_OBJECTIVE_FUNCTION;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_Max_Volume")) ==
        0) {
      statType = hms.model.objective.ObjectiveType.RESPONSE_OBJECTIVE_FUNCTION;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_Max_PeakDischarge")) ==
        0) {
      statType = hms.model.objective.ObjectiveType.RESPONSE_OBJECTIVE_FUNCTION;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_Max_PrecipitationTotal")) ==
        0) {
      statType = hms.model.objective.ObjectiveType.RESPONSE_OBJECTIVE_FUNCTION;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_R2")) == 0) {
      statType = hms.model.objective.ObjectiveType.COEFFICIENT_OF_DETERMINATION;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_IndexAgree")) == 0) {
      statType = hms.model.objective.ObjectiveType.INDEX_AGREEMENT;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_NormalizedNashSutcliffe")) ==
        0) {
      statType = hms.model.objective.ObjectiveType.NORMALIZED_NASH_SUTCLIFFE;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_RelIndexAgree")) == 0) {
      statType = hms.model.objective.ObjectiveType.RELATIVE_INDEX_AGREEMENT;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_RelNashSutcliffe")) == 0) {
      statType = hms.model.objective.ObjectiveType.RELATIVE_NASH_SUTCLIFFE;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_MaxAbs")) == 0) {
      statType = hms.model.objective.ObjectiveType.MAX_ABSOLUTE_RESIDUAL;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_SumAbs")) == 0) {
      statType = hms.model.objective.ObjectiveType.SUM_ABSOLUTE_RESIDUALS;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_MeanAbs")) == 0) {
      statType = hms.model.objective.ObjectiveType.MEAN_ABSOLUTE_RESIDUAL;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_VarianceAbs")) == 0) {
      statType = hms.model.objective.ObjectiveType.VARIANCE_ABSOLUTE_RESIDUAL;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_MaxSquare")) == 0) {
      statType = hms.model.objective.ObjectiveType.MAX_SQUARED_RESIDUAL;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_SumSquare")) == 0) {
      statType = hms.model.objective.ObjectiveType.SUM_SQUARED_RESIDUALS;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_MeanSquare")) == 0) {
      statType = hms.model.objective.ObjectiveType.MEAN_SQUARED_RESIDUAL;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_VarianceSquare")) == 0) {
      statType = hms.model.objective.ObjectiveType.VARIANCE_SQUARED_RESIDUAL;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_LagAuto")) == 0) {
      statType = hms.model.objective.ObjectiveType.FIRST_LAG_AUTOCORRELATION;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_PercentErrorPeak")) == 0) {
      statType = hms.model.objective.ObjectiveType.PERCENT_ERROR_PEAK_FLOW;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_RMSE")) == 0) {
      statType = hms.model.objective.ObjectiveType.RMS_ERROR;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_PeakWeightedRMSE")) == 0) {
      statType = hms.model.objective.ObjectiveType.PEAK_WEIGHTED_RMS_ERROR;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_PeakWeightedVariablePower")) ==
        0) {
      statType = hms.model.objective.ObjectiveType.PEAK_WEIGHTED_VARIABLE_POWER;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_TimeWeightedRMSE")) == 0) {
      statType = hms.model.objective.ObjectiveType.TIME_WEIGHTED_RMS_ERROR;
    } else if (text.compareTo(
        Messages.getString("OptimizationObjective_Statistic_PercentBias")) == 0) {
      statType = hms.model.objective.ObjectiveType.PERCENT_BIAS;
    } else if (text.compareTo(Messages.getString(
        "OptimizationObjective_Statistic_ModifiedKlingGupta")) == 0) {
      statType = hms.model.objective.ObjectiveType.MODIFIED_KLING_GUPTA;
    }
    // Text that matches none of the labels leaves statType null, and null is what is passed on.
    objective.setObjectiveFunctionType(statType);

    objective.setSearchMode(getSearchMode());

    // The transform is handed over as its display text.
    String transform = String.valueOf(transformCombo.getSelectedItem());
    ObjectiveFunction of2 = objective.getObjectiveFunction();
    // The transform is only stored when the trial has an objective function after its type was set
    // above.
    if (of2 != null) {
      of2.setTransformation(transform);
    }

    // targets and rows run in parallel: rows holds the table index of each target, so an offending
    // target's row can be removed later.
    List<ObjectiveTarget> targets = new ArrayList<>();
    List<Integer> rows = new ArrayList<>();
    ObjectiveTableModel model = table.getObjectiveModel();
    int nRows = model.getRowCount();
    for (int i = 0; i < nRows; i++) {
      // Blank rows are skipped and never become targets.
      if (!model.getRows()
                .get(i)
                .isBlank()) {
        DateTimeRange dateTimes = validateRow(model, i,
            objective.getStartDateTime(), objective.getEndDateTime());
        // The row is already removed; the method returns without touching the terms, while goal,
        // types, search mode and transform written above stay set.
        if (dateTimes == null) {
          // validateRow will display an error message
          return true;
        }
        // The location is read after validateRow, which may have rewritten the date cells of this
        // row.
        String location = String.valueOf(model.getValueAt(i, 0));
        // A row with dates but no location is dropped, and apply returns without changing the
        // terms.
        if (location.isEmpty()) {
          model.removeRow(i);
          return true;
        }
        int sequence;
        // In sequential mode every target is numbered 1; otherwise a target's number is one more
        // than the number of earlier targets at the same location, ignoring case. Example: rows A,
        // B, a give 1, 1, 2.
        if (getSearchMode().equals(SearchMode.SEQUENTIAL_SEARCHES)) {
          sequence = 1;
        } else {
          sequence = (int) targets.stream()
                                  .filter(t -> t.getElementName()
                                                .equalsIgnoreCase(
                                                    location))
                                  .count() + 1;
        }
        ObjectiveTarget term =
            DataSeries.builder()
                              .setElementName(location)
                              .setStartTime(dateTimes.getStart())
                              .setEndTime(dateTimes.getEnd())
                              .setTargetNumber(sequence);
        targets.add(term);
        rows.add(i);
      }
    }
    // Overlaps are only checked for statistic objectives; response objectives all use the trial's
    // full window.
    if (getStatisticType().isStatistic()) {
      // Target indices are grouped by lower-cased location, and LinkedHashMap keeps the groups in
      // first-seen order.
      Map<String, List<Integer>> byLocation = new LinkedHashMap<>();
      for (int j = 0; j < targets.size(); j++) {
        ObjectiveTarget term = targets.get(j);
        byLocation.computeIfAbsent(
                      term.getElementName()
                          .toLowerCase(),
                      k -> new ArrayList<>())
                  .add(j);
      }
      for (List<Integer> subgroup : byLocation.values()) {
        if (subgroup.size() > 1) {
          List<ObjectiveTarget> terms =
              subgroup.stream()
                            .map(targets::get)
                            .toList();
          // On overlap, the table row of the group's last target is removed, an error is shown and
          // apply stops before the terms are replaced.
          if (hasOverlap(terms)) {
            model.removeRow(rows.get(subgroup.getLast()));
            showTimeOverlapError();
            return true;
          }
        }
      }
    }
    // A copy of the previous terms is sorted with the same comparator as the new ones, so a
    // different row order alone does not count as a change.
    List<ObjectiveTarget> prevValues = new ArrayList<>(
        objective.getObjectiveTerms());
    BasinModel basinModel = objective.getBasin();
    targets.sort(new ObjectiveTargetComparator(basinModel));
    prevValues.sort(
        new ObjectiveTargetComparator(basinModel));
    // The trial's terms are only replaced when their contents differ.
    if (!targets.equals(prevValues)) {
      objective.setObjectiveTerms(targets);
    }

    return true;
  }

  /**
   * Check whether any two targets have overlapping time windows.
   *
   * @param terms  targets at one location
   * @return true if an overlap exists
   */
  private static boolean hasOverlap(List<ObjectiveTarget> terms) {
    // Every pair of targets is compared once. Windows are half-open, so two that only touch do not
    // overlap. Example: 01:00 to 03:00 against 03:00 to 05:00 gives 01:00 before 05:00, true, but
    // 03:00 before 03:00, false.
    int n = terms.size();
    for (int i = 0; i < n; i++) {
      ObjectiveTarget term1 = terms.get(i);
      LocalDateTime term1Start = term1.getStartTime();
      LocalDateTime term1End = term1.getEndTime();
      for (int j = i + 1; j < n; j++) {
        ObjectiveTarget term2 = terms.get(j);
        LocalDateTime term2Start = term2.getStartTime();
        if (term1Start.isBefore(term2.getEndTime()) &&
            term2Start.isBefore(term1End)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Shown when a row's start or end date and time cannot be parsed; the dialog is centered on the
   * table.
   */
  private void showParseError() {
    JOptionPane.showMessageDialog(table,
        Messages.getString("OptimizationObjective_ParseError_Message"),
        Messages.getString("OptimizationObjective_ParseError_Title"),
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shown when two windows at one location overlap.
   */
  private void showTimeOverlapError() {
    JOptionPane.showMessageDialog(table,
        Messages.getString("OptimizationObjective_TimeOverlapError_Message"),
        Messages.getString("OptimizationObjective_TimeOverlapError_Title"),
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shown when a row's start is not before its end.
   */
  private void showDateOrderError() {
    JOptionPane.showMessageDialog(table,
        Messages.getString("OptimizationObjective_DateOrderError_Message"),
        Messages.getString("OptimizationObjective_DateOrderError_Title"),
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Validate and normalize the date and time cells of a table row.  The
   * row is removed and null returned when the dates cannot be used.
   */
  private DateTimeRange validateRow(ObjectiveTableModel model,
                                         int i,
                                         LocalDateTime projectStartTime,
                                         LocalDateTime projectEndTime) {
    // Date cells go through StringUtil.normalize before parsing, but the time cells are used as
    // read.
    String startDateText =
        StringUtil.normalize(String.valueOf(model.getValueAt(i, 1)));
    String startTimeText = String.valueOf(model.getValueAt(i, 2));
    String endDateText =
        StringUtil.normalize(String.valueOf(model.getValueAt(i, 3)));
    String endTimeText = String.valueOf(model.getValueAt(i, 4));
    boolean hasStatistic = getStatisticType().isStatistic();
    // A missing part means any one of the four cells is empty.
    boolean missingParts = startDateText.isEmpty() || startTimeText.isEmpty() ||
        endDateText.isEmpty() || endTimeText.isEmpty();
    // Response objectives, or rows with any missing part, get the trial's full start and end
    // written into all four cells.
    if (!hasStatistic || missingParts) {
      model.setValueAt(DateTimes.formatDatePart(
          projectStartTime), i, 1);
      model.setValueAt(DateTimes.formatLocalHourMinute(
          projectStartTime), i, 2);
      model.setValueAt(DateTimes.formatDatePart(
          projectEndTime), i, 3);
      model.setValueAt(DateTimes.formatLocalHourMinute(
          projectEndTime), i, 4);
      return new DateTimeRange(projectStartTime, projectEndTime);
    } else {
      LocalDateTime startDateTime =
          DateTimes.parseDateAndTime(startDateText,
              startTimeText);
      LocalDateTime endDateTime =
          DateTimes.parseDateAndTime(endDateText, endTimeText);
      // If parsing gives null for either end, the row is removed and null tells apply to stop.
      if (startDateTime == null || endDateTime == null) {
        showParseError();
        model.removeRow(i);
        return null;
      } else if (!startDateTime.isBefore(endDateTime)) {
        showDateOrderError();
        model.removeRow(i);
        return null;
      } else {
        // A valid row is rewritten in the canonical date and hour-minute formats before its range
        // is returned.
        model.setValueAt(DateTimes.formatDatePart(
            startDateTime), i, 1);
        model.setValueAt(DateTimes.formatLocalHourMinute(
            startDateTime), i, 2);
        model.setValueAt(DateTimes.formatDatePart(
            endDateTime), i, 3);
        model.setValueAt(DateTimes.formatLocalHourMinute(
            endDateTime), i, 4);
        return new DateTimeRange(startDateTime, endDateTime);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void refresh() {
    // Synchronize the combo boxes with the model asynchronously.
    syncGoalSelection(false);  // side effect: synchronizes time series list
    // Each sync reads the trial now and applies its value later on the event thread, in the same
    // order as they are queued.
    syncTimeSeriesSelection(false);
    syncStatisticSelection(false);
    syncTransformSelection(false);
    syncSearchSelection(false);
  }

  private void updateAvailableBasins() {
    List<String> candidates = getCandidateNames();
    // For response objectives or sequential search, a location already used by a row is taken out
    // of the choices; statistic objectives with single search may repeat a location with different
    // windows.
    if (!getStatisticType().isStatistic() ||
        getSearchMode() == SearchMode.SEQUENTIAL_SEARCHES) {
      for (ObjectiveRow row : table.getObjectiveModel()
                                      .getRows()) {
        // List.remove(Object) drops only the first matching name.
        candidates.remove(row.getName());
      }
    }
    table.setLocations(candidates);
  }

  private void reconcileRows() {
    // Candidates are recomputed for the current statistic type.
    List<String> candidates = getCandidateNames();

    List<ObjectiveRow> inUse = new ArrayList<>();
    List<ObjectiveRow> rows = table.getObjectiveModel()
                                        .getRows();
    for (ObjectiveRow row : rows) {
      String name = row.getName();
      // Rows naming a candidate are kept, and that name is removed from the choices under the same
      // rule as updateAvailableBasins.
      if (candidates.contains(name)) {
        if (!getStatisticType().isStatistic() ||
            getSearchMode() == SearchMode.SEQUENTIAL_SEARCHES) {
          candidates.remove(name);
        }
      } else if (!name.isEmpty()) {
        // Non-empty rows whose location is no longer a candidate are collected for removal.
        inUse.add(row);
      }
    }
    // Removal acts on the list getRows returned, and fireTableDataChanged below then notifies the
    // table's listeners.
    rows.removeAll(inUse);

    table.setLocationChoices(candidates);
    table.getObjectiveModel()
         .fireTableDataChanged();
  }

  private void fillDefaultTimes() {
    LocalDateTime projectStart = objective.getStartDateTime();
    LocalDateTime projectEnd = objective.getEndDateTime();
    List<ObjectiveRow> rows = table.getObjectiveModel()
                                        .getRows();
    ObjectiveType statisticType = getStatisticType();
    // For response objectives every non-blank row gets the trial's full window, overwriting any
    // times it had.
    if (!statisticType.isStatistic()) {
      for (ObjectiveRow row : rows) {
        if (row.isBlank()) {
          continue;
        }
        row.setStartDate(DateTimes.formatDatePart(projectStart));
        row.setStartTime(DateTimes.formatLocalHourMinute(
            projectStart));
        row.setEndDate(DateTimes.formatDatePart(projectEnd));
        row.setEndTime(DateTimes.formatLocalHourMinute(projectEnd));
      }
    } else {
      for (ObjectiveRow row : rows) {
        if (row.isBlank()) {
          continue;
        }
        // For statistics, a start is only filled when both its date and time are blank, and the
        // same holds for the end. Example: a row with a start date but no start time is left as it
        // is, and validateRow later gives it the full window.
        if (row.getStartDate()
               .isBlank() &&
            row.getStartTime()
               .isBlank()) {
          row.setStartDate(DateTimes.formatDatePart(projectStart));
          row.setStartTime(DateTimes.formatLocalHourMinute(
              projectStart));
        }
        if (row.getEndDate()
               .isBlank() &&
            row.getEndTime()
               .isBlank()) {
          row.setEndDate(DateTimes.formatDatePart(projectEnd));
          row.setEndTime(DateTimes.formatLocalHourMinute(
              projectEnd));
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void actionPerformed(ActionEvent event) {
    switch (event.getActionCommand()) {
      case "goal":
        // A goal change re-runs the whole chain, since the goal decides the time series and thus
        // every later choice.
        populateTimeSeriesCombo();
        syncTimeSeriesSelection(true);
        // The statistic list is rebuilt at once, and the selection on the next line is then made
        // against the rebuilt list.
        syncStatisticCombo(true);
        syncStatisticSelection(true);
        populateTransformCombo();
        syncTransformSelection(true);
        // Rows are reconciled and default times filled before configureColumns, which reads the
        // rows when updating the search options.
        reconcileRows();
        fillDefaultTimes();
        configureColumns();
        break;

      case "timeseries":
        // The selection below is made against the current list now; the queued rebuild later keeps
        // it if the new list still holds it, otherwise it takes the first entry.
        syncStatisticCombo(false);
        syncStatisticSelection(true);
        reconcileRows();
        configureColumns();
        break;

      // A new statistic can change the candidate locations, the transform choices and whether the
      // date columns are editable; the time series list stays as it is.
      case "statistic":
        populateTransformCombo();
        syncTransformSelection(true);
        reconcileRows();
        configureColumns();
        break;

      default:
        // ignore
    }
  }

  /** {@inheritDoc} */
  @Override
  public void tableChanged(TableModelEvent event) {
    // Rebuild the location choices when the search mode changes.
    SearchMode originalMode = getSearchMode();
    // An edit can leave fewer than two distinct locations, in which case updateSearchOptions
    // forces single search.
    updateSearchOptions();
    SearchMode newMode = getSearchMode();
    if (originalMode != newMode) {
      ObjectiveTableModel model = table.getObjectiveModel();
      // The listener is removed around reconcileRows because its fireTableDataChanged would
      // otherwise call this method again.
      model.removeTableModelListener(this);
      reconcileRows();
      model.addTableModelListener(this);
    }
  }
}
