package hms.model;

/** SKELETON */
public class InputFileParser {
}
