package hms.model.basin.routing;

/**
 * The volumes of a reach's compute that its continuity is checked with: inflow plus initial storage
 * against outflow plus final storage.
 */
public class VolumeBalance {

    private double inflowVolume;
    private double outflowVolume;
    private double initialStorage;
    private double finalStorage;

    /** @return the volume that flowed in */
    public double getInflowVolume() {
        return inflowVolume;
    }

    /** @param volume the volume that flowed in */
    public void setInflowVolume(double volume) {
        inflowVolume = volume;
    }

    /** @return the volume that flowed out */
    public double getOutflowVolume() {
        return outflowVolume;
    }

    /** @param volume the volume that flowed out */
    public void setOutflowVolume(double volume) {
        outflowVolume = volume;
    }

    /** @return the storage at the start */
    public double getInitialStorage() {
        return initialStorage;
    }

    /** @param volume the storage at the start */
    public void setInitialStorage(double volume) {
        initialStorage = volume;
    }

    /** @return the storage at the end */
    public double getFinalStorage() {
        return finalStorage;
    }

    /** @param volume the storage at the end */
    public void setFinalStorage(double volume) {
        finalStorage = volume;
    }
}
