package hms.gui.workspace;

import hms.Messages;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The message pane's popup menu: copy the selected text, select all, and clear the messages.
 */
class MessagePopupMenu extends JPopupMenu {

    /**
     * @param pane the pane whose messages the menu acts on
     */
    MessagePopupMenu(WorkspacePane pane) {
        JMenuItem copy = new JMenuItem(Messages.getString("MessagePane_Copy"));
        copy.addActionListener(e -> pane.messagePane.copy());
        add(copy);

        JMenuItem selectAll = new JMenuItem(Messages.getString("MessagePane_SelectAll"));
        selectAll.addActionListener(e -> pane.messagePane.selectAll());
        add(selectAll);

        addSeparator();

        JMenuItem clear = new JMenuItem(Messages.getString("MessagePane_Clear"));
        clear.addActionListener(e -> pane.clearMessages());
        add(clear);
    }
}
