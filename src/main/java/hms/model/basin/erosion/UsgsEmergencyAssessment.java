package hms.model.basin.erosion;

/** TODO */
public class UsgsEmergencyAssessment extends UsgsEmergencyDebrisFlow { }
