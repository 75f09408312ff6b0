package hms.gui.results;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.LegendPanel;
import hec.gfx2d.Viewport;

import hms.gui.ResultsWindow;
import hms.util.HecTimeConverter;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.time.LocalDateTime;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The panel that every results graph is drawn in. It holds the graph, and builds and loads it in
 * two steps that the subclasses fill: {@link #initComponents} lays the viewports and curves out,
 * and {@link #updateDisplay} adds or refreshes the series. After each layout the panel records
 * which viewport every curve sits in, so a series added later by name replaces the curve of the
 * same name and keeps its style.
 */
public abstract class BaseGraphPanel extends JPanel implements Printable {

	/** The window that shows this graph. */
	protected ResultsWindow parentWindow;

	/** The graph; subclasses may put another in its place when they lay it out. */
	protected G2dPanel graphPanel;

	/** A position the subclasses keep; the droppable graphs start it at zero. */
	protected int index;

	/** The unit system the graph shows its values in; 0 until the first series sets it. */
	protected int unitSystem;

	/** The time step of the results shown, in minutes; 0 until it is read. */
	protected int interval;

	/** Lets a click on the legend select the curve; moved to each new legend. */
	protected transient LegendMouseAdapter graphHandler = new LegendMouseAdapter();

	/** Which viewport each curve sits in and the style each curve was given. */
	private final SeriesLookup seriesLookup = new SeriesLookup();

	/** The legend's title, kept so a rebuilt legend shows it again. */
	private String legendTitle = "";

	/**
	 * @param window the window that shows the graph
	 */
	protected BaseGraphPanel(ResultsWindow window) {
		this.parentWindow = window;
		this.graphPanel = new GraphPanel();
	}

	/**
	 * Lays the graph out: its viewports and the curves it starts with. Does nothing here.
	 */
	public void initComponents() {
		// Subclasses lay their graph out.
	}

	/**
	 * Adds or refreshes the series the graph shows. Does nothing here.
	 */
	public void updateDisplay() {
		// Subclasses load their series.
	}

	/**
	 * Lays the graph out and records where its curves sit.
	 */
	public void setupView() {
		initComponents();
		seriesLookup.record(graphPanel.getViewports());
		attachHandler();
	}

	/**
	 * Loads the series and repaints the graph with its legend title.
	 */
	public void refreshView() {
		updateDisplay();
		applyLegend();
		graphPanel.revalidate();
		graphPanel.paintGfx();
	}

	/**
	 * Lays the graph out and loads it again.
	 */
	public void updateView() {
		setupView();
		refreshView();
	}

	/**
	 * Lays the graph out and loads it again, as {@link #updateView}.
	 */
	public void updateGraph() {
		updateView();
	}

	/**
	 * Lays the graph out and loads it for the first time, as {@link #updateView}.
	 */
	public void initialize() {
		updateView();
	}

	/**
	 * Brings the graph up to date with its results; subclasses that keep their layout narrow
	 * this to a repaint.
	 */
	void refresh() {
		updateView();
	}

	/**
	 * Called when the graph's window is shown. Does nothing here.
	 */
	public void onShow() {
		// Subclasses react to their window.
	}

	/**
	 * Called when the graph's window is hidden. Does nothing here.
	 */
	public void onHide() {
		// Subclasses react to their window.
	}

	/**
	 * Called when the graph's window closes. Does nothing here.
	 */
	public void onClose() {
		// Subclasses react to their window.
	}

	/**
	 * Lets go of the graph and its curves; subclasses detach their listeners first.
	 */
	public void dispose() {
		if (graphPanel != null) {
			graphPanel.clearPanel();
		}
		seriesLookup.clear();
		graphHandler = null;
	}

	/**
	 * Lets go of the graph, as {@link #dispose}.
	 */
	public void cleanup() {
		dispose();
	}

	/**
	 * @return the graph
	 */
	public G2dPanel getPlot() {
		return graphPanel;
	}

	/**
	 * @return which viewport each curve sits in and the style each was given
	 */
	public SeriesLookup getGraphContext() {
		return seriesLookup;
	}

	/**
	 * Finds a viewport by the key the series lookup gives its curves.
	 *
	 * @param key the key, or null
	 * @return the viewport, or null when there is none
	 */
	public Viewport getViewport(String key) {
		return seriesLookup.viewport(graphPanel.getViewports(), key);
	}

	/**
	 * Finds the curve drawn for an object: the glyph of the same name.
	 *
	 * @param object the object
	 * @param viewport the viewport to search
	 * @return the glyph, or null when the viewport draws no curve of that name
	 */
	protected G2dGlyph findGlyph(G2dObject object, Viewport viewport) {
		for (G2dGlyph glyph : viewport.getGlyphVector()) {
			if (glyph.getLine() != null && glyph.getLine().getName() != null
					&& glyph.getLine().getName().equals(object.getName())) {
				return glyph;
			}
		}
		return null;
	}

	/**
	 * Draws an object in a viewport in the style its name was given.
	 *
	 * @param object the object
	 * @param viewport the viewport
	 */
	protected void addToViewport(G2dObject object, Viewport viewport) {
		viewport.addG2dObject(object, CurveFactory.createLineProperties(object.getName(), seriesLookup, null));
		viewport.repaint();
	}

	/**
	 * Adds an object to the viewport its name sits in, replacing the curve of that name and keeping
	 * its style. An object of a new name goes into the last viewport.
	 *
	 * @param object the object
	 */
	void addObject(G2dObject object) {
		Viewport[] viewports = graphPanel.getViewports();
		if (viewports.length == 0) {
			return;
		}
		Viewport viewport = getViewport(seriesLookup.lookup(object.getName()));
		if (viewport == null) {
			viewport = viewports[viewports.length - 1];
		}
		G2dGlyph old = findGlyph(object, viewport);
		if (old != null) {
			viewport.getGlyphVector().remove(old);
			viewport.addG2dObject(object, old.getProperties(), old.getScale());
			viewport.repaint();
		} else {
			addToViewport(object, viewport);
		}
	}

	/**
	 * Adds a data set to the graph, as {@link #addObject}.
	 *
	 * @param data the data set
	 */
	public void addDataSet(G2dData data) {
		addObject(data);
	}

	/**
	 * Removes every curve from every viewport.
	 */
	public void clearPlot() {
		for (Viewport viewport : graphPanel.getViewports()) {
			viewport.clearPlot(false);
		}
		graphPanel.repaint();
	}

	/**
	 * Creates an axis of its own, growing downward, for curves such as precipitation that hang from
	 * the top of a viewport.
	 *
	 * @param viewport the viewport whose time axis the scale shares
	 * @return the scale
	 */
	public Scale createScale(Viewport viewport) {
		Axis axis = new Axis();
		axis.setReversed(true);
		return new Scale(viewport.getAxis("x1"), axis);
	}

	/**
	 * Shows the same span of time in every viewport.
	 *
	 * @param start the first time shown
	 * @param end the last time shown
	 */
	public void setTimeRange(LocalDateTime start, LocalDateTime end) {
		if (start == null || end == null) {
			return;
		}
		double from = HecTimeConverter.localToHecTime(start).value();
		double to = HecTimeConverter.localToHecTime(end).value();
		for (Viewport viewport : graphPanel.getViewports()) {
			viewport.getAxis("x1").setMinMax(from, to);
		}
	}

	/**
	 * Sets the legend's title, now and after each new layout.
	 *
	 * @param text the title
	 */
	public void setLegendTitle(String text) {
		legendTitle = text == null ? "" : text;
		applyLegend();
	}

	/**
	 * Puts the legend's title on the legend the graph shows now.
	 */
	private void applyLegend() {
		LegendPanel legend = graphPanel.getLegendPanel();
		if (legend != null && legend.getBorder() instanceof TitledBorder border) {
			border.setTitle(legendTitle);
			legend.repaint();
		}
	}

	/**
	 * Moves the legend handler to the legend the graph shows now.
	 */
	private void attachHandler() {
		LegendPanel legend = graphPanel.getLegendPanel();
		if (legend != null && graphHandler != null) {
			legend.removeMouseListener(graphHandler);
			legend.addMouseListener(graphHandler);
		}
	}

	/**
	 * Clicks select curves: the graph's normal tool.
	 */
	public void setPointerMode() {
		graphPanel.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Turns the pointer into the zoom tool.
	 */
	public void setZoomMode() {
		graphPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/**
	 * Shows the properties of the graph. Does nothing here.
	 */
	public void showProperties() {
		// Subclasses open their properties dialog.
	}

	/**
	 * Prints the graph.
	 */
	@Override
	public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
		return graphPanel.print(g, format, pageIndex);
	}
}
