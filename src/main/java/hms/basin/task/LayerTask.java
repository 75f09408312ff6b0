/*
 * Copies one named layer of a basin model's geometry files into a vector file at the destination,
 * and is the base that LayerTaskBuilder falls back to for layers without a dedicated subclass. The
 * default run reads every feature of the layer together with its source reference system and
 * writes them under the same layer name. Subclasses replace run but share the fields the builder
 * fills.
 */
package hms.basin.task;

import hms.Bootstrap;
import hms.fileio.FeatureSet;
import hms.fileio.FeatureSource;
import hms.fileio.VectorFileWriter;
import hms.model.basin.BasinFiles;
import hms.model.basin.BasinModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Path;

public class LayerTask implements Runnable {

	static {
		// Runs once when the class is initialized, so before any task of this class or a subclass
		// can run.
		Bootstrap.initialize();
	}

	final BasinModel basin;
	final String layerName;
	final boolean withAttributes;
	final Path destination;
	/**
	 * Listeners can be added and removed, but LayerTask itself fires no events on this support.
	 */
	final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	LayerTask(LayerTaskBuilder builder) {
		this.basin = builder.basin;
		this.layerName = builder.layerName;
		this.withAttributes = builder.withAttributes;
		this.destination = builder.destination;
	}

	public static LayerTaskBuilder builder() {
		return new LayerTaskBuilder();
	}

	@Override
	public void run() {
		String source = resolveSource(layerName);
		FeatureSource fs = FeatureSource.builder()
			.setPath(source)
			.setLayerName(layerName)
			.build();
		String geometryCrs = fs.getSpatialReferenceWkt();
		// The set keeps the source's own reference system, so features are copied without
		// reprojection.
		FeatureSet set = FeatureSet.of(fs.readFeatures(), geometryCrs);
		VectorFileWriter.builder()
			.setPath(destination.toString())
			.setLayerName(layerName)
			.build().write(set);
	}

	/**
	 * Only the "breakpoints" layer has a separate file; every other layer name is read from the
	 * model's main geometry file.
	 */
	private String resolveSource(String layerName) {
		BasinFiles files = basin.getFiles();
		if ("breakpoints".equals(layerName)) {
			return files.getBreakpointsPath();
		}
		return files.getPath();
	}

	public void addChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
}
