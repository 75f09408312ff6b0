package hms.model.basin.erosion;

/** TODO */
public class BasinSettingsAdapter extends hms.model.basin.sediment.BasinSettingsListener { public BasinSettingsAdapter(BasinSettings settings) { super(settings); } }
