package hms.gui.results.export;

import hms.model.data.SpatialVariable;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ProjectBase;
import hms.spatial.hdfwriter.SpatialResultsWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Exports the spatial results of a compute to text files in a directory: for each variable and
 * time, one file named by the element, the variable and the time, holding the values of the
 * element's cells, one a line, in the order of the results file.
 */
public class SpatialResultsExporter {

	/** The text a file name gets for its time. */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");

	private final String directory;
	private final ProjectBase project;

	/**
	 * @param directory the directory the files go to
	 * @param project   the compute whose spatial results are exported
	 */
	public SpatialResultsExporter(String directory, ProjectBase project) {
		this.directory = directory;
		this.project = project;
	}

	/**
	 * Writes the values of a variable at each time.
	 *
	 * @param variable the variable
	 * @param dates    the times
	 * @throws UncheckedIOException when a file cannot be written
	 */
	public void export(SpatialVariable variable, ZonedDateTime[] dates) {
		String path = project.specificationFor((AbstractComputeRun) null).getFilePath(true);
		SpatialResultsWriter results = new SpatialResultsWriter(path, false);
		try {
			for (ZonedDateTime date : dates) {
				float[] values = results.readSeries(variable, date, date);
				Path file = Path.of(directory, variable.getDescription() + "_" + variable.getType().name() + "_"
						+ date.format(STAMP) + ".txt");
				try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
					for (float value : values) {
						out.println(value);
					}
					if (out.checkError()) {
						throw new IOException("Could not write " + file);
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		} finally {
			results.close();
		}
	}
}
