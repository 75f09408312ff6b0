/*
 * Rebuilds the channel loss editor when the element's method changes. Rebuilding must come first,
 * because refresh reloads and lays out whatever getEditor returns, which would otherwise still be
 * the old editor.
 */
package hms.gui.basin.element.loss;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReachElement;
import hms.model.basin.channelloss.ChannelLoss;

class ChannelLossRefresher extends ElementAdapter {
    final ChannelLossBasinPanel panel;

    ChannelLossRefresher(ChannelLossBasinPanel panel, ReachElement model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onChannelLossChanged(ChannelLoss loss) {
        panel.rebuildLossPanel();
        panel.refresh();
    }
}
