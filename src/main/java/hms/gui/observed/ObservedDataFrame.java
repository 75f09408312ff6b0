package hms.gui.observed;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.WindowBoundsStore;
import hms.gui.combo.SortMethodComboBox;
import hms.gui.widgets.SelectableComboBox;
import hms.model.ProjectObserver;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinEventListener;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.data.DataPaths;
import hms.model.project.ElementType;
import hms.util.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Non-modal window for viewing and editing the observed-data assignments
 * for every element in the current basin model.
 */
public class ObservedDataFrame extends JFrame implements WindowBoundsStore {

  /**
   * Element types that should be visible in the list.
   */
  private static final Set<ElementType> allowedTypes = EnumSet.of(
      ElementType.SUBBASIN,
      ElementType.REACH,
      ElementType.RESERVOIR,
      ElementType.JUNCTION,
      ElementType.DIVERSION,
      ElementType.SOURCE,
      ElementType.SINK
  );

  /**
   * Filter combo label for showing all elements.
   */
  private static final String allLabel = SelectableComboBox.DEFAULT_ITEM;

  /**
   * Filter combo label for showing only the basin-map selection.
   */
  private static final String selectionLabel = Messages.get("Global_Selection_Show_Initial");
  /**
   * Created in buildFilterPanel. applyFilter reads it, so the panel has to be built before the
   * first refresh.
   */
  private JComboBox<String> filterBox;

  private final ObservedDataTable tablePanel;
  private final BasinProxy basin;
  /**
   * The basin model acquired from {@link #basin} at construction.
   */
  private final BasinModel project;
  /**
   * May be null or empty. In that case no selection option is offered.
   */
  private final Set<String> selectedNames;
  /**
   * Set once by onClosed so later close signals release nothing twice.
   */
  private boolean closed;
  private List<BasinElement> items = new ArrayList<>();

  /**
   * BasinElementListener views keyed by model element; see {@link #createView}.
   */
  private final Map<BasinElement, BasinElementListener> views = new IdentityHashMap<>();
  private ProjectObserver projectListener;
  private BasinEventListener basinListener;
  private BasinModelAdapter watcher;

  /**
   * Creates the frame for the supplied basin proxy and starts observing it.
   *
   * @param basin    basin proxy whose elements should be edited
   * @param selected optional set of selected map elements used by the filter
   */
  public ObservedDataFrame(BasinProxy basin, Set<String> selected) {
    this.basin = basin;
    // Paired with basin.release() in onClosed.
    this.project = basin.acquire();
    this.selectedNames = selected;
    // The project and basin close listeners exist before the UI does. Their closeWindow calls are
    // posted to the event thread, so they never run inside this constructor.
    initProjectListener();
    initBasinListener();
    ThemeManager.initialize();
    setTitle(defaultTitle());
    setIconImage(Icons.get("EX_Gage").getImage());

    initSize();
    initLocation();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    addResizeListener();
    // Must exist before buildContent, which wraps it in a scroll pane.
    tablePanel = new ObservedDataTable(project);
    Container cc = getContentPane();
    cc.add(buildFilterPanel(), BorderLayout.PAGE_START);
    cc.add(buildContent(), BorderLayout.CENTER);
    // Registered only after the table and filter box exist, because its events lead to applyFilter
    // and refreshRows.
    initWatcher();

    // Called off the event thread, this only posts the reload for later.
    refresh();

    // No component receives the initial focus.
    setFocusTraversalPolicy(new InitialFocusPolicy(this));

    setVisible(true);

    // Records the geometry the window actually opened with.
    saveBounds();
    addCloseListener();
  }

  /**
   * Restores the saved frame size or applies the 600×500 default on fresh systems.
   */
  private void initSize() {
    Dimension saved = loadSize();
    // The 600×500 default applies only when no size has been saved.
    setSize(saved != null ? saved : new Dimension(600, 500));
  }

  /**
   * Restores the saved frame location when one exists; otherwise leaves the desktop's default
   * placement in effect.
   * <p>
   * The frame persists location changes through {@link #saveBounds()}, so reopening uses the last
   * user-visible position.
   */
  private void initLocation() {
    Point saved = loadLocation();
    if (saved != null) {
      setLocation(saved);
    }
  }

  /**
   * Installs a component listener so restored or user-adjusted geometry is written back without
   * requiring a clean close of the window.
   */
  private void addResizeListener() {
    addComponentListener(new ResizeMoveAdapter(this));
  }

  /**
   * Installs a window listener so any close path runs the frame's cleanup routine exactly once.
   */
  private void addCloseListener() {
    addWindowListener(new WindowCloseAdapter(this));
  }

  /**
   * Registers a project observer that disposes the frame when the project changes.
   */
  private void initProjectListener() {
    projectListener = new ProjectCloseListener(this, Hms.hmsEngine());
  }

  /**
   * Registers a basin listener that disposes the frame when the specific basin proxy closes.
   */
  private void initBasinListener() {
    basinListener = new ModelCloseListener(this, basin);
  }

  /**
   * Watches basin model events so renames and element changes show while the frame is open.
   */
  private void initWatcher() {
    watcher = new ObservedDataListener(this, project);
  }

  // -----------------------------------------------------------------------
  // Title
  // -----------------------------------------------------------------------

  /**
   * Builds the localized title for the observed-data frame.
   *
   * @param basinName basin name to append
   * @return localized frame title
   */
  public static String titleFor(String basinName) {
    // For a basin named "B1" this yields the localized title followed by " [B1]".
    return Messages.get("PM_ObservedData_Title") + " [" + basinName + "]";
  }

  /**
   * Builds the current window title for this basin.
   *
   * @return default frame title
   */
  private String defaultTitle() {
    return titleFor(project.name());
  }

  /**
   * Re-applies the title after a basin name change on the EDT.
   */
  final void updateTitle() {
    String title = defaultTitle();
    // The title is computed on the calling thread and applied on the event thread.
    SwingUtilities.invokeLater(() -> setTitle(title));
  }

  // -----------------------------------------------------------------------
  // Lifecycle
  // -----------------------------------------------------------------------

  /**
   * Disposes the window later on the EDT. The resource cleanup flows through
   * {@link #onClosed()} via the window-closed event.
   */
  final void closeWindow() {
    SwingUtilities.invokeLater(() -> {
      // A second close signal finds the frame no longer displayable and does nothing.
      if (isDisplayable()) {
        dispose();
      }
    });
  }

  /**
   * Releases every observed-data resource bound to this frame. Idempotent so overlapping close
   * signals cannot double-release.
   *
   * <p>
   * Also releases this frame's {@link #basin} reference.
   */
  final void onClosed() {
    // A normal close calls this from both windowClosing and windowClosed, and the flag makes the
    // second call a no-op.
    if (closed) {
      return;
    }
    closed = true;
    disposeViews();
    tablePanel.detachListeners();
    projectListener.detach();
    basinListener.detach();
    watcher.detach();
    // Released last, matching the acquire in the constructor.
    basin.release();
  }

  // -----------------------------------------------------------------------
  // Basin loading
  // -----------------------------------------------------------------------

  /**
   * Reloads the elements of the allowed types from the basin model, then updates the views
   * and the active filter.
   */
  private void reloadBasins() {
    // Replaced with a new list on each reload, holding only elements of the allowed types.
    items = project.getNetwork().getElements().stream()
        .filter(e -> allowedTypes.contains(e.getType()))
        .collect(Collectors.toList());
    // Views are synced before filtering, so every element the table can show already has a view.
    syncViews();
    applyFilter();
  }

  /**
   * Removes views for deleted elements and creates views for new elements.
   */
  private void syncViews() {
    // Identity-based, as is the views map, so an element counts as live only if it is the very
    // same object.
    Set<BasinElement> live = Collections.newSetFromMap(new IdentityHashMap<>());
    live.addAll(items);

    // A view is disposed inside the predicate, just before its entry is removed. views.get still
    // finds it because removal happens after the predicate returns.
    views.keySet().removeIf(element -> {
      boolean remove = !live.contains(element);
      if (remove) {
        views.get(element).dispose();
      }
      return remove;
    });

    // Existing views are kept, so an element keeps the same view across reloads.
    items.forEach(element -> views.computeIfAbsent(element, this::createView));
  }

  /**
   * Creates the view for an element; subbasins get their own view.
   */
  private BasinElementListener createView(BasinElement element) {
    if (element instanceof Subbasin subbasin) {
      return new SubbasinListener(this, subbasin);
    }
    return new BasinComponentListener(this, element);
  }

  /**
   * Reloads the element list and rebuilds the table rows.
   */
  final void refresh() {
    // Safe to call from any thread. Off the event thread it reposts itself and returns.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(this::refresh);
      return;
    }
    reloadBasins();
    tablePanel.refreshOutlets();
  }

  /**
   * Reloads the element list without rebuilding the table rows.
   */
  final void reload() {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(this::reload);
      return;
    }
    reloadBasins();
  }

  /**
   * Releases the element views owned by the frame without changing the model elements.
   */
  private void disposeViews() {
    views.values().forEach(BasinElementListener::dispose);
    views.clear();
  }

  // -----------------------------------------------------------------------
  // UI construction
  // -----------------------------------------------------------------------

  /**
   * Builds the filter and sort controls above the observed-data table.
   *
   * @return panel containing the filter combo box and sort method combo box
   */
  private JPanel buildFilterPanel() {
    JLabel filterLabel = new JLabel(Messages.get("FilterBy_L"));
    filterBox = new JComboBox<>();

    List<String> options = new ArrayList<>();
    // Order: the all option, then the allowed types sorted by name, then the selection option only
    // when there is a selection.
    options.add(allLabel);
    allowedTypes.stream()
        .map(ElementType::toString)
        .sorted(DataPaths.nameComparator())
        .forEach(options::add);
    if (selectedNames != null && !selectedNames.isEmpty()) {
      options.add(selectionLabel);
    }
    filterBox.setModel(new DefaultComboBoxModel<>(options.toArray(new String[0])));

    // The listener is added only after this, so choosing the initial option does not trigger
    // applyFilter.
    if (selectedNames != null && !selectedNames.isEmpty()) {
      filterBox.setSelectedItem(selectionLabel);
    } else {
      filterBox.setSelectedIndex(0);
    }

    filterBox.addActionListener(e -> onFilterChanged());

    JPanel filterRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
    filterRow.add(filterLabel);
    filterRow.add(filterBox);

    JLabel sortLabel = new JLabel(Messages.get("Global_Sort_Method_L"));
    sortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    sortLabel.setToolTipText(Messages.get("Global_Sort_Method_TT"));

    SortMethodComboBox sortBox = new SortMethodComboBox();
    // Choices are compared against the localized labels. Any other value changes nothing.
    sortBox.addActionListener(event -> {
      String choice = String.valueOf(sortBox.getSelectedItem());
      if (choice.equals(Messages.get("Global_Sort_Alphabetic"))) {
        this.sortAlphabetically();
      }
      if (choice.equals(Messages.get("Global_Sort_Hydrologic"))) {
        this.sortHydrologically();
      }
    });

    JPanel sortRow = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    sortRow.add(sortLabel);
    sortRow.add(sortBox);

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
    panel.add(filterRow, BorderLayout.WEST);
    panel.add(sortRow, BorderLayout.EAST);
    return panel;
  }

  /**
   * Wraps the observed-data table in a scroll pane above the action buttons.
   *
   * @return root content panel for the non-modal window
   */
  private JPanel buildContent() {
    JScrollPane scroll = new JScrollPane(tablePanel);

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(scroll);
    panel.add(buildButtonPanel());
    return panel;
  }

  /**
   * Builds the apply and close actions for the observed-data editor.
   *
   * @return button panel
   */
  private JPanel buildButtonPanel() {
    JButton applyBtn = new JButton(Messages.get("PM_ObservedData_Apply"));
    applyBtn.addActionListener(e -> applyEdits());

    JButton closeBtn = new JButton(Messages.get("PM_ObservedData_Close"));
    // Cleanup runs through the window-closed event, not here.
    closeBtn.addActionListener(e -> dispose());

    JPanel bottom = new JPanel();
    bottom.setLayout(new BoxLayout(bottom, BoxLayout.LINE_AXIS));
    bottom.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    bottom.add(Box.createHorizontalGlue());
    bottom.add(applyBtn);
    bottom.add(Box.createRigidArea(new Dimension(10, 0)));
    bottom.add(closeBtn);
    return bottom;
  }

  // -----------------------------------------------------------------------
  // Filter
  // -----------------------------------------------------------------------

  /**
   * Reapplies the table filter after the user changes the filter combo box.
   */
  private void onFilterChanged() {
    applyFilter();
  }

  /**
   * Sorts table rows by element name.
   */
  private void sortAlphabetically() {
    this.tablePanel.getTableModel().sortByName();
  }

  /**
   * Sorts table rows by the hydrologic order of the basin model,
   * taken from {@link BasinModel#getHydrologicOrder()}.
   */
  private void sortHydrologically() {
    List<BasinElement> hydrologicalOrder = this.project.getHydrologicOrder();
    this.tablePanel.getTableModel().sortByOrder(hydrologicalOrder.stream().map(BasinElement::getName).toList());
  }

  /**
   * Applies the current filter to the loaded element list {@link #items}. The
   * {@code allLabel} case passes every element through.
   */
  private void applyFilter() {
    String selected = (String) filterBox.getSelectedItem();
    List<BasinElement> filtered;
    // A null selection is treated as showing all elements.
    if (selected == null || selected.equals(allLabel)) {
      // The table receives the items list itself, not a copy.
      filtered = items;
    } else if (selected.equals(selectionLabel)) {
      filtered = items.stream()
          .filter(e -> selectedNames.contains(e.getName()))
          .collect(Collectors.toList());
    } else {
      // The options were built from ElementType.toString, so fromLabel has to accept those
      // strings.
      ElementType type = ElementType.fromLabel(selected);
      filtered = items.stream()
          .filter(e -> e.getType() == type)
          .collect(Collectors.toList());
    }
    this.tablePanel.setBasins(filtered);
  }

  // -----------------------------------------------------------------------
  // Apply edits
  // -----------------------------------------------------------------------

  /**
   * Copies user-edited table cells back to their model elements.
   *
   * <p>Only values marked modified on each {@link ObservedRow} are written; the third
   * value applies to subbasins only.
   */
  private void applyEdits() {
    // Only cells flagged as modified are written. A modified third value on anything but a
    // subbasin is dropped.
    for (ObservedRow header : tablePanel.getTableModel().changedRows()) {
      BasinElement element = header.basin();
      if (header.flowChanged()) {
        element.setObservedFlowName(blankIfDefault(header.getFlow()));
      }
      if (header.stageChanged()) {
        element.setObservedStageName(blankIfDefault(header.getStage()));
      }
      if (header.sweChanged() && element instanceof Subbasin subbasin) {
        subbasin.setObservedSweName(blankIfDefault(header.getSwe()));
      }
    }
  }

  /**
   * Maps the combo's default item to the model's empty string so users can
   * clear a previously-set observed pairing through the cell editor.
   */
  private static String blankIfDefault(String value) {
    // The default item becomes "". Any other value, including null, passes through unchanged.
    return SelectableComboBox.DEFAULT_ITEM.equals(value) ? "" : value;
  }

  /**
   * Exposes this frame as the Swing component managed by
   * {@link WindowBoundsStore}.
   *
   * @return this window frame
   */
  @Override
  public Component getComponent() {
    return this;
  }
}
