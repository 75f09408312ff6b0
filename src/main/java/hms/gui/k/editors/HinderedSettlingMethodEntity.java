/*
 * Holds one basin's hindered-settling method name and Richardson-Zaki exponent as editable
 * strings, compared with the basin's sediment data to report unsaved edits. A MethodSynchronizer
 * created at construction pushes model method changes into setMethod, and while Richardson-Zaki is
 * bound an ExponentSynchronizer pushes exponent changes into setExponent; both setters fire
 * property changes to registered listeners. compute writes the edited method back to the basin
 * data and, for Richardson-Zaki, rebinds to the resulting model before applying the exponent.
 * refresh releases the watchers.
 */
package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.erosion.ExponentWatcher;
import hms.model.basin.erosion.FallVelocityModelListener;
import hms.model.basin.erosion.RichardsonZaki;
import hms.model.basin.erosion.SettlingMethod;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class HinderedSettlingMethodEntity implements ElementView, ParameterSettable {

    private final PropertyChangeSupport changeSupport;
    private final ElementSedimentData basinData;
    private RichardsonZaki richardsonZaki;
    private final String name;
    private String method;
    private String exponent;

    private final FallVelocityModelListener methodWatcher;
    private ExponentWatcher exponentWatcher;

    public HinderedSettlingMethodEntity(SedimentRouting basinModel) {
        this.name = basinModel.getModel().getBasin().getName();
        this.basinData = basinModel.getModel().getBasin().getBasinData();
        this.changeSupport = new PropertyChangeSupport(this);
        this.methodWatcher = createMethodWatcher();
        initialize();
    }

    private void initialize() {
        method = basinData.getSettlingVelocity().getSettlingMethod().getName();

        // Reset first so any other method leaves no model bound and shows an empty exponent.
        richardsonZaki = null;
        exponent = "";

        if (method.equals(SettlingMethod.RICHARDSON_ZAKI.getName())) {
            bindRichardsonZaki();
            exponent = richardsonZaki.getExponent().toString();    
        }
    }

    private void bindRichardsonZaki() {
        // The cast relies on the settling velocity object being a RichardsonZaki whenever the
        // method name says so; otherwise it throws ClassCastException.
        richardsonZaki = (RichardsonZaki) basinData.getSettlingVelocity();
        exponentWatcher = createExponentWatcher();
    }

    private ExponentWatcher createExponentWatcher() {
        // Release the previous watcher before replacing it, so an earlier model stops reporting
        // into this entity.
        if (exponentWatcher != null) {
            exponentWatcher.release();    
        }
        return new ExponentSynchronizer(this, richardsonZaki);
    }

    private FallVelocityModelListener createMethodWatcher() {
        return new MethodSynchronizer(this, basinData);
    }
    
    public String getMethod() {
        return method;
    }

    public String getExponent() {
        return exponent;
    }
    
    public void setMethod(String method) {
        String oldMethod = this.method;
        this.method = method;
        changeSupport.firePropertyChange("hindered", oldMethod, method);

        // Leaving Richardson-Zaki also clears the exponent, firing a second change; choosing
        // Richardson-Zaki keeps whatever exponent string is already held.
        if (isNotRichardsonZaki()) {
            setExponent("");
        }
    }

    private boolean isNotRichardsonZaki() {
        return !SettlingMethod.RICHARDSON_ZAKI.getName().equals(method);
    }

    public boolean isMethodChanged() {
        return !method.equals(basinData.getSettlingVelocity().getSettlingMethod().getName());
    }
    
    public void setExponent(String exponent) {
        String oldExponent = this.exponent;
        this.exponent = exponent;
        changeSupport.firePropertyChange("exponent", oldExponent, this.exponent);
    }

    public boolean isExponentChanged() {
        // Reports no exponent edit unless Richardson-Zaki is both selected and bound; selecting it
        // in the table before compute leaves richardsonZaki null, so this returns false.
        if (!Objects.equals(method, SettlingMethod.RICHARDSON_ZAKI.getName()) || richardsonZaki == null) {
            return false;
        }
        return !exponent.equals(richardsonZaki.getExponent().toString());
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setParameter(String parameter, String value) {
        // No named parameters are accepted, so every call throws.
        throw new IllegalArgumentException("Invalid parameter = " + parameter);
    }

    @Override
    public ElementIdentifier getModel() {
        // The key comes from the current method string, so it follows edits not yet computed.
        return ReachKeys.of(method);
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
        methodWatcher.release();
        // Only bound while the Richardson-Zaki method is in use.
        if (exponentWatcher != null) {
            exponentWatcher.release();
        }
    }

    @Override
    public void compute() {
        var settlingMethod = SettlingMethod.fromName(method);

        if (isNotRichardsonZaki()) {
            basinData.setSettlingMethod(settlingMethod);
            return;
        }

        // Set the method first so the basin data holds the new settling object, then bind to that
        // object and apply the edited exponent string to it.
        basinData.setSettlingMethod(settlingMethod);
        bindRichardsonZaki();
        richardsonZaki.setExponent(exponent);
    }
}
