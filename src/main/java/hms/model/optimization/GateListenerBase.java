package hms.model.optimization;
public class GateListenerBase {
}
