package hms.model;

/**
 * Collects the settings of a ProjectArchiver: the project to copy, the directory to copy it to,
 * the name its own files take there, and whether the archive directory is copied along.
 */
class ArchiverBuilder {

    Project project;
    String destination;
    String prefix;
    boolean excludeArchive;

    /**
     * @param project the project whose files are copied
     * @return this builder
     */
    ArchiverBuilder project(Project project) {
        this.project = project;
        return this;
    }

    /**
     * @param directory the directory the files are copied to
     * @return this builder
     */
    ArchiverBuilder directory(String directory) {
        this.destination = directory;
        return this;
    }

    /**
     * @param name the project name that files named after the project take in the copy
     * @return this builder
     */
    ArchiverBuilder projectName(String name) {
        this.prefix = name;
        return this;
    }

    /**
     * A renamed project moves whole, so its archive directory is copied too.
     *
     * @param rename true when the copy replaces the project under a new name
     * @return this builder
     */
    ArchiverBuilder rename(boolean rename) {
        this.excludeArchive = rename;
        return this;
    }

    /**
     * @return the archiver with these settings
     */
    ProjectArchiver build() {
        return new ProjectArchiver(this);
    }
}
