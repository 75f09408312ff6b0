package hms.gui.results;

import hms.Hms;
import hms.Messages;
import hms.gui.ResultsWindow;
import hms.gui.table.BasinTable;
import hms.gui.table.TableOwner;
import hms.model.ProgramSettingsListener;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectBase;
import hms.results.ProjectEventSource;
import hms.results.ResultData;
import hms.util.DateTimes;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The panel of a time-series table window: a header naming the compute, the element and the
 * time of the last execution, above the table that a subclass builds from the element's results.
 * The panel follows the results store of its compute: new results rebuild it, a change of status
 * updates the execution time, and the window closes when the compute or the project goes away.
 */
public abstract class TimeSeriesPanel extends JPanel implements TableOwner, Printable {

	/** The window that shows the panel; null once discarded. */
	private ResultsWindow window;

	/** The compute whose results are shown; null once discarded. */
	protected ProjectBase project;

	/** The variant of the compute, or empty. */
	protected String variant;

	/** The analysis point of the compute, or empty. */
	protected String pointName;

	/** The element whose results are shown. */
	protected String runId;

	/** False once the table found no results to show. */
	protected boolean resultsAvailable = true;

	/** Whether the table shows the observed flow. */
	protected boolean showObservedFlow;

	/** Whether the table shows the stage. */
	protected boolean showStage;

	/** The table; null until the table panel is built with rows. */
	protected BasinTable table;

	private hms.results.ProjectListener storeListener;
	private ProgramSettingsListener indexListener;
	private ProjectObserver engineListener;

	/**
	 * Builds the panel and starts following the results of its compute.
	 *
	 * @param window    the window that shows the panel
	 * @param project   the compute whose results are shown
	 * @param variant   the variant of the compute, or empty
	 * @param pointName the analysis point of the compute, or empty
	 * @param runId     the element whose results are shown
	 */
	protected TimeSeriesPanel(ResultsWindow window, ProjectBase project, String variant, String pointName,
			String runId) {
		this.window = window;
		this.project = project;
		this.variant = variant == null ? "" : variant;
		this.pointName = pointName == null ? "" : pointName;
		this.runId = runId;
		ProjectEventSource store = storeOf(project.getComputeType());
		if (store != null) {
			storeListener = new hms.results.ProjectListener(store) {
				@Override
				public void onProjectChange(ProjectBase changed) {
					if (shows(changed)) {
						// The event comes on the compute's thread, so the window closes on the
						// event thread; the listener leaves the store now, as the summary's does,
						// so that the statuses the compute sends next queue no rebuild behind the
						// close.
						SwingUtilities.invokeLater(TimeSeriesPanel.this::closeWindow);
						unregister();
					}
				}

				@Override
				public void onTimeChange(ProjectBase changed, boolean data) {
					if (shows(changed)) {
						resultsChanged(data);
					}
				}

				@Override
				public void onRunChange(ProjectBase changed, String oldName, String newName, boolean data) {
					if (shows(changed) && DataPaths.pathComparator().equals(TimeSeriesPanel.this.variant, oldName)
							&& DataPaths.pathComparator().equals(TimeSeriesPanel.this.runId, newName)) {
						resultsChanged(data);
					}
				}
			};
		}
		indexListener = new ProgramSettingsListener(DataStore.indexStore()) {
			@Override
			public void onIndexChanged(int newIndex) {
				SwingUtilities.invokeLater(new RebuildViewRunnable(TimeSeriesPanel.this));
			}
		};
		engineListener = new ProjectObserver(Hms.hmsEngine()) {
			@Override
			public void onProjectChanged(Project opened) {
				SwingUtilities.invokeLater(TimeSeriesPanel.this::closeWindow);
			}
		};
		populate();
	}

	/**
	 * @param type a kind of compute
	 * @return the store that holds the results of that kind, or null for a kind without one
	 */
	private static ProjectEventSource storeOf(ComputeType type) {
		return switch (type) {
			case RUN -> DataStore.runStore();
			case TRIAL -> DataStore.trialStore();
			case FORECAST -> DataStore.forecastStore();
			case DEPTH_AREA -> DataStore.depthAreaStore();
			case FREQUENCY_ANALYSIS -> DataStore.frequencyStore();
			default -> null;
		};
	}

	/**
	 * Looks the results of an element up in the store of its compute.
	 *
	 * @param project   the compute
	 * @param variant   the variant of the compute, or empty
	 * @param pointName the analysis point of the compute, or empty
	 * @param element   the element
	 * @return the results, or null when the store holds none
	 */
	static ResultData findResults(ProjectBase project, String variant, String pointName, String element) {
		// The stores know a compute by its name.
		String key = project.getName();
		return switch (project.getComputeType()) {
			case RUN -> DataStore.runStore().lookup(key, element, false);
			case TRIAL -> DataStore.trialStore().lookup(key, element, false);
			case FORECAST -> DataStore.forecastStore().lookup(key, variant, element, false);
			case DEPTH_AREA -> DataStore.depthAreaStore().lookup(key, pointName, element, false);
			case FREQUENCY_ANALYSIS -> DataStore.frequencyStore().lookup(key, pointName, element, variant, false);
			default -> null;
		};
	}

	/**
	 * Creates the table panel that fits the element: the reservoir table for a reservoir, the
	 * table of every series for any other element.
	 *
	 * @param window    the window that shows the panel
	 * @param project   the compute whose results are shown
	 * @param variant   the variant of the compute, or empty
	 * @param pointName the analysis point of the compute, or empty
	 * @param element   the element whose results are shown
	 * @return the panel
	 */
	public static TimeSeriesPanel create(ResultsWindow window, ProjectBase project, String variant,
			String pointName, String element) {
		ResultData results = findResults(project, variant, pointName, element);
		if (results != null && results.getElementType() == ElementType.RESERVOIR) {
			return new TimeSeriesTablePanel(window, project, variant, pointName, element);
		}
		return new ElementTablePanel(window, project, variant, pointName, element);
	}

	/**
	 * @return whether a compute is the one the panel shows
	 */
	private boolean shows(ProjectBase changed) {
		ProjectBase shown = project;
		return shown != null && changed != null && shown.getComputeType().equals(changed.getComputeType())
				&& DataPaths.pathComparator().equals(shown.getName(), changed.getName());
	}

	/**
	 * New results rebuild the panel; otherwise only the execution time is updated.
	 */
	private void resultsChanged(boolean data) {
		if (data) {
			SwingUtilities.invokeLater(new RebuildViewTask(this));
		} else {
			SwingUtilities.invokeLater(new SetLastExecuteTextRunnable(this, this, getLastExecuteText()));
		}
	}

	/**
	 * @return the panel holding the table of the element's results
	 */
	protected abstract JPanel createTablePanel();

	/**
	 * Builds the header and the table panel.
	 */
	public void populate() {
		setLayout(new BorderLayout());
		add(createHeaderPanel(), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
	}

	/**
	 * @return the header: the compute, the element and the time of the last execution
	 */
	private JPanel createHeaderPanel() {
		JPanel header = new JPanel(new GridLayout(0, 2, 12, 2));
		header.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		String computeKey = switch (getProjectType()) {
			case TRIAL -> "ElementSum_Opt";
			case FORECAST -> "ElementSum_For";
			case DEPTH_AREA -> "ElementSum_Daa";
			case FREQUENCY_ANALYSIS -> "ElementSum_Fac";
			default -> "ElementSum_Run";
		};
		header.add(new JLabel(Messages.get(computeKey)));
		header.add(new JLabel(getProjectName()));
		if (getProjectType() == ComputeType.DEPTH_AREA && !pointName.isEmpty()) {
			header.add(new JLabel(Messages.get("ElementSum_DaaPoint")));
			header.add(new JLabel(pointName));
		} else if (getProjectType() == ComputeType.FORECAST && !variant.isEmpty()) {
			header.add(new JLabel(Messages.get("ElementSum_ForVariant")));
			header.add(new JLabel(variant));
		} else if (getProjectType() == ComputeType.FREQUENCY_ANALYSIS && !variant.isEmpty()) {
			header.add(new JLabel(Messages.get("ElementSum_FacVariant")));
			header.add(new JLabel(variant));
		}
		header.add(new JLabel(runId));
		header.add(new JLabel());
		header.add(new JLabel(Messages.get("ElementSum_ExecutionTime")));
		JLabel executed = new JLabel(getLastExecuteText());
		// The name lets the status updates find this label.
		executed.setName("last_execute");
		header.add(executed);
		return header;
	}

	/**
	 * @return the time the element's results were computed, or the expired text when the store
	 *         holds no current results
	 */
	protected String getLastExecuteText() {
		ProjectBase shown = project;
		if (shown == null) {
			return Messages.get("ElementSum_ExecutionExpired");
		}
		String name = shown.getName();
		ZonedDateTime then = switch (shown.getComputeType()) {
			case RUN -> DataStore.runStore().getExecutionTime(name, runId);
			case TRIAL -> DataStore.trialStore().getExecutionTime(name, runId);
			case FORECAST -> DataStore.forecastStore().getExecutionTime(name, variant, runId);
			case DEPTH_AREA -> DataStore.depthAreaStore().getExecutionTime(name, pointName, runId);
			case FREQUENCY_ANALYSIS -> DataStore.frequencyStore().getExecutionTime(name, variant, pointName, runId);
			default -> null;
		};
		return then == null ? Messages.get("ElementSum_ExecutionExpired") : DateTimes.formatZonedDateAndTime(then);
	}

	/**
	 * @return the kind of compute whose results are shown
	 */
	public ComputeType getProjectType() {
		return project.getComputeType();
	}

	/**
	 * @return the name of the compute whose results are shown
	 */
	public String getProjectName() {
		return project.getName();
	}

	/**
	 * @return the element whose results are shown, as the table's title
	 */
	@Override
	public String getTitle() {
		return runId;
	}

	/**
	 * Searches a panel and the panels within it for a label by its name.
	 *
	 * @param panel the panel
	 * @param name the label's name
	 * @return the label, or null when there is none
	 */
	protected JLabel findLabelByName(JPanel panel, String name) {
		for (int i = 0; i < panel.getComponentCount(); i++) {
			if (panel.getComponent(i) instanceof JPanel inner) {
				JLabel found = findLabelByName(inner, name);
				if (found != null) {
					return found;
				}
			} else if (panel.getComponent(i) instanceof JComponent component && name.equals(component.getName())
					&& component instanceof JLabel label) {
				return label;
			}
		}
		return null;
	}

	/**
	 * Pastes text from the clipboard into the table's selected cell.
	 *
	 * @param clipboard the clipboard
	 */
	public void paste(Clipboard clipboard) {
		if (table == null || table.getSelectedRow() < 0 || table.getSelectedColumn() < 0) {
			return;
		}
		try {
			Object text = clipboard.getData(DataFlavor.stringFlavor);
			table.setValueAt(text, table.getSelectedRow(), table.getSelectedColumn());
		} catch (Exception e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Stops following the results and lets go of the compute.
	 */
	public void discard() {
		setVisible(false);
		project = null;
		if (storeListener != null) {
			storeListener.unregister();
			storeListener = null;
		}
		if (indexListener != null) {
			indexListener.detach();
			indexListener = null;
		}
		if (engineListener != null) {
			engineListener.detach();
			engineListener = null;
		}
		window = null;
	}

	/**
	 * Discards the panel and closes its window.
	 */
	void closeWindow() {
		ResultsWindow owner = window;
		discard();
		if (owner != null) {
			owner.close();
		}
	}

	/**
	 * Prints the panel on one page, scaled down to fit when it is larger.
	 */
	@Override
	public int print(Graphics g, PageFormat format, int pageIndex) {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(format.getImageableX(), format.getImageableY());
		double scale = Math.min(1.0, Math.min(format.getImageableWidth() / Math.max(1, getWidth()),
				format.getImageableHeight() / Math.max(1, getHeight())));
		g2.scale(scale, scale);
		printAll(g2);
		return PAGE_EXISTS;
	}
}
