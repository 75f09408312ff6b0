/*
 * Holds one reach's Muskingum sediment parameters as editable strings: an attenuation value and a
 * travel value for each of six grain-size groups, from clay to boulder. The constructor takes a
 * snapshot of the values from the routing. Edits go through bean setters that fire property
 * changes to registered listeners, and compute writes all twelve values back to the routing. Two
 * listeners keep the entity in step with the model: ParticleSizeAdapter pushes routing changes
 * into the setters, and NameChangeModel tracks reach renames. The isXChanged methods compare each
 * string with the routing's current value, so the table can flag edited cells.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.basin.erosion.AguVersion;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.sediment.MuskingumSedimentRouting;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.sediment.ParticleSizeListener;
import hms.model.basin.sediment.SedimentParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import static hms.model.basin.sediment.SedimentParameter.*;

public class MuskingumSedimentEntity implements Disposable, ElementView, ParameterSettable {

    /**
     * Sediment settings of the reach; also the path to the element name and to the basin-wide AGU
     * version read by isAgu20.
     */
    final ReachSedimentSettings reach;
    private final MuskingumSedimentRouting sediment;
    /**
     * Package-private so NameChangeModel can overwrite it on rename; getName and getModel read it.
     */
    String reachName;
    /**
     * Twelve edit buffers, one attenuation and one travel per grain group. loadFractions fills
     * them, and only compute writes them back.
     */
    private String clayAttenuation;
    private String clayTravel;
    private String siltAttenuation;
    private String siltTravel;
    private String sandAttenuation;
    private String sandTravel;
    private String gravelAttenuation;
    private String gravelTravel;
    private String cobbleAttenuation;
    private String cobbleTravel;
    private String boulderAttenuation;
    private String boulderTravel;
    private final ParticleSizeListener particleListener;
    private final hms.model.ElementListener nameModel;
    /**
     * Package-private because NameChangeModel fires the name event through it directly; every
     * setter also fires through it.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * The source must also be a MuskingumSedimentRouting, or the cast below throws ClassCastException.
     */
    public MuskingumSedimentEntity(SedimentRouting source) {

        // The routing is kept under its Muskingum type for the per-group getters and setters,
        // while reach data is read through the SedimentRouting view.
        sediment = (MuskingumSedimentRouting)source;

        this.reach = source.getReach();
        this.reachName = this.reach.getElement().getName();

        // Created before the listeners, because both send their events through it, either via the
        // setters or directly.
        changeSupport = new PropertyChangeSupport(this);

        particleListener = createParticleModel();
        nameModel = createNameModel();

        // The twelve fields are loaded last, after both listeners exist.
        initialize();
    }

    private hms.model.ElementListener createNameModel() {
        return new NameChangeModel(this, reach.getElement());
    }

    private ParticleSizeListener createParticleModel() {
        return new ParticleSizeAdapter(this, sediment);
    }

    @Override
    public void refresh() {
        // Detaches both model listeners. After this, routing changes and renames no longer reach
        // this entity.
        particleListener.detach();
        nameModel.detach();
    }

    private void initialize() {
        loadFractions();
    }

    /**
     * Each value is stored in its toString form, which is also the form the isXChanged methods
     * compare against.
     */
    private void loadFractions() {

        clayAttenuation = sediment.getAttenuation(GrainSizeGroup.CLAY).toString();
        clayTravel       = sediment.getTravel(GrainSizeGroup.CLAY).toString();

        siltAttenuation = sediment.getAttenuation(GrainSizeGroup.SILT).toString();
        siltTravel       = sediment.getTravel(GrainSizeGroup.SILT).toString();

        sandAttenuation = sediment.getAttenuation(GrainSizeGroup.SAND).toString();
        sandTravel       = sediment.getTravel(GrainSizeGroup.SAND).toString();

        gravelAttenuation = sediment.getAttenuation(GrainSizeGroup.GRAVEL).toString();
        gravelTravel       = sediment.getTravel(GrainSizeGroup.GRAVEL).toString();

        // Cobble and boulder values are only loaded under the AGU 2.0 scale
        boolean agu20 = isAgu20();

        // When the scale is not AGU 2.0, the cobble and boulder fields are left blank; the table
        // model then reports those cells as non-editable and shows nothing in them.
        cobbleAttenuation  =  agu20 ? sediment.getAttenuation(GrainSizeGroup.COBBLE).toString() : "";
        cobbleTravel        =  agu20 ? sediment.getTravel(GrainSizeGroup.COBBLE).toString() : "";

        boulderAttenuation  =  agu20 ? sediment.getAttenuation(GrainSizeGroup.BOULDER).toString() : "";
        boulderTravel        =  agu20 ? sediment.getTravel(GrainSizeGroup.BOULDER).toString() : "";

    }

    /**
     * Reads the AGU version through reach, element, basin model and sediment settings on every
     * call. It therefore follows the current basin setting rather than a value taken at
     * construction.
     */
    boolean isAgu20() {
        return this.reach.getElement().getBasinModel().getSedimentSettings().getAguVersion().equals(AguVersion.AGU_20);
    }


    @Override
    public String getName() {
        return reachName;
    }


    public String getClayAttenuation() {
        return clayAttenuation;
    }


    // Bean GETTERS AND SETTERS ------------------------------------

    public void setClayAttenuation(String clayAttenuation) {
        // Fires clayAttenuation with the old and new values. PropertyChangeSupport sends nothing
        // when both are equal and non-null, so setting "0.3" over "0.3" notifies no one. The other
        // setters follow the same pattern with their own property names.
        String oldClayAttenuation = this.clayAttenuation;
        this.clayAttenuation = clayAttenuation;
        changeSupport.firePropertyChange("clayAttenuation", oldClayAttenuation, clayAttenuation);
    }

    public boolean isClayAttenuationChanged() {
        // The comparison is textual: if the routing prints 0.30 and the field holds "0.3", the
        // cell counts as changed.
        return !clayAttenuation.equals(sediment.getAttenuation(GrainSizeGroup.CLAY).toString());
    }

    public String getClayTravel() {
        return clayTravel;
    }

    public void setClayTravel(String clayTravel) {
        String oldClayTravel = this.clayTravel;
        this.clayTravel = clayTravel;
        changeSupport.firePropertyChange("clayTravel", oldClayTravel, clayTravel);
    }

    public boolean isClayTravelChanged() {
        return !clayTravel.equals(sediment.getTravel(GrainSizeGroup.CLAY).toString());
    }

    public String getSiltAttenuation() {
        return siltAttenuation;
    }

    public void setSiltAttenuation(String siltAttenuation) {
        String oldSiltAttenuation = this.siltAttenuation;
        this.siltAttenuation = siltAttenuation;
        changeSupport.firePropertyChange("siltAttenuation", oldSiltAttenuation, siltAttenuation);
    }

    public boolean isSiltAttenuationChanged() {
        return !siltAttenuation.equals(sediment.getAttenuation(GrainSizeGroup.SILT).toString());
    }

    public String getSiltTravel() {
        return siltTravel;
    }

    public void setSiltTravel(String siltTravel) {
        String oldSiltTravel = this.siltTravel;
        this.siltTravel = siltTravel;
        changeSupport.firePropertyChange("siltTravel", oldSiltTravel, siltTravel);
    }

    public boolean isSiltTravelChanged() {
        return !siltTravel.equals(sediment.getTravel(GrainSizeGroup.SILT).toString());
    }

    public String getSandAttenuation() {
        return sandAttenuation;
    }

    public void setSandAttenuation(String sandAttenuation) {
        String oldSandAttenuation = this.sandAttenuation;
        this.sandAttenuation = sandAttenuation;
        changeSupport.firePropertyChange("sandAttenuation", oldSandAttenuation, sandAttenuation);
    }

    public boolean isSandAttenuationChanged() {
        return !sandAttenuation.equals(sediment.getAttenuation(GrainSizeGroup.SAND).toString());
    }

    public String getSandTravel() {
        return sandTravel;
    }

    public void setSandTravel(String sandTravel) {
        String oldSandTravel = this.sandTravel;
        this.sandTravel = sandTravel;
        changeSupport.firePropertyChange("sandTravel", oldSandTravel, sandTravel);
    }

    public boolean isSandTravelChanged() {
        return !sandTravel.equals(sediment.getTravel(GrainSizeGroup.SAND).toString());
    }

    public String getGravelAttenuation() {
        return gravelAttenuation;
    }

    public void setGravelAttenuation(String gravelAttenuation) {
        String oldGravelAttenuation = this.gravelAttenuation;
        this.gravelAttenuation = gravelAttenuation;
        changeSupport.firePropertyChange("gravelAttenuation", oldGravelAttenuation, gravelAttenuation);
    }

    public boolean isGravelAttenuationChanged() {
        return !gravelAttenuation.equals(sediment.getAttenuation(GrainSizeGroup.GRAVEL).toString());
    }

    public String getGravelTravel() {
        return gravelTravel;
    }

    public void setGravelTravel(String gravelTravel) {
        String oldGravelTravel = this.gravelTravel;
        this.gravelTravel = gravelTravel;
        changeSupport.firePropertyChange("gravelTravel", oldGravelTravel, gravelTravel);
    }

    public boolean isGravelTravelChanged() {
        return !gravelTravel.equals(sediment.getTravel(GrainSizeGroup.GRAVEL).toString());
    }

    public String getCobbleAttenuation() {
        return cobbleAttenuation;
    }

    public void setCobbleAttenuation(String cobbleAttenuation) {
        String oldCobbleAttenuation = this.cobbleAttenuation;
        this.cobbleAttenuation = cobbleAttenuation;

        changeSupport.firePropertyChange("cobbleAttenuation", oldCobbleAttenuation, cobbleAttenuation);
    }

    public boolean isCobbleAttenuationChanged() {
        return !cobbleAttenuation.equals(sediment.getAttenuation(GrainSizeGroup.COBBLE).toString());
    }

    public String getCobbleTravel() {
        return cobbleTravel;
    }

    public void setCobbleTravel(String cobbleTravel) {
        String oldCobbleTravel = this.cobbleTravel;
        this.cobbleTravel = cobbleTravel;
        changeSupport.firePropertyChange("cobbleTravel", oldCobbleTravel, cobbleTravel);
    }

    public boolean isCobbleTravelChanged() {
        return !cobbleTravel.equals(sediment.getTravel(GrainSizeGroup.COBBLE).toString());
    }

    public String getBoulderAttenuation() {
        return boulderAttenuation;
    }

    public void setBoulderAttenuation(String boulderAttenuation) {
        String oldBoulderAttenuation = this.boulderAttenuation;
        this.boulderAttenuation = boulderAttenuation;
        changeSupport.firePropertyChange("boulderAttenuation", oldBoulderAttenuation, boulderAttenuation);
    }

    public boolean isBoulderAttenuationChanged() {
        return !boulderAttenuation.equals(sediment.getAttenuation(GrainSizeGroup.BOULDER).toString());
    }

    public String getBoulderTravel() {
        return boulderTravel;
    }

    public void setBoulderTravel(String boulderTravel) {
        String oldBoulderTravel = this.boulderTravel;
        this.boulderTravel = boulderTravel;
        changeSupport.firePropertyChange("boulderTravel", oldBoulderTravel, boulderTravel);
    }

    public boolean isBoulderTravelChanged() {
        return !boulderTravel.equals(sediment.getTravel(GrainSizeGroup.BOULDER).toString());
    }

    /**
     * Builds the identifier from the current reach name on each call, so it follows renames.
     */
    @Override
    public ElementIdentifier getModel() {
        return ReachKeys.forName(reachName);
    }

    // Business Methods------------------------------------

    @Override
    public void compute() {
        // Writes all twelve buffers back in group order from clay to boulder, including cobble and
        // boulder whatever they hold. Turning the strings into values is left to the routing's
        // setters.
        sediment.setAttenuation(GrainSizeGroup.CLAY, clayAttenuation);
        sediment.setTravel(GrainSizeGroup.CLAY, clayTravel);

        sediment.setAttenuation(GrainSizeGroup.SILT, siltAttenuation);
        sediment.setTravel(GrainSizeGroup.SILT, siltTravel);

        sediment.setAttenuation(GrainSizeGroup.SAND, sandAttenuation);
        sediment.setTravel(GrainSizeGroup.SAND, sandTravel);

        sediment.setAttenuation(GrainSizeGroup.GRAVEL, gravelAttenuation);
        sediment.setTravel(GrainSizeGroup.GRAVEL, gravelTravel);

        sediment.setAttenuation(GrainSizeGroup.COBBLE, cobbleAttenuation);
        sediment.setTravel(GrainSizeGroup.COBBLE, cobbleTravel);

        sediment.setAttenuation(GrainSizeGroup.BOULDER, boulderAttenuation);
        sediment.setTravel(GrainSizeGroup.BOULDER, boulderTravel);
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
    public void setParameter(String name, String value) {
        // The false flag matches the key form that the table model's getParameterKeys produces.
        // Constants named _K map to the travel setters and _X to the attenuation setters; for
        // example, CLAY_K calls setClayTravel. A parameter outside these twelve throws
        // IllegalArgumentException.
        SedimentParameter sedimentParameter = SedimentParameter.fromKey(name, false);

        if (sedimentParameter.equals(CLAY_K)) {
            this.setClayTravel(value);
        } else if (sedimentParameter.equals(CLAY_X)) {
            this.setClayAttenuation(value);
        } else if (sedimentParameter.equals(SILT_K)){
            this.setSiltTravel(value);
        } else if (sedimentParameter.equals(SILT_X)){
            this.setSiltAttenuation(value);
        } else if (sedimentParameter.equals(SAND_K)){
            this.setSandTravel(value);
        } else if (sedimentParameter.equals(SAND_X)){
            this.setSandAttenuation(value);
        } else if (sedimentParameter.equals(GRAVEL_K)){
            this.setGravelTravel(value);
        } else if (sedimentParameter.equals(GRAVEL_X)){
            this.setGravelAttenuation(value);
        } else if (sedimentParameter.equals(COBBLE_K)){
            this.setCobbleTravel(value);
        } else if (sedimentParameter.equals(COBBLE_X)){
            this.setCobbleAttenuation(value);
        } else if (sedimentParameter.equals(BOULDER_K)){
            this.setBoulderTravel(value);
        } else if (sedimentParameter.equals(BOULDER_X)){
            this.setBoulderAttenuation(value);
        } else throw new IllegalArgumentException("Invalid parameter = " + name);
    }

}
