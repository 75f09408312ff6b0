package hms.basin.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.Terrain;
import hms.grid.FloatGrid;
import hms.grid.raster.GdalRasterWriter;
import hms.grid.raster.RasterFileReader;
import hms.model.data.DataStore;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Imports an elevation raster into a terrain of the project: the raster is read and written, cell
 * by cell with its grid and no-data value, as the terrain's elevation raster. call() returns 0 once
 * the raster is written, and -1 when the terrain is missing or the raster can't be read or written;
 * the failure is shown in a popup.
 */
public class TerrainImportTask implements Callable {
	private static final Logger logger = Logger.getLogger(TerrainImportTask.class.getName());

	private final String terrainName;
	private final String path;

	/**
	 * @param parent      the window that started the import; popups go to the main window
	 * @param terrainName the terrain the raster becomes the elevations of
	 * @param path        the raster file, a GeoTIFF or an ASCII grid
	 */
	public TerrainImportTask(Frame parent, String terrainName, String path) {
		this.terrainName = terrainName;
		this.path = path;
	}

	/**
	 * @return 0 when the raster was imported, -1 on failure
	 */
	public Integer execute() {
		Terrain terrain = DataStore.findBasin(terrainName);
		if (terrain == null) {
			return -1;
		}
		try {
			FloatGrid elevations;
			try (RasterFileReader reader = RasterFileReader.open(path)) {
				elevations = reader.getDoubleGrid();
			}
			Files.createDirectories(Paths.get(terrain.getFilePath()).getParent());
			float[] cells = elevations.getData();
			try (GdalRasterWriter writer = GdalRasterWriter.builder()
				.path(terrain.getFilePath())
				.coverage(elevations.getCoverage())
				.noDataValue(elevations.getNoDataValue())
				.build()) {
				for (int i = 0; i < cells.length; i++) {
					writer.setCell(i, cells[i]);
				}
			}
			DataStore.getBasinSource().fireUpdated(terrain);
			return 0;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e, e::getMessage);
			ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
