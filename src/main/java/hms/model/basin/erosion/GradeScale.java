package hms.model.basin.erosion;

/**
 * A grade scale: the grain size classes of a soil profile. Each profile holds its own copies of
 * the classes, so the flow a reach sets on them stays with that profile.
 */
public abstract class GradeScale implements SoilProfile {

    private final GrainSizeClass[] elements;

    /**
     * @param classes the classes of the scale, from the finest
     */
    protected GradeScale(GrainSizeClass[] classes) {
        elements = new GrainSizeClass[classes.length];
        for (int i = 0; i < classes.length; i++) {
            elements[i] = new GrainSizeClass(classes[i]);
        }
    }

    /**
     * @param source the profile whose classes are copied
     */
    protected GradeScale(GradeScale source) {
        this(source.elements);
    }

    @Override
    public int getElementCount() {
        return elements.length;
    }

    @Override
    public GrainSizeClass getElement(int index) {
        return elements[index];
    }

    @Override
    public GrainSizeClass[] getElements() {
        return elements.clone();
    }
}
