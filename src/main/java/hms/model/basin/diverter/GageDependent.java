/*
 * Listener on a FlowDiversionMethod whose onGageNameChanged hook, empty here, receives new gage
 * names.
 */
package hms.model.basin.diverter;

public class GageDependent extends DiverterListener {

    public GageDependent(FlowDiversionMethod c) {
        super(c);
    }

    public void onGageNameChanged(String name) {
    }
}
