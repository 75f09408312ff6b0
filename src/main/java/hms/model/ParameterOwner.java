package hms.model;

/**
 * An object that holds parameters of a computation method, such as a component of a basin
 * element. An owner may hand a parameter on to one of its parts, which then owns it.
 *
 * @param <T> the kind of the owner's parts
 */
public interface ParameterOwner<T> {

    /**
     * @param parameter a parameter of this owner
     * @return the part of this owner that holds the parameter, or null when the owner holds it
     *         itself
     */
    default ParameterOwner<?> childFor(UncertaintyParameter parameter) {
        return null;
    }
}
