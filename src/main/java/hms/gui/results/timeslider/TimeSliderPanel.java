package hms.gui.results.timeslider;

import hms.Hms;
import hms.Messages;
import hms.gui.DateRangeDialog;
import hms.map.MapPanel;
import hms.map.layer.gridded.raster.RasterLayer;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.basin.Subbasin;
import hms.model.data.ChangeListenerBase;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeSpecification;
import hms.model.project.ElementType;
import hms.spatial.hdfwriter.SpatialResultsWriter;

import java.awt.Component;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The time slider of the main window's tool bar. It holds the spatial results file of the active
 * run, lets the user choose one of its variables, and moves through the time steps of that
 * variable, or through the run's own steps when it has no spatial results; its state tells the
 * map what is shown.
 */
public class TimeSliderPanel extends JPanel {

	private static final Logger LOGGER = Logger.getLogger(TimeSliderPanel.class.getName());

	/** The names of the variables of the results file, in the order of {@link #variables}. */
	private final JComboBox<String> variableBox = new JComboBox<>();

	/** The slider through the time steps of the variable chosen. */
	private final TimeSlider slider;

	/** Opens the raster editor of the variable chosen. */
	private final JButton editorButton = new JButton(Messages.getString("TimeSlider_RasterEditor"));

	/** Exports the run's spatial results of the variable chosen. */
	private final JButton exportButton = new JButton(Messages.getString("TimeSlider_Export"));

	/** The variables of the results file, one of each kind, as each subbasin writes its own. */
	private final List<SpatialVariable> variables = new ArrayList<>();

	/** The records of the results file: each subbasin's variables. */
	private final List<SpatialVariable> records = new ArrayList<>();

	/** The values of the variable chosen by subbasin: each step's row of the subbasin's cells. */
	private final Map<String, float[]> series = new HashMap<>();

	/** The spatial results file of the active run; null while none is held. */
	private SpatialResultsWriter results;

	/** The span of the variable chosen; null while none is chosen. */
	private TimeWindow timeWindow;

	/** Whether the user is dragging the slider. */
	private boolean sliderAdjusting;

	/**
	 * Creates the time slider, empty until a run with spatial results is made active.
	 */
	public TimeSliderPanel() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);
		slider = new TimeSlider(this);
		slider.addChangeListener(e -> showStep());
		variableBox.setAlignmentY(Component.CENTER_ALIGNMENT);
		variableBox.addActionListener(e -> variableChanged());
		add(variableBox);
		add(slider);
		editorButton.addActionListener(e -> openRasterEditor());
		exportButton.addActionListener(e -> exportResults());
		add(editorButton);
		add(exportButton);
		// Kept by DataStore, which holds its specification listeners for the program's life.
		new ChangeListenerBase() {
			@Override
			public void onSpecChanged(ComputeSpecification specification, Class<?> cause) {
				SwingUtilities.invokeLater(TimeSliderPanel.this::loadResults);
			}
		};
		// The results file is the closing project's, also when another project is opened: the
		// slider lets it go and is empty until a run of the open project is chosen.
		new ProjectObserver(Hms.hmsEngine()) {
			@Override
			public void onProjectClosing(Project project) {
				SwingUtilities.invokeLater(TimeSliderPanel.this::releaseResults);
			}
		};
		setControlsEnabled(false);
	}

	/**
	 * Opens the spatial results file of the active run and lists its variables.
	 */
	private void loadResults() {
		releaseResults();
		ComputeSpecification run = DataStore.getRun();
		if (run == null) {
			return;
		}
		try {
			String path = run.specificationFor((AbstractComputeRun) null).getFilePath(true);
			results = new SpatialResultsWriter(path, false);
			records.addAll(results.getRecords());
		} catch (RuntimeException e) {
			// A run without spatial results has no variables to choose.
			LOGGER.log(Level.FINE, e, e::getMessage);
			releaseResults();
		}
		// A variable is listed once, however many subbasins wrote it.
		for (SpatialVariable record : records) {
			if (variables.stream().noneMatch(v -> v.getType() == record.getType())) {
				variables.add(record);
				variableBox.addItem(record.getName());
			}
		}
		setControlsEnabled(!variables.isEmpty());
		if (variables.isEmpty()) {
			spanRun(run);
		}
	}

	/**
	 * Spans the slider over the run's own time window and steps, for a run without spatial
	 * results; the slider alone can then be moved.
	 */
	private void spanRun(ComputeSpecification run) {
		hms.model.project.TimeWindow window = run.getTimeWindow();
		if (window == null || window.getStart() == null || window.getEnd() == null) {
			return;
		}
		ZoneId zone = window.getTimeZone() == null ? ZoneId.systemDefault() : window.getTimeZone().toZoneId();
		ZonedDateTime start = window.getStart().atZone(zone);
		ZonedDateTime end = window.getEnd().atZone(zone);
		int interval = Math.max(1, window.getInterval());
		timeWindow = new TimeWindow(start, end, interval);
		slider.setRange(start, end, interval);
		slider.setEnabled(true);
	}

	/**
	 * Spans the slider over the time steps of the variable chosen, reads the values each subbasin
	 * wrote of it and draws its first step on the map.
	 */
	private void variableChanged() {
		SpatialVariable variable = getVariable();
		series.clear();
		if (variable == null || results == null) {
			timeWindow = null;
			showStep();
			return;
		}
		NavigableSet<ZonedDateTime> steps = results.getTimeSteps(variable);
		if (steps == null || steps.isEmpty()) {
			timeWindow = null;
			showStep();
			return;
		}
		for (SpatialVariable record : records) {
			if (record.getType() == variable.getType()) {
				float[] values = results.readSeries(record, steps.first(), steps.last());
				if (values != null) {
					series.put(record.getDescription(), values);
				}
			}
		}
		int interval = Math.max(1, variable.getWriteInterval());
		timeWindow = new TimeWindow(steps.first(), steps.last(), interval);
		slider.setRange(steps.first(), steps.last(), interval);
		showStep();
	}

	/**
	 * Draws the values of the slider's step of the variable chosen on the map, or takes them off
	 * while no variable is chosen.
	 */
	private void showStep() {
		MapPanel map = Hms.hmsFrame() == null ? null : Hms.hmsFrame().getMapPanel();
		if (map == null || map.getModel() == null) {
			return;
		}
		map.showRaster(rasterFor(map));
	}

	/**
	 * @param map a map
	 * @return the values of the slider's step of the variable chosen, as the map draws them; null
	 *         while no variable is chosen or the map shows no basin model
	 */
	public RasterLayer rasterFor(MapPanel map) {
		SpatialVariable variable = getVariable();
		if (variable == null || series.isEmpty() || map.getModel() == null) {
			return null;
		}
		List<Subbasin> subbasins = map.getModel().getElements(ElementType.SUBBASIN);
		return new RasterLayer(map, variable.getType(), subbasins, series, slider.getValue());
	}

	/**
	 * @return the variable chosen, or null
	 */
	private SpatialVariable getVariable() {
		int index = variableBox.getSelectedIndex();
		return index >= 0 && index < variables.size() ? variables.get(index) : null;
	}

	/**
	 * @param enabled whether the slider and the variable list can be used
	 */
	private void setControlsEnabled(boolean enabled) {
		variableBox.setEnabled(enabled);
		slider.setEnabled(enabled);
		editorButton.setEnabled(enabled);
		exportButton.setEnabled(enabled);
	}

	/**
	 * Opens the raster editor, which sets the colors the variable chosen is drawn with.
	 */
	private void openRasterEditor() {
		SpatialVariable variable = getVariable();
		if (variable != null) {
			new RasterEditorController(new RasterLayer(variable.getType())).setVisible(true);
		}
	}

	/**
	 * Asks for the first and last time and the file, and writes the active run's spatial results
	 * of the variable chosen to a raster for each time between them.
	 */
	private void exportResults() {
		SpatialVariable variable = getVariable();
		NavigableSet<ZonedDateTime> steps = variable == null || results == null ? null : results.getTimeSteps(variable);
		if (steps != null && !steps.isEmpty()) {
			// The export's times start a step after the first time offered, so the first offered
			// is the step before the variable's first result.
			int interval = Math.max(1, variable.getTimeStepMinutes());
			new DateRangeDialog(Hms.hmsFrame(), variable, new ExportOptions(false),
					steps.first().minusMinutes(interval), steps.last()).setVisible(true);
		}
	}

	/**
	 * @return what the slider shows: the variable chosen and its span; the grid indexes are those
	 *         of the map layer that draws the results, none while no such layer is shown
	 */
	public TimeSliderState getState() {
		MapPanel map = Hms.hmsFrame() == null ? null : Hms.hmsFrame().getMapPanel();
		RasterLayer raster = map == null ? null : map.getRaster();
		return raster == null ? new TimeSliderState(null, null, getVariable(), timeWindow)
				: new TimeSliderState(raster.getGridIndex(), raster.getElementIndex(), getVariable(), timeWindow);
	}

	/**
	 * Closes the spatial results file, so that a compute can write it again, and empties the
	 * slider.
	 */
	public void releaseResults() {
		if (results != null) {
			results.close();
			results = null;
		}
		variables.clear();
		records.clear();
		series.clear();
		variableBox.removeAllItems();
		timeWindow = null;
		setControlsEnabled(false);
		showStep();
	}

	/**
	 * @return whether the map plays the results through time; the slider has no playback of its
	 *         own
	 */
	boolean isPlaybackActive() {
		return false;
	}

	/**
	 * @return whether the slider shows the time of its knob: while the user drags it
	 */
	boolean isTimeTipEnabled() {
		return sliderAdjusting;
	}

	/**
	 * @return whether the time tip stays hidden: while the slider spans no time
	 */
	boolean isPopupSuppressed() {
		return timeWindow == null;
	}

	/**
	 * @param adjusting whether the user is dragging the slider
	 */
	void setSliderAdjusting(boolean adjusting) {
		sliderAdjusting = adjusting;
	}
}
