package hms.gui.raster;

import hms.map.color.RasterDisplayProperties;

/**
 * The display properties of a raster together with the description of its renderer, as the
 * raster editor shows them.
 */
public class RasterRenderSettings {

	private final RasterDisplayProperties properties;
	private final RasterRendererBuilder renderer;

	/**
	 * @param properties the raster's display properties
	 * @param renderer   the description of its renderer
	 */
	public RasterRenderSettings(RasterDisplayProperties properties, RasterRendererBuilder renderer) {
		this.properties = properties;
		this.renderer = renderer;
	}

	/**
	 * @return the raster's display properties
	 */
	RasterDisplayProperties getProperties() {
		return properties;
	}

	/**
	 * @return the classification method the raster is rendered with
	 */
	String getMethod() {
		return renderer.getMethod();
	}
}
