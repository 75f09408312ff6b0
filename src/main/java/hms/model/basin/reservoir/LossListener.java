package hms.model.basin.reservoir;

/**
 * An evaporation method of a reservoir as another method sees it when it takes over its settings:
 * the method's type tells whether the settings fit.
 */
public interface LossListener {

    /**
     * @return the method's type
     */
    EvaporationType getType();
}
