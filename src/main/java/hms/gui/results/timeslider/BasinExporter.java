package hms.gui.results.timeslider;

import hms.grid.FloatGrid;
import hms.model.Project;
import hms.model.met.MetModel2;
import hms.model.met.depthArea.GriddedPrecip;
import hms.spatial.grid.io.GeoTiffWriter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Exports the gridded precipitation of a meteorologic model of a project to GeoTIFF files: one
 * file for a single time, or one file a time named by the time. Progress is reported to the
 * progress listeners as a percentage under the property "progress".
 */
public class BasinExporter {

	/** The text a file name gets for its time. */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");

	private final String outputPath;
	private final Project project;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * @param outputPath the file to write, or the pattern of the files when there are several
	 * @param project    the project whose model is exported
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
	 * Writes the model's gridded precipitation for each time. The model's grid holds its depth
	 * over the model's span, so each file holds that grid under the name of its time.
	 *
	 * @param gridSource the meteorologic model
	 * @param dates      the times exported
	 * @throws IllegalArgumentException when the model has no gridded precipitation
	 */
	public void export(MetModel2 gridSource, ZonedDateTime[] dates) {
		if (!(gridSource.getPrecipModel() instanceof GriddedPrecip gridded)) {
			throw new IllegalArgumentException("The meteorologic model of " + project.name()
					+ " has no gridded precipitation");
		}
		FloatGrid grid = gridded.toFloatGrid();
		for (int i = 0; i < dates.length; i++) {
			try (GeoTiffWriter raster = GeoTiffWriter.open(pathFor(dates[i], dates.length))) {
				raster.write(grid);
			}
			support.firePropertyChange("progress", null, (i + 1) * 100 / dates.length);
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
