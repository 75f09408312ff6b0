package hms.gui.basin;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.objective.ObjectiveTarget;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;

/**
 * Orders objective targets by the position of their element in the basin model, then by the
 * start and end of their time windows. Targets whose element the model lacks come last, by name.
 */
class ObjectiveTargetComparator implements Comparator<ObjectiveTarget> {

    /** The basin model's elements, in its order. */
    private final List<BasinElement> elements;

    /**
     * @param basinModel the basin model whose element order is used
     */
    ObjectiveTargetComparator(BasinModel basinModel) {
        this.elements = basinModel == null ? List.of() : basinModel.getElementList();
    }

    /**
     * @param elements a basin model's elements, in its order
     * @param name     an element's name
     * @return the element's position, or the largest int when the list lacks it
     */
    static int position(List<BasinElement> elements, String name) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getName().equals(name)) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int compare(ObjectiveTarget first, ObjectiveTarget second) {
        int result = Integer.compare(position(elements, first.getElementName()),
                position(elements, second.getElementName()));
        if (result == 0) {
            result = Comparator.nullsLast(String::compareTo)
                    .compare(first.getElementName(), second.getElementName());
        }
        if (result == 0) {
            result = Comparator.nullsLast(LocalDateTime::compareTo)
                    .compare(first.getStartTime(), second.getStartTime());
        }
        if (result == 0) {
            result = Comparator.nullsLast(LocalDateTime::compareTo)
                    .compare(first.getEndTime(), second.getEndTime());
        }
        return result;
    }
}
