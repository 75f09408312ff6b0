package hms.model.data.window;

/**
 * The model location that a variant of a data record is linked to: the model, the location and
 * parameter in it, and the DSS file the model writes.
 */
public final class DataLocationBuilder {

	private boolean linked;
	private String modelName;
	private String location;
	private String parameter;
	private String dssFileName;

	private DataLocationBuilder() {
	}

	/** @return an unlinked location */
	public static DataLocationBuilder create() {
		return new DataLocationBuilder();
	}

	/**
	 * @param value whether the variant is linked to a model
	 * @return this builder
	 */
	public DataLocationBuilder setLinked(boolean value) {
		linked = value;
		return this;
	}

	/**
	 * @param value the model's name
	 * @return this builder
	 */
	public DataLocationBuilder setModelName(String value) {
		modelName = value;
		return this;
	}

	/**
	 * @param value the location in the model
	 * @return this builder
	 */
	public DataLocationBuilder setLocation(String value) {
		location = value;
		return this;
	}

	/**
	 * @param value the parameter at the location
	 * @return this builder
	 */
	public DataLocationBuilder setParameter(String value) {
		parameter = value;
		return this;
	}

	/**
	 * @param value the DSS file the model writes
	 * @return this builder
	 */
	public DataLocationBuilder setDssFileName(String value) {
		dssFileName = value;
		return this;
	}

	/**
	 * @param value whether the variant is linked to a model, as {@link #setLinked(boolean)}
	 * @return this builder
	 */
	public DataLocationBuilder linked(boolean value) {
		return setLinked(value);
	}

	/**
	 * @param value the model's name, as {@link #setModelName(String)}
	 * @return this builder
	 */
	public DataLocationBuilder model(String value) {
		return setModelName(value);
	}

	/**
	 * @param value the location in the model, as {@link #setLocation(String)}
	 * @return this builder
	 */
	public DataLocationBuilder location(String value) {
		return setLocation(value);
	}

	/**
	 * @param value the parameter at the location, as {@link #setParameter(String)}
	 * @return this builder
	 */
	public DataLocationBuilder parameter(String value) {
		return setParameter(value);
	}

	/**
	 * @param value the DSS file the model writes, as {@link #setDssFileName(String)}
	 * @return this builder
	 */
	public DataLocationBuilder dssFile(String value) {
		return setDssFileName(value);
	}
}
