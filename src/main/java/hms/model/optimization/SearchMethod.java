package hms.model.optimization;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchMethod {
    protected final List<SearchListener> listeners = new ArrayList<>();
    protected SearchMethod(OptimizationAnalysis analysis) {}
    protected SearchMethod(SearchMethod other, OptimizationAnalysis analysis) {}
}
