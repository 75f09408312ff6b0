package hms.model.optimization.evolution;
public class StepListener extends hms.model.optimization.SearchListener {
 public StepListener(hms.model.optimization.SearchMethod s) { super(s); }
}
