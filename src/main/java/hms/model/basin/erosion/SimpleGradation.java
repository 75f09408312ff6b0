package hms.model.basin.erosion;

/**
 * The four-class grade scale: clay, silt, sand and gravel, each one class with the bounds of its
 * sediment class.
 */
public class SimpleGradation extends GradeScale {

    /**
     * Ordered from finest to coarsest, with the upper bound first and the lower bound second.
     */
    private static final GrainSizeClass[] SIZE_CLASSES = {
            new GrainSizeClass("Clay", "PE3_D_Clay", .004, .002, GrainSizeGroup.CLAY),
            new GrainSizeClass("Silt", "PE3_D_Silt", .0625, .004, GrainSizeGroup.SILT),
            new GrainSizeClass("Sand", "PE3_D_Sand", 2, .0625, GrainSizeGroup.SAND),
            new GrainSizeClass("Gravel", "PE3_D_Gravel", 64, 2, GrainSizeGroup.GRAVEL)
    };

    /** Builds the four classes. */
    public SimpleGradation() {
        super(SIZE_CLASSES);
    }

    @Override
    public AguVersion getGradationStandard() {
        return AguVersion.SIMPLE_4;
    }
}
