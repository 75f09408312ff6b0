package hms.model.project;

import hms.model.basin.BasinModel;
import hms.model.met.MeteorologicModel;

/**
 * Couples a basin model with a meteorologic model while results are read or computed from them.
 * The met model holds the pair for as long as it is active, so it can resolve the subbasins of the
 * basin model; releasing the pair ends the coupling.
 */
public class ModelPair {

    private final BasinModel basinModel;
    private final MeteorologicModel metModel;
    private boolean active;

    /**
     * Creates an active pair; create couples the met model to it.
     */
    private ModelPair(BasinModel basinModel, MeteorologicModel metModel) {
        this.basinModel = basinModel;
        this.metModel = metModel;
        this.active = true;
    }

    /**
     * Couples the two models. A met model that is still coupled to another active pair refuses
     * the new one.
     *
     * @param basinModel basin model of the pair
     * @param metModel met model of the pair
     * @return the active pair
     */
    public static ModelPair create(BasinModel basinModel, MeteorologicModel metModel) {
        ModelPair pair = new ModelPair(basinModel, metModel);
        if (metModel != null) {
            synchronized (metModel) {
                metModel.setCouple(pair);
            }
        }
        return pair;
    }

    /**
     * Couples the two models; see create.
     *
     * @param basinModel basin model of the pair
     * @param metModel met model of the pair
     * @return the active pair
     */
    public static ModelPair of(BasinModel basinModel, MeteorologicModel metModel) {
        return create(basinModel, metModel);
    }

    /**
     * @return the basin model of the pair
     */
    public BasinModel getBasinModel() {
        return basinModel;
    }

    /**
     * @return the met model of the pair
     */
    public MeteorologicModel getMetModel() {
        return metModel;
    }

    /**
     * @return true until the pair is released
     */
    public synchronized boolean isActive() {
        return active;
    }

    /**
     * Ends the coupling. The met model forgets the pair only while it still holds this one.
     */
    public void release() {
        synchronized (this) {
            if (!active) {
                return;
            }
            active = false;
        }
        if (metModel != null) {
            synchronized (metModel) {
                if (metModel.getCouple() == this) {
                    metModel.setCouple(null);
                }
            }
        }
    }

    /**
     * Ends the coupling; see release.
     */
    public void close() {
        release();
    }

    /**
     * Ends the coupling; see release.
     */
    public void dispose() {
        release();
    }
}
