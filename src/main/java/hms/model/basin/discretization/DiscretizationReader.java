package hms.model.basin.discretization;

/**
 * Reads discretizations from their files.
 */
public final class DiscretizationReader {

    private static final DiscretizationReader INSTANCE = new DiscretizationReader();

    private DiscretizationReader() {
    }

    /**
     * @return the reader
     */
    public static DiscretizationReader instance() {
        return INSTANCE;
    }

    /**
     * @param path a region file
     * @return a builder of the discretization the file holds
     */
    public Builder load(String path) {
        return new Builder().setFilePath(path);
    }
}
