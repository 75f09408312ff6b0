package hms.model.optimization;
public class ScalerObjective {
}
