package hms.model.objective;

import java.time.LocalDateTime;

/**
 * An unchangeable view of an {@link ObjectiveTarget}: the element whose results are compared, the
 * number of the target at that element and the window of the comparison. Searches and result
 * views work from these, so editing the trial's targets does not change a search under way.
 */
public final class DataSeries {

    private final String elementName;
    private final int targetNumber;
    private final LocalDateTime start;
    private final LocalDateTime end;

    /**
     * @param elementName the name of the target element
     * @param targetNumber the number of the target at the element
     * @param start the start of the comparison window
     * @param end the end of the comparison window
     */
    public DataSeries(String elementName, int targetNumber, LocalDateTime start, LocalDateTime end) {
        this.elementName = elementName;
        this.targetNumber = targetNumber;
        this.start = start;
        this.end = end;
    }

    /**
     * Starts a new, editable target; {@link ObjectiveTarget#toImmutable()} turns it into a series.
     *
     * @return an empty target
     */
    public static ObjectiveTarget builder() {
        return new ObjectiveTarget();
    }

    /**
     * @return the name of the target element
     */
    public String getElementName() {
        return elementName;
    }

    /**
     * Result views label a series by its element.
     *
     * @return the name of the target element
     */
    public String getName() {
        return elementName;
    }

    /**
     * The B part of the records written for this series is the element's name.
     *
     * @return the name of the target element
     */
    public String getBPart() {
        return elementName;
    }

    /**
     * Results of a series are kept under its element's name.
     *
     * @return the name of the target element
     */
    public String getObjectiveId() {
        return elementName;
    }

    /**
     * @return the number of the target at its element
     */
    public int getId() {
        return targetNumber;
    }

    /**
     * @return the number of the target at its element, as {@link #getId()}
     */
    public int getIndex() {
        return targetNumber;
    }

    /**
     * @return the start of the comparison window
     */
    public LocalDateTime getStart() {
        return start;
    }

    /**
     * @return the end of the comparison window
     */
    public LocalDateTime getEnd() {
        return end;
    }

    /**
     * @return the start of the comparison window, as {@link #getStart()}
     */
    public LocalDateTime getStartTime() {
        return start;
    }

    /**
     * @return the end of the comparison window, as {@link #getEnd()}
     */
    public LocalDateTime getEndTime() {
        return end;
    }
}
