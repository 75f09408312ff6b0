/*
 * Form panel that shows a met component's name, its evapotranspiration subbasin's name and an
 * editable albedo value. The constructor stores the models, attaches one listener to each, then
 * builds the layout, which reads both models. dispose detaches the listeners, clears the models
 * and sets disposed, which the queued AlbedoUpdater and NameLabelUpdater check before touching
 * widgets. validateInput writes the typed albedo back to the subbasin with its listener detached.
 * refresh and setNameLater push new values through SwingUtilities.invokeLater.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.data.TextSize;
import hms.model.met.MetComponent;
import hms.model.met.MetStation;
import hms.model.met.evapotranspiration.EtSubbasin;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MetPanel extends ElementPanel implements ValidatingPanel
{

	protected MetComponent metModel;
	protected EtSubbasin subbasin;
	protected JLabel nameLabel;
	protected JLabel subbasinLabel;
	/**
	 * Holds the subbasin albedo as text; its modified flag drives hasChanges.
	 */
	protected hms.gui.widgets.ValueField albedoField;

	private MetListener metListener;
	private SubbasinListener subbasinListener;

	public MetPanel(MetComponent metModelIn, MetStation regionalModel)
	{

		super();

		this.metModel = metModelIn;

		this.metListener = new MetListener(this,this.metModel);

		// The region's subbasin must be an EtSubbasin, or this cast throws ClassCastException.
		this.subbasin = (EtSubbasin) regionalModel.getSubbasin();
		this.subbasinListener = new SubbasinListener(this, this,this.subbasin);

		// Layout comes last because it reads metModel and subbasin assigned above.
		buildLayout();
	}

	@Override
	public void dispose() {
		// The null checks let dispose run more than once without disposing a listener twice.
		if (this.metListener != null) {
			this.metListener.dispose();
			this.metListener = null;
		}
		if (this.subbasinListener != null) {
			this.subbasinListener.dispose();
			this.subbasinListener = null;
		}
		this.metModel = null;
		this.subbasin = null;
		this.disposed = true;
	}

	@Override
	public boolean hasChanges(NodeType event)
	{
		// Only MET events can report changes, and only from a modified albedo field.
		if (event.equals(NodeType.MET))
		{

			if (this.albedoField.isModified())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Enables the albedo field only when the met model permits saving.
	 */
	public void updateSaveEnabled()
	{
		if (this.metModel.savePermitted())
		{
			this.albedoField.setEnabled(true);
		}
		else
		{
			this.albedoField.setEnabled(false);
		}
	}

	/**
	 * Adds three label/value pairs in order, name, subbasin name and albedo; the albedo field
	 * starts empty when the subbasin has no albedo value.
	 */
	public void buildLayout()
	{
		JLabel iLabel;
		Font origFont = this.getFont();
		Font boldFont = new Font(origFont.getName(), Font.BOLD, origFont.getSize());

		// Create all the Labels

		// Name
		iLabel = new JLabel(Messages.getString("Met_Name_L"));
		iLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		iLabel.setToolTipText(Messages.getString("Met_Name_TT"));
		iLabel.setFont(boldFont);

		this.nameLabel = new JLabel(this.metModel.name());
		this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		this.nameLabel.setFont(boldFont);

		// Subbasin Name
		JLabel subbLabel = new JLabel(Messages.getString("Met_Subbasin_Name_L"));
		subbLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		subbLabel.setToolTipText(Messages.getString("Met_Subbasin_Name_TT"));
		subbLabel.setFont(boldFont);

		this.subbasinLabel = new JLabel(this.subbasin.getSubbasinName());
		this.subbasinLabel.setHorizontalAlignment(SwingConstants.LEADING);
		this.subbasinLabel.setFont(boldFont);

		// Construct Albedo label/edit
		FormLabel albedoLabel = new FormLabel(Messages.getString("PenmanMonteithET_Albedo_L"), true);
		albedoLabel.setToolTipText(Messages.getString("PenmanMonteithET_Albedo_TT"));

		if (this.subbasin.getAlbedo().hasValue())
		{
			this.albedoField = new ValueField(this.subbasin.getAlbedo().toString(),
					TextSize.DEFAULT.getFormat());
		}
		else
		{
			this.albedoField = new ValueField("", TextSize.DEFAULT.getFormat());
		}

		// Create layout
		FormGridLayout formGridLayout  = new FormGridLayout(4,2);
		formGridLayout.setColumnWidth(0,0.75);
		formGridLayout.setColumnWidth(1,0.5);
		formGridLayout.setColumnAlignment(0, FormGridLayout.RIGHT);
		formGridLayout.setColumnAlignment(1, FormGridLayout.LEFT);
		formGridLayout.setRowAlignment(0, FormGridLayout.CENTER);
		formGridLayout.setRowAlignment(1, FormGridLayout.CENTER);
		formGridLayout.setRowAlignment(2, FormGridLayout.CENTER);
		formGridLayout.setRowAlignment(3, FormGridLayout.CENTER);
		formGridLayout.setMargins(12,4,4,4);
		formGridLayout.setHorizontalGap(2);
		formGridLayout.setVerticalGap(4);
		formGridLayout.setCellAlignment(0,0,FormGridLayout.DEFAULT_ALIGNMENT);
		formGridLayout.setCellAlignment(1,0,FormGridLayout.DEFAULT_ALIGNMENT);
		formGridLayout.setCellAlignment(2,0,FormGridLayout.DEFAULT_ALIGNMENT);
		formGridLayout.setCellAlignment(3,0,FormGridLayout.DEFAULT_ALIGNMENT);
		formGridLayout.setCellFill(0,0,FormGridLayout.DEFAULT_ALIGNMENT);
		formGridLayout.setColumnWeight(0,0.0);
		formGridLayout.setColumnWeight(1,1.0);
		this.setLayout(formGridLayout);

		// Add all the components & controls

		// Name
		this.add(iLabel);
		this.add(this.nameLabel);

		// Subbasin Name
		this.add(subbLabel);
		this.add(this.subbasinLabel);

		this.add(albedoLabel);
		this.add(this.albedoField);

		// Runs after the albedo field exists, since it enables or disables that field.
		this.updateSaveEnabled();

	}

	@Override
	public void refresh()
	{
		this.updateAlbedoLater();


	}

	@Override
	public boolean validateInput()
	{
		boolean valid = true;

		if (this.subbasinListener != null) {
			// temporarily disable Subbasin listener in case anything that changes
			// we do not want to be notified
			this.subbasinListener.dispose();
			this.subbasinListener = null;
		}

		// Any nonzero result from setAlbedo marks the input invalid; the listener is recreated
		// whether or not it succeeded.
		if (this.subbasin.setAlbedo(this.albedoField.getText()) != 0) {
			valid = false;
		}

		// Re-establish the Subbasin listener
		this.subbasinListener = new SubbasinListener(this, this,this.subbasin);

		return valid;
	}

	/**
	 * Reads the albedo on the calling thread, using empty text when there is no value, and defers
	 * the field update to the Swing event thread.
	 */
	public void updateAlbedoLater()
	{
		String text = null;
		if (this.subbasin.getAlbedo().hasValue())
		{
			text = this.subbasin.getAlbedo().toString();
		}
		else
		{
			text = "";
		}

		SwingUtilities.invokeLater(new AlbedoUpdater(this, text));
	}

	/**
	 * Defers the name label change to the Swing event thread.
	 */
	public void setNameLater(String newName)
	{
		SwingUtilities.invokeLater(new NameLabelUpdater(this, newName));
	}
}
