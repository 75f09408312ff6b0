package hms.model.optimization;
public class ElementCache {
}
