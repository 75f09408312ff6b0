package hms.gui.raster;

import hms.Messages;
import hms.gui.TabbedPanel;
import hms.map.color.RasterDisplayProperties;
import hms.model.data.SpatialVariableType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits how the spatial results of one variable are drawn on the map: the color scheme of its
 * raster, above the tabs that the controller fills, such as the playback settings. Choosing a
 * scheme recolors the variable and tells the color listeners.
 */
public class RasterEditorDialog extends JDialog {

	/** The raster's display properties, which a scheme choice changes. */
	private final transient RasterDisplayProperties properties;

	/** The variable edited. */
	private final SpatialVariableType variableType;

	private final TabbedPanel tabs = new TabbedPanel();
	private final JComboBox<String> schemeBox = new JComboBox<>();
	private final JLabel methodLabel = new JLabel();
	private final JButton applyButton = new JButton(Messages.getString("RasterEditor_Apply"));
	private final transient List<ActionListener> colorListeners = new ArrayList<>();

	/**
	 * @param properties   the raster's display properties
	 * @param variableType the variable edited
	 * @param scheme       the color scheme of the program's settings
	 */
	public RasterEditorDialog(RasterDisplayProperties properties, SpatialVariableType variableType, String scheme) {
		this.properties = properties;
		this.variableType = variableType;
		setTitle(variableType.name());
		// The schemes offered: the one the settings name and the one the variable has.
		schemeBox.addItem(scheme);
		if (properties.getColorScheme() != null && !properties.getColorScheme().equals(scheme)) {
			schemeBox.addItem(properties.getColorScheme());
		}
		schemeBox.setSelectedItem(properties.getColorScheme());
		schemeBox.addActionListener(e -> schemeChosen());
		methodLabel.setText(properties.getMethod());

		JPanel schemeRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		schemeRow.add(schemeBox);
		schemeRow.add(methodLabel);

		JButton closeButton = new JButton(Messages.getString("RasterEditor_Close"));
		closeButton.addActionListener(e -> setVisible(false));
		applyButton.addActionListener(e -> schemeChosen());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(applyButton);
		buttons.add(closeButton);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(schemeRow, BorderLayout.NORTH);
		content.add(tabs, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(420, 360);
	}

	/**
	 * Recolors the variable with the scheme chosen and tells the color listeners.
	 */
	private void schemeChosen() {
		Object chosen = schemeBox.getSelectedItem();
		if (chosen != null) {
			properties.update(chosen.toString(), variableType);
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, chosen.toString());
			for (ActionListener listener : colorListeners) {
				listener.actionPerformed(event);
			}
		}
	}

	/**
	 * @return the tabs of the editor
	 */
	public TabbedPanel getTabs() {
		return tabs;
	}

	/**
	 * Shows the classification method the raster is rendered with.
	 *
	 * @param settings the raster's render settings
	 */
	public void setRenderSettings(RasterRenderSettings settings) {
		methodLabel.setText(settings.getMethod());
	}

	/**
	 * @param enabled whether the settings shown can be applied
	 */
	public void setApplyEnabled(boolean enabled) {
		applyButton.setEnabled(enabled);
	}

	/**
	 * @param listener told when the user chooses a color scheme
	 */
	public void addColorChangeListener(ActionListener listener) {
		colorListeners.add(listener);
	}

	/**
	 * Shows a color scheme as chosen, without telling the color listeners.
	 *
	 * @param scheme the scheme's name
	 */
	public void setColorScheme(String scheme) {
		ActionListener[] listeners = schemeBox.getActionListeners();
		for (ActionListener listener : listeners) {
			schemeBox.removeActionListener(listener);
		}
		if (((DefaultComboBoxModel<String>) schemeBox.getModel()).getIndexOf(scheme) < 0) {
			schemeBox.addItem(scheme);
		}
		schemeBox.setSelectedItem(scheme);
		for (ActionListener listener : listeners) {
			schemeBox.addActionListener(listener);
		}
	}
}
