package hms.gui.results.timeslider;

import hms.geo.BasinFileNames;
import hms.geo.discretization.DiscretizationElement;
import hms.geo.discretization.query.DiscretizationQuery;
import hms.grid.GridGeometry;
import hms.grid.raster.GdalRasterWriter;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeSpecification;
import hms.spatial.hdfwriter.SpatialResultsWriter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Point;

/**
 * Exports a spatial result variable of the chosen compute of a project to GeoTIFF files: one file
 * for a single time, or one file a time named by the time. Each raster covers the cells of the
 * subbasins that wrote the variable, on the grid the cells lie on, and holds each cell's value
 * at the time; elsewhere it has no data. Progress is reported to the progress listeners as a
 * percentage under the property "progress".
 */
public class BasinExporter {

	/** The text a file name gets for its time. */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");

	/** The value of the raster's cells without a result. */
	private static final float NO_DATA = -9999f;

	private final String outputPath;
	private final Project project;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * @param outputPath the file to write, or the pattern of the files when there are several
	 * @param project    the project whose compute is exported
	 */
	public BasinExporter(String outputPath, Project project) {
		this.outputPath = outputPath;
		this.project = project;
	}

	/**
	 * @param listener told of the export's progress
	 */
	public void addProgressListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/**
	 * Writes the variable's values at each time.
	 *
	 * @param gridSource the variable, as the chosen compute's results file holds it
	 * @param dates      the times exported
	 * @throws IllegalArgumentException when no compute is chosen or none of its subbasins has
	 *                                  cells of the variable
	 */
	public void export(SpatialVariable gridSource, ZonedDateTime[] dates) {
		ComputeSpecification run = DataStore.getRun();
		if (run == null) {
			throw new IllegalArgumentException("No compute of " + project.name() + " is chosen");
		}
		String geometryFile = BasinFileNames.forBasin(project.getBasinProxy(run.getBasinName())).toString();
		SpatialResultsWriter results = new SpatialResultsWriter(run.specificationFor((AbstractComputeRun) null).getFilePath(true), false);
		try {
			// The subbasins' records of the variable, and their cells in the order of the values.
			List<SpatialVariable> records = new ArrayList<>();
			List<List<DiscretizationElement>> cells = new ArrayList<>();
			String crs = "";
			Envelope extent = new Envelope();
			double size = 0.0;
			for (SpatialVariable record : results.getRecords()) {
				if (record.getType() == gridSource.getType()) {
					DiscretizationQuery query = DiscretizationQuery.builder().forElement(record.getDescription())
							.forLayer("discretization").inFile(geometryFile).build();
					records.add(record);
					cells.add(query.getElements());
					crs = query.getSpatialReference();
					for (DiscretizationElement cell : query.getElements()) {
						extent.expandToInclude(cell.getGeometry().getEnvelopeInternal());
						// A cell cut by the subbasin's edge is smaller than the grid's cells.
						size = Math.max(size, Math.sqrt(cell.getGeometry().getArea()));
					}
				}
			}
			if (records.isEmpty() || size <= 0.0) {
				throw new IllegalArgumentException("No subbasin of " + run.getName() + " has cells of " + gridSource.getName());
			}
			GridGeometry grid = GridGeometry.builder().originX(extent.getMinX()).originY(extent.getMaxY())
					.cellWidth(size).cellHeight(-size).cols((int) Math.round(extent.getWidth() / size))
					.rows((int) Math.round(extent.getHeight() / size)).projection(crs).build();
			for (int d = 0; d < dates.length; d++) {
				float[] raster = new float[grid.getCellCount()];
				Arrays.fill(raster, NO_DATA);
				for (int r = 0; r < records.size(); r++) {
					float[] values = results.readSeries(records.get(r), dates[d], dates[d]);
					for (int i = 0; i < values.length && i < cells.get(r).size(); i++) {
						Point centre = cells.get(r).get(i).getGeometry().getInteriorPoint();
						int column = (int) ((centre.getX() - grid.originX()) / size);
						int row = (int) ((grid.originY() - centre.getY()) / size);
						raster[row * grid.cols() + column] = values[i];
					}
				}
				try (GdalRasterWriter writer = GdalRasterWriter.builder().path(pathFor(dates[d], dates.length))
						.coverage(grid).noDataValue(NO_DATA).build()) {
					for (int i = 0; i < raster.length; i++) {
						writer.setCell(i, raster[i]);
					}
				} catch (Exception e) {
					throw new IllegalStateException(e.getMessage(), e);
				}
				support.firePropertyChange("progress", null, (d + 1) * 100 / dates.length);
			}
		} finally {
			results.close();
		}
	}

	/**
	 * @return the output path for one file, or the path with the time before its extension
	 */
	private String pathFor(ZonedDateTime date, int count) {
		if (count == 1) {
			return outputPath;
		}
		int dot = outputPath.lastIndexOf('.');
		String stem = dot > outputPath.lastIndexOf('/') && dot > outputPath.lastIndexOf('\\')
				? outputPath.substring(0, dot) : outputPath;
		String extension = stem.length() < outputPath.length() ? outputPath.substring(stem.length()) : "";
		return stem + "_" + date.format(STAMP) + extension;
	}
}
