package hms.map.view;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.WorldPt;

import hms.map.MouseController;
import hms.map.paint.LayeredPanel;
import hms.map.view.projection.impl.DefaultProjection;
import hms.map.view.projection.api.Projection;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * AbstractMapView holds the viewport and projection of the map view component.
 * This class is an extension of LayeredPanel: it provides basic functionality
 * for a viewport with projection in world space coordinates.
 *
 * @see LayeredPanel
 */
public abstract class AbstractMapView extends LayeredPanel {

	/**
	 * Package-private so ResizeListener can log through it.
	 */
	static Logger logger = Logger.getLogger(AbstractMapView.class.getName());

	private MapViewport viewport;
	private Projection projection;
	private MouseController mouseHandler;

	public AbstractMapView() {
		//add resize listener
		addComponentListener(new ResizeListener(this));

		viewport = new MapViewport();
		projection = new DefaultProjection();
		mouseHandler = null;
	}

	/**
	 * After this the viewport is null, so a later resize makes ResizeListener hit a
	 * NullPointerException, which it logs.
	 */
	@Override
	public void release() {
		super.release();
		viewport = null;
		projection = null;
		mouseHandler = null;
	}

	/**
	 * Returns the viewport of this map view. The viewport object stores zoom
	 * level and panning offsets.
	 */
	public MapViewport getViewport() {
		return viewport;
	}

	/**
	 * Sets the map view viewport.
	 */
	public void setViewport(MapViewport viewport) {
		this.viewport = viewport;

	}

	/**
	 * Returns the current map view projection.
	 */
	public Projection getProjection() {
		return projection;
	}

	/**
	 * Sets the map view projection.
	 */
	public void setProjection(Projection proj) {
		this.projection = proj;
	}

	/**
	 * Returns the world coordinate for a local view coordinate.
	 */
	public WorldPt toWorldPoint(Point pt) {
		// Only the viewport does the conversion; the projection is not applied here.
		LocalPt localPt = new LocalPt(pt.x, pt.y);
		return getViewport().lp2wp(localPt);
	}

	/**
	 * Multiplies the zoom by the given factor. If the view can't zoom that way,
	 * the previous zoom is restored and a beep is sounded.
	 */
	public void zoomBy(double factor) {
		double prevZoom = getViewport().getZoom();
		// The new zoom is set before canZoom is asked, so canZoom judges the view rect at the new
		// zoom.
		getViewport().setZoom(prevZoom * factor);

		// A factor below 1 gives increment 1 and any other factor gives -1; e.g. 0.5 gives 1,
		// while 2.0 and 1.0 give -1.
		int direction = (factor < 1 ? 1 : -1);
		//zooming in or out
		if (!canZoom(direction, getViewport().getViewRect())) {
			// Rolled back without refreshing layers or cache.
			getViewport().setZoom(prevZoom);
			getToolkit().beep();
		} else {
			refreshLayers();
			refreshCache();
			repaint();
		}
	}

	/**
	 * Receives the view rect after the candidate zoom has already been applied.
	 */
	public abstract boolean canZoom(int increment, LocalRect pvRect);

	/**
	 * Converts the given screen coordinate to a point
	 *
	 * @param x the x screen coordinate
	 * @param y the y screen coordinate
	 * @return the point corresponding to the screen coordinate
	 */
	public abstract Point2D convertPoint(int x, int y, Point2D result);

	public void setMouseHandler(MouseController handler) {
		// The old handler is removed from all three listener lists so it stops receiving events
		// alongside the new one. AWT ignores a null listener, so passing null just detaches the
		// current handler.
		if (this.mouseHandler != null) {
			this.removeMouseListener(this.mouseHandler);
			this.removeMouseMotionListener(this.mouseHandler);
			this.removeMouseWheelListener(this.mouseHandler);
		}
		this.addMouseListener(handler);
		this.addMouseMotionListener(handler);
		this.addMouseWheelListener(handler);
		this.mouseHandler = handler;
	}

	public MouseController getMouseHandler() {
		return mouseHandler;
	}
}
