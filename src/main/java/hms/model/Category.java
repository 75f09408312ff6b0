package hms.model;

/**
 * The category of options that belong to no computation method.
 */
public enum Category implements CategoryType {
    UNDEFINED;

    @Override
    public ElementType getElementType() {
        return ElementType.UNDEFINED;
    }

    @Override
    public String getDisplayName() {
        return ElementType.UNDEFINED.getLabel();
    }
}
