package hms.model.basin;

/**
 * Builds the reference that names a computation point: a basin name and an element name.
 */
public class BasinElementBuilder {

    private String basinName = "";
    private String elementName = "";

    /**
     * @param name the name of the basin model
     * @return this builder
     */
    public BasinElementBuilder basinName(String name) {
        basinName = name;
        return this;
    }

    /**
     * @param name the name of the element
     * @return this builder
     */
    public BasinElementBuilder elementName(String name) {
        elementName = name;
        return this;
    }

    /**
     * @return the reference
     */
    public BasinElement build() {
        return new BasinElement(basinName, elementName);
    }
}
