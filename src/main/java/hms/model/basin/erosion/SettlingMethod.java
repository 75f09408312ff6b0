package hms.model.basin.erosion;

/** TODO */
public enum SettlingMethod { CLEAR_WATER, KUMBHAKAR, RICHARDSON_ZAKI; }
