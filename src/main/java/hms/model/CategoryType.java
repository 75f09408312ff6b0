package hms.model;

/**
 * A category of computation methods, such as the loss rate or transform methods of a subbasin or
 * the precipitation methods of a meteorologic model. Each method enum implements it, so a method
 * can be asked which kind of component it belongs to.
 */
public interface CategoryType {

    /**
     * @return the kind of model component whose methods this category holds
     */
    ElementType getElementType();

    /**
     * The component kind read back as the method's category, as written on "Method Category"
     * lines.
     *
     * @return the kind of model component
     */
    default ElementType getCategory() {
        return getElementType();
    }

    /**
     * @return the kind of model component; see getElementType
     */
    default ElementType getGroup() {
        return getElementType();
    }

    /**
     * @return the name that files store for the method, its text form unless it supplies its own
     */
    default String getInternalName() {
        return toString();
    }

    /**
     * @return the name shown for the method; the text form unless a method supplies its own
     */
    default String getDisplayName() {
        return toString();
    }

    /**
     * @return the name shown for the method in titles
     */
    default String getDisplayString() {
        return getDisplayName();
    }

    /**
     * @return the label shown before a parameter name
     */
    default String getLabel() {
        return getDisplayName();
    }

    /**
     * @return the name of the method
     */
    default String getName() {
        return getDisplayName();
    }
}
