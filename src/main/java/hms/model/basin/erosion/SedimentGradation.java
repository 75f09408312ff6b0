/*
 * Defines a twenty-class grain size scale and hands it to GradeScale. The scale runs from Clay
 * through four silt, five sand, five gravel, two cobble and three boulder classes. In each entry
 * the first bound is about twice the second, and each entry's first bound equals the next entry's
 * second bound, so the classes tile the range from .002 to 2048 without gaps. The copy constructor
 * defers entirely to GradeScale. Every instance reports AguVersion.AGU_20 as its gradation
 * standard.
 */
package hms.model.basin.erosion;

public class SedimentGradation extends GradeScale implements SoilProfile {

  /**
   * Entries run from finest to coarsest, and the same static array is passed to super by every
   * default-constructed instance.
   */
  private static final GrainSizeClass[] SIZE_CLASSES = {
          new GrainSizeClass("Clay", "PE3_D_Clay", .004, .002, GrainSizeGroup.CLAY),
          new GrainSizeClass("VFSilt", "PE3_D_VFM", .008, .004, GrainSizeGroup.SILT),
          new GrainSizeClass("FSilt", "PE3_D_FM", .016, .008, GrainSizeGroup.SILT),
          new GrainSizeClass("MSilt", "PE3_D_MM", .031, .016, GrainSizeGroup.SILT),
          new GrainSizeClass("CSilt", "PE3_D_CM", .0625, .031, GrainSizeGroup.SILT),
          new GrainSizeClass("VFSand", "PE3_D_VFS", .125, .0625, GrainSizeGroup.SAND),
          new GrainSizeClass("FSand", "PE3_D_FS", .25, .125, GrainSizeGroup.SAND),
          new GrainSizeClass("MSand", "PE3_D_MS", .5, .25, GrainSizeGroup.SAND),
          new GrainSizeClass("CSand", "PE3_D_CS", 1, .5, GrainSizeGroup.SAND),
          new GrainSizeClass("VCSand", "PE3_D_VCS", 2, 1, GrainSizeGroup.SAND),
          new GrainSizeClass("VFGravel", "PE3_D_VFG", 4, 2, GrainSizeGroup.GRAVEL),
          new GrainSizeClass("FGravel", "PE3_D_FG", 8, 4, GrainSizeGroup.GRAVEL),
          new GrainSizeClass("MGravel", "PE3_D_MG", 16, 8, GrainSizeGroup.GRAVEL),
          new GrainSizeClass("CGravel", "PE3_D_CG", 32, 16, GrainSizeGroup.GRAVEL),
          new GrainSizeClass("VCGravel", "PE3_D_VCG", 64, 32, GrainSizeGroup.GRAVEL),
          new GrainSizeClass("SmCobble", "PE3_D_SC", 128, 64, GrainSizeGroup.COBBLE),
          new GrainSizeClass("LgCobble", "PE3_D_LC", 256, 128, GrainSizeGroup.COBBLE),
          new GrainSizeClass("SmBoulder", "PE3_D_SB", 512, 256, GrainSizeGroup.BOULDER),
          new GrainSizeClass("MdBoulder", "PE3_D_MB", 1024, 512, GrainSizeGroup.BOULDER),
          new GrainSizeClass("LgBoulder", "PE3_D_LB", 2048, 1024, GrainSizeGroup.BOULDER)
  };

  public SedimentGradation() {
    super(SIZE_CLASSES);
  }

  /**
   * Copying is left to GradeScale's copy constructor, with no extra state added here.
   */
  public SedimentGradation(SedimentGradation source) {
    super(source);
  }

  @Override
  public AguVersion getGradationStandard() {
    return AguVersion.AGU_20;
  }

}
