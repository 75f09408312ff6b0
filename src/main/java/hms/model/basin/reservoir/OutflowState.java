package hms.model.basin.reservoir;

/**
 * The state a rule-based reservoir solves its release in during one step: the water budget's
 * terms and the release limits of the current rules.
 */
public class OutflowState {

    /** The step's length in seconds. */
    public double intervalSeconds;
    /** The pool elevation at the step's start. */
    public double stage;
    /** The release through the main outlet. */
    public double mainRelease;
    /** The release through the auxiliary outlet. */
    public double auxRelease;
    /** The mean inflow over the step. */
    public double averageInflow;
    /** The storage at the step's start, in cubic meters. */
    public double startStorage;
    /** The storage the zone's guide curve aims at, in cubic meters. */
    public double zoneStorage;
    /** The pool elevation of the guide curve's storage. */
    public double zoneStage;
    /** True when the release aims at the guide curve's storage. */
    public boolean targetZone;
    /** The release at the step's start. */
    public double startRelease;
    /** The least release the rules allow. */
    public double minRelease;
    /** The most release the rules allow. */
    public double maxRelease;
}
