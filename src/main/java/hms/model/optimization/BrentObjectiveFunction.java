package hms.model.optimization;
public class BrentObjectiveFunction {
}
