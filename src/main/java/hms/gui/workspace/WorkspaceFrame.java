package hms.gui.workspace;

import hms.gui.WindowBoundsStore;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A top-level window of the workspace that opens where and as large as it was closed last time.
 * The bounds are kept in the user's settings folder, in a file named after the class.
 */
public abstract class WorkspaceFrame extends JFrame implements WindowBoundsStore {

    /**
     * @param defaultSize the size the window takes the first time
     */
    protected WorkspaceFrame(Dimension defaultSize) {
        Dimension size = loadSize();
        setSize(size != null ? size : defaultSize);
        Point location = loadLocation();
        if (location != null) {
            setLocation(location);
        } else {
            setLocationRelativeTo(null);
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                saveBounds();
            }
        });
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
