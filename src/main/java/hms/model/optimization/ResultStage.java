package hms.model.optimization;
public enum ResultStage {
 FINAL, INTERMEDIATE
}
