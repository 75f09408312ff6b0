package app.model.basin.loss;

/**
 * One layer of a soil moisture account as a compute leaves it: the water it holds, what it can
 * still take, and what it drains to the layer below.
 */
public class AccountLayer {

    private final double depth;
    private final double deficit;
    private final double percolation;
    private final boolean active;

    /**
     * @param active true when the layer takes part in the account
     * @param depth the water the layer holds, in millimetres
     * @param deficit the water the layer can still take, in millimetres
     * @param percolation the water the layer drained in the last step, in millimetres
     */
    public AccountLayer(boolean active, double depth, double deficit, double percolation) {
        this.active = active;
        this.depth = depth;
        this.deficit = deficit;
        this.percolation = percolation;
    }

    /** @return true when the layer takes part in the account */
    public boolean isActive() { return active; }
    /** @return true when the layer takes part in the account, see isActive */
    public boolean getSetting() { return active; }
    /** @return the water the layer holds, in millimetres */
    public double getDepth() { return depth; }
    /** @return the water the layer can still take, in millimetres */
    public double getDeficit() { return deficit; }
    /** @return the water the layer drained in the last step, in millimetres */
    public double getPercolation() { return percolation; }
}
