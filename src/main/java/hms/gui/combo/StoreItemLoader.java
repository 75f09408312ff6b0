package hms.gui.combo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import hms.gui.widgets.SelectableComboBox;

/**
 * Fills a combo box with the names of the items of one kind in the project's data, headed by the
 * entry for none, and fills it again each time its list opens, so items added or renamed in the
 * data manager meanwhile are offered. The selection is kept across a reload.
 */
final class StoreItemLoader implements PopupMenuListener {

    /** The combo box filled. */
    private final SelectableComboBox<String> combo;

    /** Gives the names of the items, in the order shown. */
    private final Supplier<List<String>> names;

    /**
     * Fill a combo box now and on each opening of its list, until {@link #detach()}.
     *
     * @param combo the combo box
     * @param names gives the names of the items
     */
    StoreItemLoader(SelectableComboBox<String> combo, Supplier<List<String>> names) {
        this.combo = combo;
        this.names = names;
        reload();
        combo.addPopupMenuListener(this);
    }

    /**
     * Fill the combo box again, keeping its selection where the item is still there.
     */
    void reload() {
        Object selected = combo.getSelectedItem();
        List<String> items = new ArrayList<>();
        items.add(SelectableComboBox.NONE);
        items.addAll(names.get());
        if (selected != null && !items.contains(selected.toString())) {
            // A reference to an item that is gone stays shown, so the user sees what is missing.
            items.add(selected.toString());
        }
        combo.setModel(new DefaultComboBoxModel<>(items.toArray(String[]::new)));
        combo.setSelectedItem(selected != null ? selected : SelectableComboBox.NONE);
    }

    /**
     * Add a name the list lacks, such as a reference to an item that is gone, so the combo box
     * can show it.
     *
     * @param name the name
     */
    void ensure(String name) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).equals(name)) {
                return;
            }
        }
        combo.addItem(name);
    }

    /**
     * Stop filling the combo box when its list opens.
     */
    void detach() {
        combo.removePopupMenuListener(this);
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        reload();
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Nothing to do when the list closes.
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // Nothing to do when the list is cancelled.
    }
}
