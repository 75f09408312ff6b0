package hms.model.basin.sediment;

/** TODO */
public class BasinSettingsListener { public BasinSettingsListener(hms.model.basin.erosion.BasinSettings settings) { } }
