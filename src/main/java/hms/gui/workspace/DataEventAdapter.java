/*
 * Receives model-wide selection and compute notifications and passes each to the matching
 * controller method. Basin and compute-basin selections are dropped when the sender is
 * MainFrameController, while the other handlers ignore the sender. Compute selection and compute
 * clearing both bring the compute menu, buttons and title up to date. Once release nulls the
 * controller, the handlers catch the resulting NullPointerException and log a warning, except
 * metFileSelected, which has no try block.
 */
package hms.gui.workspace;

import hms.geo.Terrain;
import hms.model.basin.DivertTarget;
import hms.model.data.DataChangeListener;
import hms.model.met.MetFile;
import hms.model.project.ComputeSpecification;
import hms.model.project.ProjectBase;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards model-wide selection notifications to the controller,
 * ignoring those that the controller sent itself.
 */
class DataEventAdapter extends DataChangeListener {

    private MainFrameController controller = null;

    DataEventAdapter(MainFrameController controller) {
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void release() {
        super.release();
        this.controller = null;
    }

    @Override
    public void computeBasinSelected(Terrain basin, Class<?> sender) {

        // A null sender throws here on getName and is logged, not forwarded.
        try {
            // Events whose sender is MainFrameController are skipped, so the controller's own selections
            // are not applied to it a second time.
            if (sender.getName().compareTo(MainFrameController.class.getName())
                    != 0) {
                this.controller.selectComputeBasin(basin);
            }
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Uses the same filter as computeBasinSelected: with sender MainFrameController.class the two
     * names match, compareTo returns 0 and selectBasin is not called, while any other class name
     * forwards basin2.
     */
    @Override
    public void basinSelected(hms.model.basin.BasinProxy basin2, Class<?> sender) {

        try {
            if (sender.getName().compareTo(MainFrameController.class.getName())
                    != 0) {
                this.controller.selectBasin(basin2);
            }
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * There is no try block, so a NullPointerException from a released controller goes to the
     * caller.
     */
    @Override
    public void metFileSelected(MetFile metFile) {
        this.controller.selectMetFile(metFile);
    }

    @Override
    public void divertTargetsSelected(Set<DivertTarget> divertTargets, Class<?> sender) {
        try {
            this.controller.refreshElementSelection();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    @Override
    public void elementSelected(String comment, Class<?> sender) {
        try {
            this.controller.selectElement(comment);
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    @Override
    public void computeSelected(ComputeSpecification cs, Class<?> sender) {
        try {
            // cs must be a ProjectBase; any other implementation throws a ClassCastException,
            // which this catch does not handle. The selection is applied first so that the three
            // updates follow it.
            this.controller.selectCompute((ProjectBase) cs);
            this.controller.updateComputeMenu();
            this.controller.updateComputeButtons();
            this.controller.updateComputeTitle();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    @Override
    public void computeCleared(String name, Class<?> sender) {
        try {
            this.controller.updateComputeMenu();
            this.controller.updateComputeButtons();
            this.controller.updateComputeTitle();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
