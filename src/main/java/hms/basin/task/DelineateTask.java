package hms.basin.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.Terrain;
import hms.geo.BasinFileNames;
import hms.geo.BasinPointSampler;
import hms.geo.delineation.Delineator;
import hms.grid.GridGeometry;
import hms.grid.raster.GridFileReader;
import hms.geo.crs.CrsUtils;
import hms.gui.widgets.ProgressDialog;
import hms.map.MapInteractionTool;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinFiles;
import hms.model.basin.BasinModel;
import hms.model.basin.network.TerrainNode;
import hms.model.basin.network.BasinNodeSource;
import hms.model.data.DataStore;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;

/**
 * Runs delineation for one basin. call() returns 0 once the delineation block has run, and -1 when
 * a precheck or the delineation throws.
 */
public class DelineateTask implements Callable {
	private static final Logger logger = Logger.getLogger(DelineateTask.class.getName());

	private final Frame parent;
	private final BasinProxy basin;
	private final Map<String, Object> params;
	private boolean reassignElements;

	public DelineateTask(Frame parent, BasinProxy basin) {
		this.parent = parent;
		this.basin = basin;

		this.params = new HashMap<>();
		this.reassignElements = true;
	}

	public void addParams(Map<String, Object> params) {
		if (params != null && params.size() > 0) {
			this.params.putAll(params);
		}
	}

	/**
	 * Executes the delineation process
	 * 
	 * @return 0 if delineation completes normally, -1 if error
	 */
	public Integer delineate() throws Exception {
		// Stays 0 unless the subbasin layer was imported. The outer finally then shows message
		// 46503, so a thrown exception gives two popups.
		int elementCount = 0;

		// stop if the basin cannot be delineated
		if (!checkNotDelineated()) {
			return -1;
		}

		// check that all node locations are over data cells
		copyTerrain(basin);
		if (!checkElementsValid()) {
			return -1;
		}

		// show progress dialog, where there is a screen for it
		ProgressDialog dialog = GraphicsEnvironment.isHeadless() ? null : new ProgressDialog();
		if (dialog != null) {
			dialog.setTitle(Messages.get("Delineate_Process_Title") + " [" + basin.readName() + "]");
			dialog.setMessage(Messages.get("Delineate_Process_Message"));
			dialog.setLocationRelativeTo((parent != null) ? parent : Hms.hmsFrame());
			dialog.setVisible(true);
		}

		// Acquired here and released in the outer finally, so every exit after this point releases
		// the basin.
		BasinModel manager = basin.acquire();
		try {
			// prepare the node list
			BasinNodeSource nodes = manager.getNodeSource();
			nodes.prepare();

			// Opened in this order and closed in the inner finally as endBatch, flush, endUpdate.
			// The node source is closed even when delineation throws.
			manager.beginUpdate();
			manager.getElementRegistry().beginBatch();
			try {
				// existing elements are passed back to the model before delineating
				if (reassignElements) {
					// Existing element names from the registry are handed to the model before the
					// delineator runs.
					manager.setElementNames(manager.getElementRegistry().getElementNames());
				}

				nodes.complete();

				// run the delineation
				Delineator delineator = new Delineator();
				delineator.setModel(manager);
				// Timing covers only the delineation run and the layer import, not node
				// preparation.
				Instant start = Instant.now();
				delineator.run();

				// import the delineated elements from the subbasin layer
				BasinFiles bf = manager.getFiles();
				// When the files are not ready nothing is imported, so elementCount stays 0 and
				// the 46503 popup follows.
				if (bf.isReady()) {
					bf.setActiveLayer("subbasin2d");
					DataSource ds = bf.openDataSource(false);
					try {
						elementCount = BasinFileNames.importElements(basin, ds, params);
					} finally {
						// Frees the native OGR data source handle.
						ds.delete();
					}
				}

				Duration duration = Duration.between(start, Instant.now());
				// For example, 3723.456 s logs as "1:02:03.456". The %n adds a line separator to
				// the message.
				logger.info(() -> String.format("Delineate elements time: %d:%02d:%02d.%03d%n", duration.toHours(), duration.toMinutesPart(), duration.toSecondsPart(), duration.toMillisPart()));
			} finally {
				manager.getElementRegistry().endBatch();
				manager.getElementRegistry().flush();
				manager.endUpdate();
				manager.getNodeSource().close();
			}
		} catch (Exception e) {
			ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
			return -1;
		} finally {
			basin.release();
			if (dialog != null) {
				dialog.dispose();
			}

			if (elementCount == 0) {
				ErrorProcessor.notifyError(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 46503, new Object[0]), ErrorLevel.ERROR, ErrorDestination.POPUP);
			}

			// Posted to the Swing event thread. It runs on every exit from the try, including
			// after errors.
			if (Hms.hmsFrame() != null) {
				SwingUtilities.invokeLater(() -> {
					Hms.hmsFrame().getMapPanel().setActiveTool(new MapInteractionTool());
					Hms.hmsFrame().refresh();
				});
			}
		}

		return 0;
	}

	/**
	 * The model's terrain files start from the elevation raster of the project's terrain that the
	 * model's node source names, or else of the terrain of the model's name: it is copied into the
	 * model's folder while the folder has none, so an imported terrain can be delineated.
	 */
	private static void copyTerrain(BasinProxy basin) {
		BasinModel manager = basin.acquire();
		try {
			Path elevation = Paths.get(manager.getFiles().getElevationPath());
			String chosen = manager.getNodeSource().getBasinName();
			Terrain terrain = DataStore.findBasin(chosen.isEmpty() ? basin.readName() : chosen);
			if (!Files.exists(elevation) && terrain != null && terrain.isValid()) {
				Files.createDirectories(elevation.getParent());
				Files.copy(Paths.get(terrain.getFilePath()), elevation);
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, e, e::getMessage);
		} finally {
			basin.release();
		}
	}

	/**
	 * Adds a node for each point of a points file that lies on the model's terrain: the outlets
	 * the delineation closes subbasins at. The terrain is put in the model's folder first, since
	 * the points are checked against it. A file that can't be read is shown in a popup.
	 *
	 * @param basin the basin model
	 * @param path  the points file
	 */
	public static void importOutlets(BasinProxy basin, String path) {
		copyTerrain(basin);
		BasinModel manager = basin.acquire();
		// One batch, so the listeners, the map among them, hear of the new nodes once.
		manager.getNodeSource().prepare();
		try {
			new BasinPointSampler(manager, path, new AtomicBoolean()).execute();
		} catch (IOException e) {
			ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
		} finally {
			manager.getNodeSource().close();
			basin.release();
		}
	}

	/**
	 * Returns true only when the model has no geometry file yet, that is, when it has not been
	 * delineated. Otherwise it shows error 46502 with the basin name.
	 */
	private boolean checkNotDelineated() {
		BasinModel manager = basin.acquire();
		try {
			if (!CrsUtils.exists(BasinFileNames.forModel(manager).toString())) {
				return true;
			}

			String[] data = new String[]{basin.readName()};
			ErrorProcessor.notifyError(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 46502, data), ErrorLevel.ERROR, ErrorDestination.POPUP);
			return false;
		} finally {
			basin.release();
		}
	}

	/**
	 * Every node must lie over a cell with data in the elevation grid. Each node that fails adds a
	 * message, and all of them appear in one popup.
	 */
	private boolean checkElementsValid() {
		BasinModel manager = basin.acquire();
		try {
			// get the grid for determining if an element is inside or outside the basin.
			String elevationPath = manager.getFiles().getElevationPath();
			List<TerrainNode> nodes = manager.getNodeSource().getNodeEvents();

			// errors are collected
			List<String> messages = new ArrayList<>();
			// If opening or reading the grid throws, the error is only logged. Messages collected
			// before the failure still count, and with none the check passes.
			try (GridFileReader reader = GridFileReader.open(elevationPath)) {
				GridGeometry coverage = reader.getCoverage();
				for (TerrainNode node : nodes) {
					double elev = reader.cellValue(coverage.valueAt(node.getX(), node.getY()));

					// a cell without data marks a node outside the basin
					if (Double.isNaN(elev) || elev == (float) reader.getNoDataValue()) {
						messages.add(ErrorProcessor.getMessage(46504, new String[]{node.getName()}));
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e, e::getMessage);
			}

			if (messages.isEmpty()) {
				return true;
			} else {
				StringJoiner joiner = new StringJoiner(System.lineSeparator());
				// Each message gets the "ERROR 46504: " prefix, and they are joined with the
				// platform line separator.
				messages.forEach(m -> joiner.add("ERROR 46504: " + m));
				ErrorProcessor.notifyError(joiner.toString(), ErrorLevel.ERROR, ErrorDestination.POPUP);
				return false;
			}
		} finally {
			basin.release();
		}
	}

	@Override
	public Object call() throws Exception {
		return delineate();
	}
}
