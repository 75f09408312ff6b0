package hms.model.basin.erosion;

/** TODO */
public enum AguVersion {
    SIMPLE_4, AGU_20;
}
