/*
 * Element panel that edits a reach's channel loss method below the shared header rows. It builds
 * the header, asks ChannelLossPanel for an editor that matches the element's current loss, and
 * lays out both. A ChannelLossRefresher swaps in a fresh editor whenever the element's loss
 * changes. hasChanges and apply delegate to that editor, and dispose detaches the header watchers,
 * the editor and the refresher.
 */
package hms.gui.basin.element.loss;

import hms.NodeType;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.Applyable;
import hms.gui.basin.element.BasinElementPanel;
import hms.model.basin.BasinModel;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ReachElement;
import hms.model.basin.channelloss.ChannelLoss;

import java.beans.PropertyChangeListener;
import java.util.Optional;

public class ChannelLossBasinPanel extends BasinElementPanel {

    private final transient ElementAdapter basinListener2;

    private transient ChannelLossPanel lossPanel;

    private final transient PropertyChangeListener lossListener;

    public ChannelLossBasinPanel(final ReachElement model, final BasinModel basin) {
        super(model, basin);
        // The header labels must exist before replaceContent collects them below.
        super.buildLayout();
        // Runs before lossListener is assigned; with no earlier editor, disposeLossPanel does
        // nothing here.
        rebuildLossPanel();
        basinListener2 = createElementListener();
        // Reads the lossPanel field when an event arrives, so it lays out whichever editor is
        // current at that time.
        lossListener = evt -> replaceContent(lossPanel);
        Optional.ofNullable(lossPanel).ifPresent(panel -> panel.addPropertyChangeListener(lossListener));
        assert lossPanel != null;
        replaceContent(lossPanel);
    }

    final void rebuildLossPanel() {
        disposeLossPanel();
        lossPanel = ChannelLossPanel.createPanel(getChannelLoss());
    }

    @Override
    public ComponentEditor getEditor() {
        return lossPanel;
    }

    /**
     * The edits of the method's editor, which the explorer writes when another node is selected.
     */
    @Override
    public boolean hasChanges(NodeType event) {
        return lossPanel != null && lossPanel.isModified();
    }

    @Override
    public boolean apply() {
        Optional.ofNullable(lossPanel).ifPresent(Applyable::apply);
        // Returns true whether or not an editor was present to write its fields.
        return true;
    }

    private void disposeLossPanel() {
        if (lossPanel != null) {
            lossPanel.dispose();
            lossPanel.removePropertyChangeListener(lossListener);
        }
    }

    private ChannelLoss getChannelLoss() {
        // A null element yields a null loss, which createPanel answers with a warning and a null
        // editor.
        return Optional.ofNullable(getModel()).map(ReachElement::getChannelLoss).orElse(null);
    }

    @Override
    public void dispose() {
        super.dispose();
        disposeLossPanel();
        if (basinListener2 != null) basinListener2.detach();
    }

    private ElementAdapter createElementListener() {
        return new ChannelLossRefresher(this, getModel());
    }
}
