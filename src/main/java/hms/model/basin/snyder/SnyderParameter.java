package hms.model.basin.snyder;

public enum SnyderParameter {
 STREAM_LENGTH;
}
