package hms.model.project;

import hms.model.data.NameSorter;

import java.util.Comparator;

/**
 * Orders control entries by name with the project's name comparator.
 */
public class ControlOrder implements Comparator<ControlInfo> {

    @Override
    public int compare(ControlInfo a, ControlInfo b) {
        return NameSorter.getComparator().compare(a.getName(), b.getName());
    }
}
