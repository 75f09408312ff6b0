/*
 * Collects a model, a layer name, an attribute flag and a destination, then picks the LayerTask
 * subclass by the layer name. It also serves as the TaskContext, giving geometry lookup and layer
 * sources backed by the same model. build requires the model, layer name and destination to be
 * set, while the attribute flag defaults to false.
 */
package hms.basin.task;

import hms.geo.layer.LayerSource;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class LayerTaskBuilder implements TaskContext {

	BasinModel basin;
	String layerName;
	boolean withAttributes;
	Path destination;

	public LayerTaskBuilder setBasin(BasinModel basin) {
		this.basin = basin;
		return this;
	}

	public LayerTaskBuilder setLayerName(String layerName) {
		this.layerName = layerName;
		return this;
	}

	public LayerTaskBuilder setWithAttributes(boolean withAttributes) {
		this.withAttributes = withAttributes;
		return this;
	}

	public LayerTaskBuilder setDestination(String destination) {
		// Paths.get parses the string when it is set, so a malformed path fails here rather than
		// in build.
		this.destination = Paths.get(destination);
		return this;
	}

	/**
	 * Looks elements up by name only, since the model's lookup by name and kind creates an element
	 * that is missing.
	 */
	@Override
	public GeometryStore getGeometryStore() {
		// The lambda reads the basin field when called, not when created, so a later setBasin
		// changes what it sees; for example, asking for a reach's name with the subbasin type
		// returns null.
		return (name, type) -> {
			BasinElement element = basin.getElement(name);
			return element != null && element.getElementType().equals(type) ? element.getGeometry() : null;
		};
	}

	/**
	 * The layers are those of the model's geometry file.
	 */
	@Override
	public LayerSources getLayerSources() {
		return new LayerSources() {
			@Override
			public LayerSource getSubbasinSource() {
				// Each call returns a new LayerSource built with defaults.
				return new LayerSource();
			}

			@Override
			public LayerSource getReachSource() {
				return new LayerSource();
			}
		};
	}

	public LayerTask build() {
		Objects.requireNonNull(basin, "BasinManager must not be null");
		Objects.requireNonNull(layerName, "Layer name must not be null");
		Objects.requireNonNull(destination, "Destination must not be null");
		// Names must match exactly, case and the space in "Identified Streams" included; any other
		// name, "breakpoints" among them, falls back to the plain layer copy.
		return switch (layerName) {
			case "subbasin2d" -> new SubbasinGeometrySource(this);
			case "reach2d" -> new ReachGeometrySource(this);
			case "junction" -> new JunctionTask(this);
			case "discretization" -> new DiscretizationTask(this);
			case "Identified Streams" -> new IdentifiedStreamsTask(this);
			default -> new LayerTask(this);
		};
	}
}
