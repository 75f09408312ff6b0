/*
 * Passes value changes from a Muskingum sediment routing into the matching MuskingumSedimentEntity
 * setters, one per grain group and parameter kind. The edit buffers thus follow the model, and the
 * setters' property changes reach the table. Values are stored in their toString form, the same
 * form the entity uses when it first loads.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.sediment.MuskingumSedimentRouting;
import hms.model.basin.sediment.ParticleSizeListener;

import static hms.model.basin.erosion.GrainSizeGroup.*;

class ParticleSizeAdapter extends ParticleSizeListener {

    final MuskingumSedimentEntity entity;

    ParticleSizeAdapter(MuskingumSedimentEntity entity, MuskingumSedimentRouting basinType) {
        super(basinType);
        this.entity = entity;
    }
    @Override
    public void onTravelChanged(GrainSizeGroup type, ParameterValue value) {
        // Each group is tested separately; a group not listed here changes nothing.
        if (type.equals(CLAY)) {
            this.entity.setClayTravel(value.toString());
        }
        if (type.equals(SILT)) {
            this.entity.setSiltTravel(value.toString());
        }
        if (type.equals(SAND)) {
            this.entity.setSandTravel(value.toString());
        }
        if (type.equals(GRAVEL)) {
            this.entity.setGravelTravel(value.toString());
        }
        if (type.equals(COBBLE)) {
            this.entity.setCobbleTravel(value.toString());
        }
        if (type.equals(BOULDER)) {
            this.entity.setBoulderTravel(value.toString());
        }
    }

    @Override
    public void onAttenuationChanged(GrainSizeGroup type, ParameterValue value) {
        // Same dispatch for attenuation. A value whose string equals the current one fires no
        // property change, because the setter's PropertyChangeSupport skips equal non-null values.
        if (type.equals(CLAY)) {
            this.entity.setClayAttenuation(value.toString());
        }
        if (type.equals(SILT)) {
            this.entity.setSiltAttenuation(value.toString());
        }
        if (type.equals(SAND)) {
            this.entity.setSandAttenuation(value.toString());
        }
        if (type.equals(GRAVEL)) {
            this.entity.setGravelAttenuation(value.toString());
        }
        if (type.equals(COBBLE)) {
            this.entity.setCobbleAttenuation(value.toString());
        }
        if (type.equals(BOULDER)) {
            this.entity.setBoulderAttenuation(value.toString());
        }
    }
}
