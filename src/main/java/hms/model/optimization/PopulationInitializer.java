package hms.model.optimization;
public class PopulationInitializer {
}
