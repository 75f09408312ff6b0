package hms.model.basin.identifier;

import hms.model.Category;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

import java.util.Arrays;

/**
 * This enum contains the options to access all model elements by name or other identifier.
 */
public enum IdentifierField implements ModelOption {

    /**
     * Name of element for searching.
     */
    ELEMENT_NAME("name", "Name"),

    /**
     * First index of element for searching.
     */
    INDEX_I("index_i", "Index I"),

    /**
     * Second index of element for searching.
     */
    INDEX_J("index_j", "Index J");

    private final String internalName;

    private final String displayKey;

    private final String noBlanksName;

    /**
     * Construct the field information.
     *
     * @param internalName
     *            name as it appears in files and xml
     * @param displayKey
     *            how name appears to the user
     */
    private IdentifierField(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.noBlanksName = StringUtil.removeBlanks(internalName);
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        // values() is in declaration order and enums compare by ordinal, so the search returns the
        // ordinal. The index is therefore ordinal plus 1: ELEMENT_NAME 1, INDEX_I 2, INDEX_J 3.
        // Reordering the constants changes these indices.
        return Arrays.binarySearch(IdentifierField.values(), this) + 1;
    }

    @Override
    public String getDisplayName(boolean inMessage) {
        // Returns the stored text directly and ignores inMessage; no message lookup is done.
        return displayKey;
    }

    @Override
    public CategoryType getCategory() {
        return Category.UNDEFINED;
    }

    @Override
    public String getDescription() {
        // The description is the internal name, such as "index_i".
        return internalName;
    }

}
