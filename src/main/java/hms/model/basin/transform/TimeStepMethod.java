package hms.model.basin.transform;

public enum TimeStepMethod {
 FIXED, ADAPTIVE;
}
