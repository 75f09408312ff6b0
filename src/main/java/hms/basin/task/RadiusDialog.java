package hms.basin.task;

import hms.Hms;
import hms.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import systems.uom.common.USCustomary;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Asks for the radius around each cell within which hills can shade it. The dialog is modal, so
 * setVisible(true) returns once it is closed.
 */
class RadiusDialog extends JDialog {

	/** The radius's number. */
	private final JTextField valueField = new JTextField("1000", 8);
	/** The radius's unit. */
	private final JComboBox<Unit<Length>> unitBox = new JComboBox<>(new Unit[]{Units.METRE, USCustomary.FOOT});
	/** The radius taken on OK, or null when the dialog was cancelled or the number was not one. */
	private Quantity<Length> radius;

	RadiusDialog() {
		super(Hms.hmsFrame(), Messages.get("Terrain_SolarShadingRadius_Title"), true);
		JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fields.add(new JLabel(Messages.get("Terrain_SolarShadingRadius_Label")));
		fields.add(valueField);
		fields.add(unitBox);

		JButton okButton = new JButton(Messages.get("Terrain_SolarShadingRadius_OK"));
		okButton.addActionListener(e -> {
			radius = readRadius();
			setVisible(false);
		});
		JButton cancelButton = new JButton(Messages.get("Terrain_SolarShadingRadius_Cancel"));
		cancelButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** @return the radius in the field, or null when the field holds no number */
	@SuppressWarnings("unchecked")
	private Quantity<Length> readRadius() {
		try {
			double value = Double.parseDouble(valueField.getText().trim());
			return Quantities.getQuantity(value, (Unit<Length>) unitBox.getSelectedItem());
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * @return the radius taken on OK, or null when the dialog was cancelled
	 */
	Quantity<Length> getRadius() {
		return radius;
	}
}
