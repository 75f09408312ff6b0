/*
 * Queued by UnitHydroZonePanel.nameChanged through SwingUtilities.invokeLater, it shows the new
 * element name in the panel's label unless the panel was disposed first.
 */
package hms.gui.basin;

class ElementNameUpdater implements Runnable {

        final String name;
        final UnitHydroZonePanel box;

        ElementNameUpdater(final UnitHydroZonePanel box, String name) {
            this.box = box;
            this.name = name;
        }

        @Override
        public void run() {
            if (box.disposed) {
                return;
            }
            box.valueLabel.setText(name);
        }
    }
