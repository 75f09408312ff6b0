package hms.model.basin.erosion;

/** TODO */
public class RichardsonZaki extends SettlingVelocityBase { public RichardsonZaki(hms.model.basin.BasinElement parent) { super(parent); } }
