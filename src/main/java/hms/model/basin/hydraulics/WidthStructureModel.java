package hms.model.basin.hydraulics;

/**
 * A structure whose opening has a bottom width that grows over time: a dam breach.
 */
public interface WidthStructureModel {

    /**
     * @return the structure, as its watchers register with it
     */
    StructureModel getStructure();
}
