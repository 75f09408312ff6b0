package hms.model.forecast;

import hms.model.ModelOption;

import java.util.Objects;

/**
 * Stores values that identify the element, the parameter, and the index position
 * of this adjustment.
 */
class CacheKey {

    /**
     * Stores the name of the element being adjusted
     */
    private final String name;

    /**
     * Stores the adjustment target identifier
     */
    private final ModelOption target;

    /**
     * Stores the index position of the record being adjusted
     */
    private final int index;

    /**
    * Constructs an instance of this class.
    * @param name indicates the name of the element being adjusted
    * @param target indicates the name of the selected model option
    * @param index indicates the index position of the record being adjusted
    */
    CacheKey(String name, ModelOption target, int index) {
        // All fields are final, so a key's hash never changes while it sits in a map. Name and
        // target may be null.
        this.name = name;
        this.target = target;
        this.index = index;
    }

    /**
    * Gives the name of the element being adjusted.
    * @return Possible object is {@link String }
    */
    String getName() {
        return name;
    }

    /**
    * Gives the name of the selected model option.
    * @return Possible object is {@link ModelOption }
    */
    public ModelOption getTarget() {
        return target;
    }

    /**
    * Gives the index position of the record being adjusted
    * @return Possible object is {@link int}
    */
    public int getIndex() {
        return index;
    }

    /**
    * Indicates whether the other object references the same values
    * as this instance.
    * @param other indicates the object being compared
    * @return Possible object is {@link boolean}
    */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        CacheKey value = (CacheKey) other;
        // The same three fields feed hashCode, so equal keys always hash alike. The same element
        // and option at another index is a different key.
        return this.index == value.index
                && Objects.equals(this.name, value.name)
                && Objects.equals(this.target, value.target);
    }

    /**
    * Generates the hash code for this entity.
    * @return Possible object is {@link int }
    */
    @Override
    public int hashCode() {
        // Objects.hash accepts null fields and boxes the index.
        return Objects.hash(this.name, this.target, this.index);
    }
}
