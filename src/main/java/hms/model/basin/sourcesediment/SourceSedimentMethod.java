package hms.model.basin.sourcesediment;

/** TODO */
public enum SourceSedimentMethod { NONE; }
