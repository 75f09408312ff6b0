package hms.util;

/**
 * Why a correlation matrix is not usable.
 */
public enum MatrixStatus {
    /** There is no matrix, or it is empty. */
    NULL_MATRIX,
    /** An entry is infinite or not a number. */
    NON_FINITE_ENTRY,
    /** The matrix is not square of the expected size, or not symmetric. */
    WRONG_DIMENSIONS,
    /** The matrix has a negative eigenvalue. */
    NOT_POSITIVE_SEMIDEFINITE
}
