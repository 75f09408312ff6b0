package hms.model.data;

/**
 * SKELETON
 */
public interface DataVariantListener {
}
