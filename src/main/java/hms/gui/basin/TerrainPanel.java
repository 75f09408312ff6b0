package hms.gui.basin;

import hms.Messages;
import hms.gui.combo.YesNoChooser;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinModel;
import hms.model.basin.network.BasinNodeSource;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Panel choosing the terrain of a basin model: the list of the project's terrains, of which the
 * basin model's node source names one; and whether the basin model routes sediment. The
 * forwarders hand it changes of the basin model, of the terrains and of the node source.
 */
public class TerrainPanel extends ElementPanel {

    /** Logs what the forwarders fail on. */
    static final Logger LOGGER = Logger.getLogger(TerrainPanel.class.getName());

    /** The basin model whose terrain is chosen. */
    final transient BasinModel basinModel;

    /** The terrains, the none entry first. */
    SelectableComboBox<String> terrainCombo;

    /** Whether the basin model routes sediment. */
    final YesNoChooser sedimentCombo = new YesNoChooser();

    private transient BasinModelForwarder modelForwarder;
    private transient TerrainModelForwarder nodeForwarder;
    private transient BasinSourceForwarder sourceForwarder;

    /**
     * @param basinModel the basin model whose terrain is chosen
     */
    public TerrainPanel(BasinModel basinModel) {
        this.basinModel = basinModel;
        terrainCombo = new SelectableComboBox<>();
        setLayout(FormGridLayout.create(FormColumns.THREE));
        add(new FormLabel(Messages.getString("Basin_Terrain_L"), false));
        add(terrainCombo);
        add(FormGridLayout.filler());
        add(new FormLabel(Messages.getString("Basin_Sediment_L"), false));
        add(sedimentCombo);
        add(FormGridLayout.filler());
        sedimentCombo.setSelectedItem(basinModel.isSedimentEnabled() ? YesNoChooser.yesLabel : YesNoChooser.noLabel);
        sedimentCombo.setStoredValue(sedimentCombo.getSelectedItem());
        modelForwarder = new BasinModelForwarder(this, basinModel, this);
        if (basinModel.getNodeSource() != null) {
            nodeForwarder = new TerrainModelForwarder(this, basinModel.getNodeSource(), this);
        }
        // Terrains imported while the panel is shown join its list.
        sourceForwarder = new BasinSourceForwarder(this, hms.model.data.DataStore.getBasinSource(), this);
        new TerrainRefresher(this).run();
        nodeHasChanged(true);
    }

    /** Fills the list of terrains again on the event dispatch thread. */
    void reloadBasins() {
        SwingUtilities.invokeLater(new TerrainRefresher(this));
    }

    /**
     * Selects the terrain the node source names.
     *
     * @param now true to select at once, false on the event dispatch thread
     */
    void nodeHasChanged(boolean now) {
        Runnable select = () -> {
            if (disposed) {
                return;
            }
            BasinNodeSource source = basinModel.getNodeSource();
            String name = source == null ? null : source.getBasinName();
            String none = Messages.getString("Basin_Terrain_None");
            terrainCombo.setSelectedItem(name == null || name.isEmpty() ? none : name);
            if (terrainCombo.getSelectedItem() == null) {
                terrainCombo.setSelectedItem(none);
            }
            terrainCombo.setStoredValue(terrainCombo.getSelectedItem());
        };
        if (now) {
            select.run();
        } else {
            SwingUtilities.invokeLater(select);
        }
    }

    /** A terrain was created. */
    void onBasinCreated(String name) {
        reloadBasins();
    }

    /** A terrain is about to be deleted. */
    void onBasinDeleting(String name) {
        reloadBasins();
    }

    /** A grid drop started; the list is left alone until it ends. */
    void onGridDropped(boolean userInit) {
        updateControls(false);
    }

    /** A grid drop ended. */
    void onGridDropFinished(boolean userInit) {
        reloadBasins();
    }

    /** The basin model is being loaded. */
    void onBasinLoading(boolean userInit) {
        updateControls(false);
    }

    /** The basin model was loaded. */
    void onBasinLoaded(boolean userInit) {
        reloadBasins();
        nodeHasChanged(false);
    }

    /**
     * Enables the list when the basin model may be saved and there is a terrain to choose.
     *
     * @param now true to change at once, false on the event dispatch thread
     */
    void updateControls(boolean now) {
        Runnable update = () -> {
            if (!disposed) {
                terrainCombo.setEnabled(basinModel.savePermitted() && terrainCombo.getItemCount() > 1);
                sedimentCombo.setEnabled(basinModel.savePermitted());
            }
        };
        if (now) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }

    @Override
    public boolean hasChanges(hms.NodeType event) {
        return hms.NodeType.BASIN.equals(event) && (terrainCombo.isModified() || sedimentCombo.isModified());
    }

    /**
     * Names the chosen terrain in the basin model's node source.
     */
    @Override
    public boolean apply() {
        BasinNodeSource source = basinModel.getNodeSource();
        if (source != null && terrainCombo.isModified()) {
            Object selected = terrainCombo.getSelectedItem();
            if (Messages.getString("Basin_Terrain_None").equals(selected) || selected == null) {
                source.setBasinName("");
            } else {
                // The terrain's own name is shown for the nodes.
                new BasinNameUpdater(this, selected.toString()).nameChanged(null);
            }
            basinModel.setModified(true);
            terrainCombo.setStoredValue(selected);
        }
        if (sedimentCombo.isModified()) {
            basinModel.setSedimentRouting(YesNoChooser.yesLabel.equals(sedimentCombo.getSelectedItem()));
            basinModel.setModified(true);
            sedimentCombo.setStoredValue(sedimentCombo.getSelectedItem());
        }
        return true;
    }

    @Override
    public void refresh() {
        reloadBasins();
        nodeHasChanged(false);
    }

    @Override
    public void dispose() {
        if (modelForwarder != null) {
            modelForwarder.removeForwarding();
            modelForwarder = null;
        }
        if (nodeForwarder != null) {
            nodeForwarder.removeForwarding();
            nodeForwarder = null;
        }
        if (sourceForwarder != null) {
            sourceForwarder.removeForwarding();
            sourceForwarder = null;
        }
        disposed = true;
    }
}
