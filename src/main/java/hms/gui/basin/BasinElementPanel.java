/*
 * Base editor panel for one basin element. It shows the basin and element names, an editable
 * description and a downstream-target combo, and writes edits back to the element. initComponents
 * builds the widgets and fills the combo through populateDownstream and selectDownstream. apply
 * and applyFields copy the description and the downstream choice into the model, then updateState
 * re-reads them. Two listeners, created in the constructor, push model changes back into the
 * widgets through small Runnables queued on the Swing event thread, and dispose detaches both.
 */
package hms.gui.basin;

import hms.Hms;
import hms.NodeType;
import hms.Icons;
import hms.Messages;
import hms.gui.DescriptionDialog;
import hms.gui.MChooserDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.mesh.MeshModel;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.DivertTarget;
import hms.model.basin.Link;
import hms.model.basin.Subbasin;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.KinematicParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataPaths;
import hms.model.data.TextSize;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Subclasses build on the shared header rows; this class also handles the "description" and
 * "downstream_element" button commands in actionPerformed.
 */
public abstract class BasinElementPanel
        extends ElementPanel
        implements ActionListener
{
    /**
     * Empty here; PanelListener calls it whenever the basin's unit system changes.
     */
    public void refresh()
    {
    }


    /**
     * Element edited by this panel, fixed at construction; its description and downstream link are
     * what applyFields writes.
     */
    protected final BasinElement element;

    /**
     * Basin holding the element; it supplies the basin name, the downstream candidates, target
     * lookup by name and the save permission that gates the controls.
     */
    protected final BasinModel basin;

    /**
     * Each row is a caption label, a value widget and a button, so a layout can treat all rows
     * alike.
     */
    protected JLabel             basinNameLabel;
    protected JLabel             basinNameCaptionLabel;
    /**
     * Created invisible in initComponents; nothing in this class makes it visible.
     */
    protected JButton            basinNameButton;

    protected JLabel             nameLabel;
    protected JLabel             nameCaptionLabel;
    /**
     * Also created invisible in initComponents, like the basin name button.
     */
    protected JButton            nameButton;

    /**
     * Its modified flag feeds hasChanges, and its text is written to the element by applyFields.
     */
    protected ValueField   descriptionField;
    protected JLabel             descriptionCaptionLabel;
    protected JButton            descriptionButton;

    /**
     * populateDownstream and RefreshDownstreamList both put the no-downstream label at index 0,
     * followed by target names sorted with the DataPaths name comparator.
     */
    protected SelectableComboBox<String> downstreamCombo;
    protected JLabel             downstreamCaptionLabel;
    protected JButton            downstreamButton;



    /**
     * Null after dispose, which lets dispose run more than once.
     */
    private PanelListener basinListener;
    private PanelBasinListener elementListener;

    /**
     * Both listeners are attached here, before initComponents has created the widgets they update.
     */
    protected BasinElementPanel(BasinElement aElement, BasinModel aBasin)
    {
        super();

        this.element = aElement;
        this.basin   = aBasin;

        this.basinListener = new PanelListener(this, this, this.basin);
        this.elementListener = new PanelBasinListener(this, this, this.element);
    }


    /**
     * Only a BASIN event can report changes: true when either the downstream combo or the
     * description field is modified; any other node type gives false.
     */
    @Override
    public boolean hasChanges(NodeType event)
    {
        if (event.equals(NodeType.BASIN))
        {
            if ( ! this.downstreamCombo.isModified() &&
                 ! this.descriptionField.isModified())
            {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Detaches each listener once and nulls it, so later model events no longer reach this panel
     * and a second call does nothing.
     */
    @Override
    public void dispose()
    {
        if (this.basinListener != null)
        {
            this.basinListener.detach();
            this.basinListener = null;
        }

        if (this.elementListener != null)
        {
            this.elementListener.detach();
            this.elementListener = null;
        }
    }

    public String getBasinName()
    {
        return this.basin.name();
    }



    public BasinModel getBasin()
    {
        return this.basin;
    }



    public BasinElement getElement()
    {
        return this.element;
    }

    /**
     * Builds the widgets and sets their enabled state from the save permission.
     */
    public void init()
    {
        this.initComponents(true);
    }

    /**
     * Must run before updateState, apply or any queued update touches the fields. With
     * enableControls false the widgets keep Swing's default enabled state until setControlsEnabled
     * is called.
     */
    public void initComponents(boolean enableControls)
    {
        // Caption and value labels use a bold copy of the panel's own font at the same size.
        Font defaultFont = this.getFont();
        Font labelFont = new Font(defaultFont.getName(),
                                  Font.BOLD,
                                  defaultFont.getSize());

        this.basinNameCaptionLabel = new JLabel(Messages.getString("Element_BasinName_L"));
        this.basinNameCaptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.basinNameCaptionLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        this.basinNameCaptionLabel.setFont(labelFont);

        this.basinNameLabel = new JLabel(this.basin.name());
        this.basinNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        this.basinNameLabel.setFont(labelFont);

        this.basinNameButton = new JButton();
        this.basinNameButton.setVisible(false);

        this.nameCaptionLabel = new JLabel(Messages.getString("Element_Name_L"));
        this.nameCaptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.nameCaptionLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        this.nameCaptionLabel.setFont(labelFont);

        this.nameLabel = new JLabel(this.element.getName());
        this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        this.nameLabel.setFont(labelFont);

        this.nameButton = new JButton();
        this.nameButton.setVisible(false);

        this.descriptionCaptionLabel = new JLabel(Messages.getString("Element_Description_L"));
        this.descriptionCaptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.descriptionCaptionLabel.setToolTipText(Messages.getString("Element_Description_TT"));
        
        this.descriptionField = new ValueField(this.element.getDescription(),
    			 TextSize.DESCRIPTION.getValue());       

        // Its action command routes clicks to the description branch of actionPerformed.
        this.descriptionButton = new JButton(Icons.getIcon("DIALOG_OpenEditor"));

        // The editor buttons are kept square, sized to the height of their field
        int maxSize = (int) this.descriptionField.getMaximumSize().getHeight();
        int minSize = (int) this.descriptionField.getMinimumSize().getHeight();
        int prefSize = (int) this.descriptionField.getPreferredSize().getHeight();

        this.descriptionButton.setMaximumSize(new Dimension(maxSize, maxSize));
        this.descriptionButton.setMinimumSize(new Dimension(minSize, minSize));
        this.descriptionButton.setPreferredSize(new Dimension(prefSize, prefSize));

        // Also match the current size; before any layout has run this height is 0.
        maxSize = (int) this.descriptionField.getSize().getHeight();
        this.descriptionButton.setSize(maxSize, maxSize);

        this.descriptionButton.setToolTipText(Messages.getString("Element_Desc_Button_TT"));
        this.descriptionButton.setActionCommand("description");
        this.descriptionButton.addActionListener(this);

        this.downstreamCaptionLabel = new JLabel(Messages.getString("Element_Downstream_L"));
        this.downstreamCaptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.downstreamCaptionLabel.setToolTipText(Messages.getString("Element_Downstream_TT"));

        // The list is filled before selecting, because selectDownstream(true) picks the element's
        // current target out of this list and records it as the original value.
        this.downstreamCombo =
                new SelectableComboBox<>(TextSize.DOWNSTREAM.getValue());
        this.populateDownstream();
        this.selectDownstream(true);

        this.downstreamButton = new JButton(Icons.getIcon("DIALOG_ElementChooser"));

        maxSize = (int) this.downstreamCombo.getMaximumSize().getHeight();
        minSize = (int) this.downstreamCombo.getMinimumSize().getHeight();
        prefSize = (int) this.downstreamCombo.getPreferredSize().getHeight();

        this.downstreamButton.setMaximumSize(new Dimension(maxSize, maxSize));
        this.downstreamButton.setMinimumSize(new Dimension(minSize, minSize));
        this.downstreamButton.setPreferredSize(new Dimension(prefSize, prefSize));

        maxSize = (int) this.downstreamCombo.getSize().getHeight();
        this.downstreamButton.setSize(maxSize, maxSize);

        this.downstreamButton.setToolTipText(Messages.getString("Element_Downstream_Button_TT"));
        // Routes clicks to the chooser branch of actionPerformed.
        this.downstreamButton.setActionCommand("downstream_element");
        this.downstreamButton.addActionListener(this);

        if (enableControls)
        {
            this.setControlsEnabled(true);
        }
    }


    /**
     * Saves the fields and then reloads the widgets from the element.
     */
    @Override
    public boolean apply()
    {
        return this.applyFields(true);
    }


    /**
     * The description is written every time; the downstream link changes only when the selection
     * differs from the current target. Returns false when the removeDownstream or addDownstream
     * call that decides the result returns a non-zero code. With setState true, updateState then
     * reloads the widgets from the element.
     */
    public boolean applyFields(boolean setState)
    {
        int     returnValue     = 0;
        boolean returnBoolean   = true;

        this.element.setDescription(this.descriptionField.getText());

        String labelText = (String) this.downstreamCombo.getSelectedItem();

        DivertTarget aDiversion = this.element.getDownstream();

        // A missing link and a link with a null name both become an empty string, so "no current
        // downstream" is tested with isEmpty below.
        String oldDownstreamName;
        if (aDiversion != null)
        {
            oldDownstreamName = aDiversion.getName();
            if (oldDownstreamName == null)
            {
                oldDownstreamName = new String();
            }
        }
        else
        {
            oldDownstreamName = new String();
        }

        // Example: with current target "J1" and the no-downstream label chosen (matched ignoring
        // case), the link is removed and its code becomes the result; if there was no target,
        // nothing changes and the result stays true.
        if (labelText.equalsIgnoreCase(Messages.getString("Element_No_Downstream_Name")))
        {
            if ( ! oldDownstreamName.isEmpty())
            {
                returnValue = this.element.removeDownstream(aDiversion);
            }
        }
        else if (DataPaths.getNameComparator().compare(labelText, oldDownstreamName) != 0)
        {
            if ( ! oldDownstreamName.isEmpty())
            {
                this.element.removeDownstream(aDiversion);
            }
            // Reached only when the chosen name differs from the old one under the name
            // comparator. The name may be an element or a 2D boundary condition; only
            // addDownstream's code sets the result here, and the removal code above is not kept.
            aDiversion = this.basin.findDownstreamTarget(labelText);
            returnValue = this.element.addDownstream(aDiversion,true);
        }

        if (returnValue != 0)
        {
            returnBoolean = false;
        }

        if (setState)
        {
            this.updateState();
        }

        return returnBoolean;
    }


    /**
     * With enabled true the states are set immediately. If the basin may not be saved, all four
     * widgets are off; otherwise the description is on, and the downstream pair is on only for a
     * non-sink whose list has a real entry after index 0. With enabled false it queues an
     * EnableStateUpdate carrying canSave, which applies these same rules later on the event
     * thread.
     */
    public void setControlsEnabled(boolean enabled)
    {
        boolean canSave = this.basin.savePermitted();

        if (enabled)
        {
            if (canSave)
            {
                this.descriptionField.setEnabled(true);
                this.descriptionButton.setEnabled(true);
                if (this.element.getElementType().equals(ElementType.SINK))
                {
                    this.downstreamCombo.setEnabled(false);
                    this.downstreamButton.setEnabled(false);
                }
                else if (this.downstreamCombo.getModel().getSize() > 1)
                {
                    // A size above 1 means at least one real target follows the no-downstream
                    // entry.
                    this.downstreamCombo.setEnabled(true);
                    this.downstreamButton.setEnabled(true);
                }
                else
                {
                    this.downstreamCombo.setEnabled(false);
                    this.downstreamButton.setEnabled(false);
                }
            }
            else
            {
                this.descriptionField.setEnabled(false);
                this.descriptionButton.setEnabled(false);

                this.downstreamCombo.setEnabled(false);
                this.downstreamButton.setEnabled(false);
            }
        }
        else
        {
            SwingUtilities.invokeLater(new EnableStateUpdate(this, canSave));
        }
    }


    /**
     * Both steps go through invokeLater, so the widgets change only after the current event
     * finishes.
     */
    @Override
    public void updateState()
    {
        this.setDescriptionText(this.element.getDescription());
        this.selectDownstream(false);
    }


    /**
     * Each of these three setters queues its Runnable on the Swing event thread, whichever thread
     * the listener fires on; the Runnable skips the update if the panel is disposed by then.
     */
    protected void setBasinNameText(String text)
    {
        SwingUtilities.invokeLater(new SetBasinNameText(this, text));
    }

    protected void setNameText(String text)
    {
        SwingUtilities.invokeLater(new SetNameText(this, text));
    }

    protected void setDescriptionText(String text)
    {
        SwingUtilities.invokeLater(new SetDescriptionText(this, text));
    }

    /**
     * Does nothing before initComponents creates the combo. A subbasin using 2D diffusion wave and
     * a sink each get only the no-downstream entry. Otherwise the candidates are elements that are
     * neither sources nor upstream of this element: subbasins count only with connectable
     * kinematic-wave parameters, and 2D subbasins contribute their mesh boundary-condition names
     * instead.
     */
    protected void populateDownstream()
    {
        if (this.downstreamCombo != null)
        {

            if (ElementType.SUBBASIN.equals(this.element.getElementType()))
            {
                Subbasin subbasinElement = (Subbasin) this.element;

                if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(subbasinElement.getTransformMethod()))
                {
                    Vector v = new Vector();
                    v.add(Messages.getString("Element_No_Downstream_Name"));
                    this.downstreamCombo.setModel(
                            new DefaultComboBoxModel<>(v));

                    return;
                }
            }


            if (!ElementType.SINK.equals(this.element.getElementType()))
            {
                List<BasinElement> l = this.basin.getElements(ElementType.UNSPECIFIED);
                Vector<String> v = new Vector<>();
                for (BasinElement e: l)
                {
                    if ( !this.element.isUpstreamElement(e.getName()) &&
                            !e.getElementType().equals(ElementType.SOURCE))
                    {
                        if (e.getElementType().equals(ElementType.SUBBASIN))
                        {
                            Subbasin ee = (Subbasin) e;
                            if (ee.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
                            {
                                KinematicParameters KW = (KinematicParameters) ee.getTransformParameters();

                                if (KW.isConnectable())
                                {
                                    v.add(e.getName());
                                }
                            }
                            else if (ee.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE))
                            {
                                // 2D subbasins offer their mesh boundary conditions as targets
                                DiffusionParameters boundary = (DiffusionParameters) ee.getTransformParameters();
                                MeshModel mesh = boundary.getMesh();

                                if (mesh != null)
                                {
                                    // A 2D subbasin without a mesh adds no names.
                                    for (BoundaryCondition boundaryCondition: mesh.getBoundaryGroups())
                                    {
                                        v.add(boundaryCondition.getName());
                                    }
                                }
                            }
                        }
                        else
                        {
                            v.add(e.getName());
                        }
                    }
                }

                // Sorting before the insert keeps the label at index 0, whatever its text sorts
                // as.
                Collections.sort(v, DataPaths.getNameComparator());
                v.add(0, Messages.getString("Element_No_Downstream_Name"));
                this.downstreamCombo.setModel(
                        new DefaultComboBoxModel<>(v));
            }
            else
            {
                Vector<String> v = new Vector<>();
                v.add(Messages.getString("Element_No_Downstream_Name"));
                this.downstreamCombo.setModel(new DefaultComboBoxModel<>(v));
            }
        }
    }



    /**
     * Selects the element's current downstream link target. With now true, the selection and the
     * original value are set immediately, so the combo starts out unmodified; otherwise a
     * SetDownstreamSelection does the same on the event thread. An empty name, or a name that
     * leaves the combo with no selection, sets both to the no-downstream label.
     */
    protected void selectDownstream(boolean now)
    {
        Link aLink = this.element.getDownstreamLink();
        String name;
        if (aLink != null)
            name = aLink.getTargetName();
        else
            name = "";

        if (now)
        {
            if (name.length() > 0)
            {
                this.downstreamCombo.setSelectedItem(name);
                this.downstreamCombo.setOriginalValue(name);
                if (this.downstreamCombo.getSelectedItem() == null)
                {
                    this.downstreamCombo.setSelectedItem(
                            Messages.getString("Element_No_Downstream_Name"));
                    this.downstreamCombo.setOriginalValue(
                            Messages.getString("Element_No_Downstream_Name"));
                }
            }
            else
            {
                this.downstreamCombo.setSelectedItem(
                        Messages.getString("Element_No_Downstream_Name"));
                this.downstreamCombo.setOriginalValue(
                        Messages.getString("Element_No_Downstream_Name"));
            }
        }
        else
        {
            SwingUtilities.invokeLater(new SetDownstreamSelection(this, name));
        }
    }


    /**
     * The listeners call this for element add, remove and rename, and for downstream changes, so
     * the candidates follow the basin.
     */
    protected void refreshDownstreamList()
    {
        SwingUtilities.invokeLater(new RefreshDownstreamList(this));
    }


    /**
     * Opens one of two dialogs, each bound to the widget it edits. The parent is the main frame
     * when the fourth ancestor is an ExplorerPanel, or the Frame three levels above that ancestor
     * when it is a JPanel.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        if (command.compareTo("description") == 0)
        {
            DescriptionDialog aDlg = null;

            Component aValue = this.getParent().getParent().getParent().getParent();

            if (aValue instanceof ExplorerPanel)
            {
                aDlg = new DescriptionDialog(Hms.hmsFrame(),
                                            this.descriptionField,
                                            this.nameLabel.getText(),
                                            Messages.getString("Element_Desc"));
            }
            else if (aValue instanceof JPanel)
            {
                Frame  parentFrame = (Frame)    aValue.getParent().getParent().getParent();
                aDlg     = new DescriptionDialog(parentFrame, this.descriptionField,
                                    this.nameLabel.getText(),
                                    Messages.getString("Element_Desc"));
            }
            
            try {
                aDlg.initDialog();
                aDlg.setDialogVisible(true);
            } catch (NullPointerException ne) {
            }
        }
        else if (command.compareTo("downstream_element") == 0)
        {
            // Keys use the combo's own comparator so the chooser lists them in the same order;
            // names that compare equal collapse into one entry.
            TreeMap<String, String> treeMap =
                    new TreeMap<>(DataPaths.getNameComparator());

            // Index 0 is the "no downstream" entry
            for (int i = 1; i < this.downstreamCombo.getModel().getSize(); i++)
            {
                String name = (String) this.downstreamCombo.getModel().getElementAt(i);

                // A name that matches an element is listed under the element's own name with its
                // description.
                BasinElement e1 = this.basin.getElement(name);
                if (e1 != null)
                {
                    treeMap.put(e1.getName(), e1.getDescription());
                }
                else
                {
                    // Boundary condition names of 2D subbasins are not elements
                    treeMap.put(name, "");
                }
            }

            MChooserDialog aDlg = null;

            Component aValue = this.getParent().getParent().getParent().getParent();

            if (aValue instanceof ExplorerPanel)
            {
                aDlg = new MChooserDialog(Hms.hmsFrame(),
                                   MChooserDialog.ELEMENT_TYPE,
                                   this.downstreamCombo,
                                   treeMap);
            }
            else if (aValue instanceof JPanel)
            {
                Frame  parentFrame = (Frame)    aValue.getParent().getParent().getParent();
                aDlg     = new MChooserDialog(parentFrame, MChooserDialog.ELEMENT_TYPE,
                                   this.downstreamCombo,
                                   treeMap);
            }

            if (aDlg != null)
            {
                aDlg.showDialog();
            }
        }
    }

}
