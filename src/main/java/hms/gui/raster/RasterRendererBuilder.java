package hms.gui.raster;

/**
 * How a raster of spatial results is rendered: the classification method of its symbology and
 * three groups of three drawing options. Built fluently: {@code builder()}, the settings, then
 * {@code build()}.
 */
public final class RasterRendererBuilder {

	private String method = "";
	private final boolean[] primary = new boolean[3];
	private final boolean[] secondary = new boolean[3];
	private final boolean[] tertiary = new boolean[3];
	private boolean built;

	private RasterRendererBuilder() {
	}

	/**
	 * @return a renderer description to fill
	 */
	public static RasterRendererBuilder builder() {
		return new RasterRendererBuilder();
	}

	/**
	 * @param method the classification method of the symbology
	 * @return this description
	 */
	public RasterRendererBuilder withMethod(String method) {
		checkOpen();
		this.method = method == null ? "" : method;
		return this;
	}

	/**
	 * @return this description
	 */
	public RasterRendererBuilder primaryOptions(boolean first, boolean second, boolean third) {
		return set(primary, first, second, third);
	}

	/**
	 * @return this description
	 */
	public RasterRendererBuilder secondaryOptions(boolean first, boolean second, boolean third) {
		return set(secondary, first, second, third);
	}

	/**
	 * @return this description
	 */
	public RasterRendererBuilder tertiaryOptions(boolean first, boolean second, boolean third) {
		return set(tertiary, first, second, third);
	}

	private RasterRendererBuilder set(boolean[] group, boolean first, boolean second, boolean third) {
		checkOpen();
		group[0] = first;
		group[1] = second;
		group[2] = third;
		return this;
	}

	/**
	 * Ends the description; it cannot be changed afterwards.
	 *
	 * @return this description
	 */
	public RasterRendererBuilder build() {
		built = true;
		return this;
	}

	/**
	 * @throws IllegalStateException when the description was already built
	 */
	private void checkOpen() {
		if (built) {
			throw new IllegalStateException("The renderer description is built");
		}
	}

	/**
	 * @return the classification method of the symbology
	 */
	String getMethod() {
		return method;
	}
}
