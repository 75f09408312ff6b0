/*
 * Holds a basin element's sediment transport method and its six grain-size ratios as editable text
 * for a table row. The constructor copies the values from the element's sediment data and attaches
 * a TransportListener and, for SDR data, a RatioListener. Both listeners route model changes back
 * through the setters, and each setter fires a property change to registered listeners. The
 * is*Changed methods compare the edited text with the live model. compute writes the edits back
 * into the model, and refresh detaches the listeners. Ratios are loaded only when the method is
 * SDR, and cobble and boulder ratios are loaded only under AGU 2.0.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.basin.erosion.AguVersion;
import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.erosion.FallVelocityModelListener;
import hms.model.basin.erosion.SdrBasinSediment;
import hms.model.basin.sediment.SedimentParameter;
import hms.model.basin.erosion.SedimentRatioListener;
import hms.model.basin.erosion.SedimentTransportMethod;
import hms.model.data.DataStore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * This class holds the data and plumbing for
 * a sediment transport method. Used for the new basin
 * editor.
 *   
 */
public class SedimentMethodItem implements ElementView, ParameterSettable {

  /**
   * Name of the SDR method, cached once; isSdr and setParameter compare the text in
   * transportMethod against it.
   */
  private static final String sdrName = SedimentTransportMethod.SDR.getName();
  /**
   * Null unless SDR data has been loaded; the is*Ratio*Changed methods use null to mean there is
   * no model ratio to compare against.
   */
  private SdrBasinSediment basinSediment;
  private final ElementSedimentData basinData;
  /**
   * Listeners added through addPropertyListener receive the old and new values from every setter;
   * PropertyChangeSupport sends nothing when the two are equal and non-null.
   */
  private final PropertyChangeSupport changeSupport;  

  /**
   * Captured once in the constructor; getModel looks up the identifier by this name.
   */
  private final String basinName;

  /**
   * The method is kept as its display name, not as the enum; compute converts it with fromName.
   */
  private String transportMethod;
  private String clayRatio;
  private String siltRatio;
  private String sandRatio;
  private String gravelRatio;
  private String cobbleRatio;
  private String boulderRatio;


  /**
   * Created once in the constructor, whereas ratioListener is replaced on every loadSdrBasin call.
   */
  private final FallVelocityModelListener transportListener;
  private SedimentRatioListener ratioListener;

   /**
    * Dependent on a basin type element.
    * @param source the basin source
    */
  public SedimentMethodItem(SedimentRouting source) {
    // basinData must be set before createTransportListener and loadRatios, because both read it;
    // changeSupport must exist before any listener can call a setter.
    basinName = source.getEntity().getElement().getName();
    basinData = source.getEntity().getElement().getBasinData();
    changeSupport = new PropertyChangeSupport(this);
    transportListener = createTransportListener();
    loadRatios();
  }

  /**
   * Detaches the previous RatioListener so that only one watches the sediment data; basinSediment
   * must already hold the object the new listener should observe.
   */
  private SedimentRatioListener createRatioListener() {
    if (ratioListener != null) {
      ratioListener.detach();
    }
    return new RatioListener(this, basinSediment);
  }

  /**
   * During construction the final field is still null, so the detach branch is skipped.
   */
  private FallVelocityModelListener createTransportListener() {
    if(transportListener != null) {
      transportListener.detach();
    }
    return new TransportListener(this, basinData);
  }

  /**
   * Resets basinSediment and all six texts to empty before reading, so a method other than SDR
   * leaves every ratio as "" with no SDR data loaded. Example: method SDR but AGU version not 2.0,
   * so cobble and boulder stay "".
   */
  private void loadRatios() {
    SedimentTransport dg = basinData.getSedimentData();
    SedimentTransportMethod sm = dg.getTransportMethod();
    transportMethod = sm.getName();
    basinSediment = null;
    clearRatios();
    if (sm == SedimentTransportMethod.SDR
        && dg instanceof SdrBasinSediment sed) {
      // Attaches the ratio listener before the ratios are read, so later model edits reach this
      // item.
      loadSdrBasin();
      clayRatio = toText(sed.getRatio(GrainSizeGroup.CLAY));
      siltRatio = toText(sed.getRatio(GrainSizeGroup.SILT));
      sandRatio = toText(sed.getRatio(GrainSizeGroup.SAND));
      gravelRatio = toText(sed.getRatio(GrainSizeGroup.GRAVEL));
      if (usesAgu20()) {
        cobbleRatio = toText(sed.getRatio(GrainSizeGroup.COBBLE));
        boulderRatio = toText(sed.getRatio(GrainSizeGroup.BOULDER));
      }
    }
  }

  private void loadSdrBasin() {
    basinSediment = (SdrBasinSediment) basinData.getSedimentData();
    ratioListener = createRatioListener();
  }

  /**
   * Also returns true for null, because Objects.equals(null, "") is false.
   */
  private static boolean isNonEmpty(String value) {
    return !Objects.equals(value, "");
  }

  /**
   * Writes the fields directly, so no property change is fired for the cleared ratios.
   */
  private void clearRatios() {
    clayRatio = "";
    siltRatio = "";
    sandRatio = "";
    gravelRatio = "";
    cobbleRatio = "";
    boulderRatio = "";
  }


  public String getTransportMethod() {
    return transportMethod;
  }

  public String getClayRatio() {
    return clayRatio;
  }

  public String getSiltRatio() {
    return siltRatio;
  }

  public String getSandRatio() {
    return sandRatio;
  }

  public String getGravelRatio() {
    return gravelRatio;
  }

  public String getCobbleRatio() {
    return cobbleRatio;
  }

  public String getBoulderRatio() {
    return boulderRatio;
  }

  /**
   * The method change is fired first. Then any method other than SDR wipes the ratios silently.
   * Switching back to SDR does not restore them; only loadRatios or edits refill them.
   */
  public void setTransportMethod(String transportMethod) {
    final String oldTransportMethod = this.transportMethod;
    this.transportMethod = transportMethod;
    changeSupport.firePropertyChange("transportMethod", oldTransportMethod, transportMethod);
    // if the new transportMethod is not SDR then clear
    if(!isSdr()) {
      clearRatios();
    }
  }

  public void setClayRatio(String clayRatio) {
    final String oldClayRatio = this.clayRatio;
    this.clayRatio = clayRatio;
    changeSupport.firePropertyChange("clayRatio", oldClayRatio, clayRatio);
  }

  public void setSiltRatio(String siltRatio) {
    final String oldSiltRatio = this.siltRatio;
    this.siltRatio = siltRatio;
    changeSupport.firePropertyChange("siltRatio", oldSiltRatio, siltRatio);
  }

  public void setSandRatio(String sandRatio) {
    final String oldSandRatio = this.sandRatio;
    this.sandRatio = sandRatio;
    changeSupport.firePropertyChange("sandRatio", oldSandRatio, sandRatio);
  }

  public void setGravelRatio(String gravelRatio) {
    final String oldGravelRatio = this.gravelRatio;
    this.gravelRatio = gravelRatio;
    changeSupport.firePropertyChange("gravelRatio", oldGravelRatio, gravelRatio);
  }

  public void setCobbleRatio(String cobbleRatio) {
    final String oldCobbleRatio = this.cobbleRatio;
    this.cobbleRatio = cobbleRatio;
    changeSupport.firePropertyChange("cobbleRatio", oldCobbleRatio, cobbleRatio);
  }

  public void setBoulderRatio(String boulderRatio) {
    final String oldBoulderRatio = this.boulderRatio;
    this.boulderRatio = boulderRatio;
    changeSupport.firePropertyChange("boulderRatio", oldBoulderRatio, boulderRatio);
  }

  public boolean isTransportMethodChanged() {
    // Reads the model's current sediment data on every call, so an item whose text matches a model
    // change reached through TransportListener reports no change.
    return !transportMethod.equals(basinData.getSedimentData().getTransportMethod().getName());
  }

  /**
   * Same rule for all six ratios. When the method is not SDR, the ratio never counts as changed.
   * When no SDR data is loaded, it counts as changed only if the text is non-empty. Otherwise the
   * model's ratio text is compared with the edit. Example: model clay ratio null and text "" gives
   * toText "" equals "", so not changed.
   */
  public boolean isClayRatioChanged() {
    if(!isSdr()) {
      return false;
    }
    if(basinSediment == null) {
      return isNonEmpty(clayRatio);
    }
    return !toText(basinSediment.getRatio(GrainSizeGroup.CLAY)).equals(clayRatio);
  }

  public boolean isSiltRatioChanged() {
    if(!isSdr()) {
      return false;
    }
    if(basinSediment == null) {
      return isNonEmpty(siltRatio);
    }
    return !toText(basinSediment.getRatio(GrainSizeGroup.SILT)).equals(siltRatio);
  }

  public boolean isSandRatioChanged() {
    if(!isSdr()) {
      return false;
    }
    if(basinSediment == null) {
      return isNonEmpty(sandRatio);
    }
    return !toText(basinSediment.getRatio(GrainSizeGroup.SAND)).equals(sandRatio);
  }

  public boolean isGravelRatioChanged() {
    if(!isSdr()) {
      return false;
    }
    if(basinSediment == null) {
      return isNonEmpty(gravelRatio);
    }
    return !toText(basinSediment.getRatio(GrainSizeGroup.GRAVEL)).equals(gravelRatio);
  }

  public boolean isCobbleRatioChanged() {
    if(!isSdr()) {
      return false;
    }
    if(basinSediment == null) {
      return isNonEmpty(cobbleRatio);
    }
    return !toText(basinSediment.getRatio(GrainSizeGroup.COBBLE)).equals(cobbleRatio);
  }

  public boolean isBoulderRatioChanged() {
    if(!isSdr()) {
      return false;
    }
    if(basinSediment == null) {
      return isNonEmpty(boulderRatio);
    }
    return !toText(basinSediment.getRatio(GrainSizeGroup.BOULDER)).equals(boulderRatio);
  }

  /**
   * Maps a missing ratio to "", so it compares equal to a cleared field.
   */
  private static String toText(ParameterValue pv) {
    return pv == null ? "" : pv.toString();
  }

  /**
   * Reads the project options from the DataStore singleton on each call; this gates cobble and
   * boulder loading here and their editability in SedimentTableModel.
   */
  static boolean usesAgu20() {
    return DataStore.getInstance().getProject().getOptions().getAguVersion().equals(AguVersion.AGU_20);
  }

  /**
   * A null transportMethod gives false.
   */
  private boolean isSdr() {
    return sdrName.equals(transportMethod);
  }

  //
  // Implements ElementView
  //

  @Override
  public String getName() {
    // The row's name is the selected method's name, not the element's name.
    return transportMethod;
  }

  @Override
  public void compute() {
    // fromName resolves the edited text. For any method other than SDR only the transport method
    // is set, and the ratio texts are not written.
    SedimentTransportMethod transport = SedimentTransportMethod.fromName(transportMethod);
    if (!isSdr()) {
      // if selected method is not SDR then just use that for the transport
      basinData.setTransportMethod(transport);
    } else {
      // select SDR for transport. Set the ratios
      basinData.setTransportMethod(SedimentTransportMethod.SDR);
      // Re-reads the model after the switch to SDR, because basinSediment may be null or refer to
      // data from before the switch; the cast throws ClassCastException if the data is not
      // SdrBasinSediment.
      loadSdrBasin();
      // All six ratios are written as text whatever the AGU version, so cobble and boulder receive
      // whatever the fields hold, usually "" when not loaded.
      basinSediment.setRatio(GrainSizeGroup.CLAY, clayRatio);
      basinSediment.setRatio(GrainSizeGroup.SILT, siltRatio);
      basinSediment.setRatio(GrainSizeGroup.SAND, sandRatio);
      basinSediment.setRatio(GrainSizeGroup.GRAVEL, gravelRatio);
      basinSediment.setRatio(GrainSizeGroup.COBBLE, cobbleRatio);
      basinSediment.setRatio(GrainSizeGroup.BOULDER, boulderRatio);

    }
  }

  // Interface ParameterSettable

  @Override
  public void setParameter(String parameterName , String newValue) {
    // Rejects every parameter unless the method is SDR; a resolved parameter other than the six
    // ratios leaves the state unchanged.
    if(!sdrName.equals(transportMethod)) {
      throw new IllegalArgumentException("Invalid parameter = " + parameterName);
    }
    SedimentParameter param = SedimentParameter.fromName(parameterName, false);
    if(param.equals(SedimentParameter.CLAY_RATIO)) {
      setClayRatio(newValue);
    } else if(param.equals(SedimentParameter.SAND_RATIO)) {
      setSandRatio(newValue);
    } else if(param.equals(SedimentParameter.SILT_RATIO)) {
      setSiltRatio(newValue);
    } else if(param.equals(SedimentParameter.GRAVEL_RATIO)) {
      setGravelRatio(newValue);
    } else if(param.equals(SedimentParameter.COBBLE_RATIO)) {
      setCobbleRatio(newValue);
    } else if(param.equals(SedimentParameter.BOULDER_RATIO)) {
      setBoulderRatio(newValue);
    }
  }

  // Interface ElementView

  @Override
  public ElementIdentifier getModel() {
    // Uses the name captured at construction.
    return ReachKeys.lookup(basinName);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void refresh() {
    // After this the item no longer follows model changes; ratioListener is null when SDR data was
    // never loaded.
    transportListener.detach();
    if(ratioListener != null) {
      ratioListener.detach();
    }
  }
}
