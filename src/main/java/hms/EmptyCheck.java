package hms;

import hms.geo.Angle;
import hms.model.UncertaintyParameter;

/**
 * Object whose equals method reports whether the other object is empty: null,
 * an unset ParameterValue, Angle or UncertaintyParameter, or an object whose
 * string form is empty.
 */
public class EmptyCheck {
    /**
     * The answer depends only on the argument, never on this object.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other == null) {
            result = true;
        } else if (other instanceof ParameterValue) {
            result = ((ParameterValue) other).hasValue() ? false : true;
        } else if (other instanceof Angle) {
            result = ((Angle) other).hasValue() ? false : true;
        } else if (other instanceof UncertaintyParameter) {
            // The result of getValue() is dereferenced, so it must not be null here.
            result = ((UncertaintyParameter) other).getValue().hasValue() ? false : true;
        } else {
            // Any other object counts as empty only when its string form has no characters.
            result = other.toString().isEmpty();
        }
        return result;
    }
}
