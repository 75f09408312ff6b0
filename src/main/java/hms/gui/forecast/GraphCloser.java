package hms.gui.forecast;

/**
 * A Task which does the real work for the GraphWindow: hides, releases and
 * disposes the window on the event thread.
 */
class GraphCloser implements Runnable {

    final GraphWindow window;

    GraphCloser(GraphWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        window.removeFileMenuItems();
    }
}
