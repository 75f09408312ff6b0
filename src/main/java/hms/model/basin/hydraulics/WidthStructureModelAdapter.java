package hms.model.basin.hydraulics;

/**
 * Watches a dam breach's settings as its editor shows them; every callback does nothing here.
 */
public class WidthStructureModelAdapter extends StructureModelAdapter {

    /**
     * @param element the breach to watch
     */
    public WidthStructureModelAdapter(WidthStructureModel element) {
        super(element.getStructure());
    }
}
