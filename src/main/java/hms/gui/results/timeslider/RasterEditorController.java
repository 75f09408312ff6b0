/*
 * Builds the raster editor dialog for one raster layer and wires its events. The constructor
 * prepares the display properties and the dialog, then adds render settings, a Playback tab, a
 * color change handler and a window close listener, in that order. The Playback listener and the
 * color handler share the playbackPanel and tabs fields. Color changes refresh the dialog and are
 * passed on as a property change event to listeners registered through addPropertyChangeListener.
 */
package hms.gui.results.timeslider;

import hms.Messages;
import hms.gui.TabbedPanel;
import hms.gui.raster.PlaybackPanel;
import hms.gui.raster.RasterEditorDialog;
import hms.gui.raster.RasterRenderSettings;
import hms.gui.raster.RasterRendererBuilder;
import hms.map.color.RasterDisplayProperties;
import hms.map.layer.gridded.raster.RasterLayer;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariableType;
import hms.model.project.AbstractComputeRun;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Handles UI events from the Raster Editor:
 * - adds a Playback tab to the editor
 * - updates the color scheme on color change
 * - notifies listeners about color changes
 */
public class RasterEditorController {

    private final RasterEditorDialog dialog;
    /**
     * Carries the color-changed event to outside listeners; it fires with null old and new values,
     * which PropertyChangeSupport still delivers because it only skips equal non-null values.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport( this );
    private final Logger logger = Logger.getLogger(getClass().getName());

    RasterEditorController(RasterLayer layer) {

        String scheme = DataStore.getInstance().getRunSettings( (AbstractComputeRun) null ).getColorScheme( true );

        RasterDisplayProperties props = layer.getDisplayProperties();
        SpatialVariableType layerType = layer.getVariableType();
        // Linear symbology is updated with the current color scheme.
        if( RasterLayer.getSymbology(layerType).equals("Linear")) {
            props.update( scheme, layerType );
        }
        dialog = new RasterEditorDialog(props, layer.getVariableType(), scheme);

        // Each of these steps works on the dialog built just above, so the dialog must exist
        // before any of them runs.
        setupRenderer(layer);
        addPlaybackTab(layer);
        addColorChangeHandler(layer);
        addWindowCloseListener();
    }

    /**
     * Initializes the rendering with the existing raster display properties.
     */
    private void setupRenderer( RasterLayer layer ) {

        RasterDisplayProperties props = layer.getRenderProperties();
        // For stretch symbology this controller gives the dialog no render settings.
        if( props.getType().equals( RasterDisplayProperties.SYMBOLOGY_STRETCH ) ) {
            return;
        }
        String method = props.getMethod();
        // Only the primary option group is enabled for the layer's current method; the secondary
        // and tertiary options are all switched off.
        RasterRendererBuilder c_builder = RasterRendererBuilder.builder()
            .withMethod( method )
            .primaryOptions( true, true, true )
            .secondaryOptions( false, false, false )
            .tertiaryOptions( false, false, false )
            .build();
        RasterRenderSettings c_settings = new RasterRenderSettings( props, c_builder );
        dialog.setRenderSettings( c_settings );
    }

    private PlaybackPanel playbackPanel;
    TabbedPanel tabs;

    /**
     * Initializes the playback panel.
     */
    private void addPlaybackTab( RasterLayer layer ) {

        playbackPanel = new PlaybackPanel( layer );

        String tab_title = Messages.getString( "RasterEditor_Playback_Title" );
        tabs = dialog.getTabs();
        // Inserted at index 0 so Playback becomes the first tab.
        tabs.insertTab( tab_title, null, playbackPanel, null, 0);

        // Apply is enabled or disabled from the panel's Boolean value only while the Playback tab
        // is the selected one; other property names, other tabs and non-Boolean values leave the
        // button unchanged.
        playbackPanel.addPlaybackListener( e -> {
            if( e.getPropertyName().equals( Messages.getString( "RasterEditor_Playback_Action_Apply" ) ) ) {
                String current = tabs.getSelectedTitle();
                if( current.equals( tab_title ) ) {
                    Object n_value = e.getNewValue();
                    if( n_value instanceof Boolean ) {
                        boolean ready = (boolean) n_value;
                        dialog.setApplyEnabled( ready );
                    }
                }
            }
        } );

        tabs.setOwnerName( getClass().getName() );
        tabs.refresh();
    }

    /**
     * Color selection changed by the user.
     */
    private void addColorChangeHandler( RasterLayer layer ) {
        dialog.addColorChangeListener( ( ActionEvent e ) -> {
            // The color scheme is read again by the variable type's name, and the current tab is
            // re-selected by its own title, which re-applies the selection to the tab already
            // shown.
            playbackPanel.refresh();
            String colorScheme = RasterLayer.getColorScheme( layer.getVariableType().name() );
            dialog.setColorScheme( colorScheme );
            tabs.setSelectedTitle( tabs.getSelectedTitle() );
            support.firePropertyChange( Messages.getString( "RasterEditor_Action_ColorChanged" ), null, null );
        } );
    }

    private void addWindowCloseListener() {

        dialog.addWindowListener( new RasterEditorWindowListener( this ) );
    }

    /**
     * Sets the visibility for this dialog.
     *
     * @param vis Visibility flag
     */
    public void setVisible(boolean vis) {
        this.dialog.setVisible( vis );
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener( l );
    }
}
