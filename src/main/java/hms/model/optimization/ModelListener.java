package hms.model.optimization;
public class ModelListener {
}
