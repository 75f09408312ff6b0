package hms.model.data.gage;

import hms.model.Project;

import java.util.Map;

/**
 * What a {@link GageLoader} resolves file names against: the project directory, the file the gages
 * are read from, and a map from saved file names to the names to use instead.
 *
 * @param projectDir the project directory
 * @param source the file the gages are read from
 * @param options saved file names mapped to the names to use, or null
 */
record LoaderSettings(String projectDir, String source, Map<String, String> options) {

	/** No project, source or mapping. */
	static final LoaderSettings DEFAULT = new LoaderSettings("", "", null);

	/**
	 * @param project the project whose directory relative names resolve against
	 * @return settings with that project
	 */
	LoaderSettings withProject(Project project) {
		return new LoaderSettings(project.projectDirectory(), source, options);
	}

	/**
	 * @param value the file the gages are read from
	 * @return settings with that source
	 */
	LoaderSettings withSource(String value) {
		return new LoaderSettings(projectDir, value, options);
	}

	/**
	 * @param value saved file names mapped to the names to use
	 * @return settings with that mapping
	 */
	LoaderSettings withOptions(Map<String, String> value) {
		return new LoaderSettings(projectDir, source, value);
	}
}
