package hms.export;

/**
 * The base of the exporters, which write an object to a file in one text format each. An
 * exporter is made by a {@link Builder}, which holds the object and the file path.
 */
public abstract class Exporter {

    /** The object written. */
    protected final Object object;

    /** The path of the file written. */
    protected final String path;

    /**
     * @param builder the builder holding the object and the file path
     */
    protected Exporter(Builder builder) {
        this.object = builder.object;
        this.path = builder.path;
    }

    /**
     * Writes the object to the file.
     */
    public abstract void export();

    /**
     * Collects the object and the file path of an export and makes the exporter of a format.
     */
    public static final class Builder {

        /** The object written. */
        private Object object;

        /** The path of the file written. */
        private String path;

        /**
         * @param object the object to write
         * @return this builder
         */
        public Builder object(Object object) {
            this.object = object;
            return this;
        }

        /**
         * @param path the path of the file to write
         * @return this builder
         */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * @return an exporter that writes the object as JSON
         */
        public Exporter json() {
            return new JsonExporter(this);
        }

        /**
         * @return an exporter that writes the object as XML
         */
        public Exporter xml() {
            return new XmlExporter(this);
        }
    }
}
