package hms.model.data;

/**
 * SKELETON
 */
public interface GageMetadata {
}
