package hms.gui.basin;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.objective.DataSeries;

import java.util.Comparator;
import java.util.List;

/**
 * Orders a trial's objective series by the position of their element in the basin model, so a
 * trial made from an unordered set of points gets the same order each time. Series whose element
 * the model lacks come last, by name.
 */
class SeriesComparator implements Comparator<DataSeries> {

    /** The basin model's elements, in its order. */
    private final List<BasinElement> elements;

    /**
     * @param basinModel the basin model whose element order is used
     */
    SeriesComparator(BasinModel basinModel) {
        this.elements = basinModel == null ? List.of() : basinModel.getElementList();
    }

    @Override
    public int compare(DataSeries first, DataSeries second) {
        int result = Integer.compare(
                ObjectiveTargetComparator.position(elements, first.getElementName()),
                ObjectiveTargetComparator.position(elements, second.getElementName()));
        if (result == 0) {
            result = Comparator.nullsLast(String::compareTo)
                    .compare(first.getElementName(), second.getElementName());
        }
        return result;
    }
}
