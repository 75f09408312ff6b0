package hms.model.data.event;

/**
 * SKELETON
 */
public class DataEvent {
}
