/*
 * Collects a start and end date/time for a time window on a gage series and submits it as an
 * AddTimeWindowTask. The four fields are filled either by hand or from a chosen control
 * specification. After construction, open builds the form, wires the listeners and shows the
 * dialog modally. The document listeners keep Add enabled only while all four fields hold text,
 * and losing focus on a time field marks bad input. Add runs validateInput, which may offer to
 * swap or snap the values and then reports failure, so the user must press Add again. The series
 * in settings supplies the name, variable type and interval, and closeWindow drops it.
 */
package hms.gui.actions;

import hms.model.data.DataStore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to input time windows on a curve in a data set.
 * 
 */
public class TimeWindowDialog extends JDialog implements FocusListener,DocumentListener
{
  /**
   * Date fields have no name and no focus listener, so they are only re-marked through the time
   * fields' focus loss or validateInput.
   */
  protected hms.gui.widgets.DateInput startDateField;
  protected hms.gui.widgets.ValueField startTimeField;
  protected hms.gui.widgets.DateInput endDateField;
  protected hms.gui.widgets.ValueField endTimeField;
  /**
   * Target series, read for the task's name and variable type and for the interval used by every
   * fit check; set to null by closeWindow.
   */
  private hms.model.data.gage.SeriesRecord settings;
  protected JButton addButton;
  protected JButton closeButton;

  /**
   * Holds the manual-entry item at index 0, followed by the sorted control specification names.
   */
  protected JComboBox<String> specCombo;

  /**
   * Creates new time window dialog
   * 
   * @param owner Owner of this dialog
   * @param series Target gage data series
   */
  public TimeWindowDialog(Dialog owner,hms.model.data.gage.SeriesRecord series)
  {
    // Only stores the series; no component exists until open is called.
    super(owner);
    settings=series;
  }

  /**
   * Creates new time window dialog
   * 
   * @param owner Owner of this dialog
   * @param series Target gage data series
   */
  public TimeWindowDialog(Frame owner,hms.model.data.gage.SeriesRecord series)
  {
    // Same as the Dialog-owner constructor: the GUI is still built later by open.
    super(owner);
    settings=series;
  }

  /**
   * Opens dialog and initializes GUI
   */
  public void open()
  {
    setTitle(hms.Messages.getString("GAMD_TimeWindow_Title"));

    // specification combo
    JLabel specLabel=new JLabel(hms.Messages.getString("GAMD_TimeWindow_ChooseSpec"));
    specLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    specLabel.setToolTipText(hms.Messages.getString("GAMD_TimeWindow_ChooseSpec_TT"));
    specCombo=new JComboBox<String>();
    // The combo is filled before its listener is attached, so filling it cannot run onSpecChanged
    // while the date and time fields are still null.
    loadSpecs();
    specCombo.addActionListener(new SpecSelectionListener(this));

    // start date
    JLabel stdt=new JLabel(hms.util.DateTimes.withDateFormat(hms.Messages.getString("GAMD_TimeWindow_StartDate")));
    stdt.setToolTipText(hms.Messages.getString("GAMD_TimeWindow_StartDate_TT"));
    stdt.setHorizontalTextPosition(SwingConstants.RIGHT);
    startDateField=new hms.gui.widgets.DateInput("",hms.model.data.TextSize.DATE.getPattern());
    stdt.setLabelFor(startDateField);

    // start time
    JLabel sttm=new JLabel(hms.Messages.getString("GAMD_TimeWindow_StartTime"));
    sttm.setToolTipText(hms.Messages.getString("GAMD_TimeWindow_StartTime_TT"));
    sttm.setHorizontalTextPosition(SwingConstants.RIGHT);
    startTimeField=new hms.gui.widgets.ValueField("",hms.model.data.TextSize.TIME.getPattern());
    // The names "start" and "end" are what focusLost matches to choose which pair of fields to
    // check.
    startTimeField.setName("start");
    startTimeField.addFocusListener(this);
    sttm.setLabelFor(startTimeField);

    // end date
    JLabel endt=new JLabel(hms.util.DateTimes.withDateFormat(hms.Messages.getString("GAMD_TimeWindow_EndDate")));
    endt.setToolTipText(hms.Messages.getString("GAMD_TimeWindow_EndDate_TT"));
    endt.setHorizontalTextPosition(SwingConstants.RIGHT);
    endDateField=new hms.gui.widgets.DateInput("",hms.model.data.TextSize.DATE.getPattern());
    endt.setLabelFor(endDateField);

    // end time
    JLabel endm=new JLabel(hms.Messages.getString("GAMD_TimeWindow_EndTime"));
    endm.setToolTipText(hms.Messages.getString("GAMD_TimeWindow_EndTime_TT"));
    endm.setHorizontalTextPosition(SwingConstants.RIGHT);
    endTimeField=new hms.gui.widgets.ValueField("",hms.model.data.TextSize.TIME.getPattern());
    endTimeField.setName("end");
    endTimeField.addFocusListener(this);
    endm.setLabelFor(endTimeField);

    addButton=new JButton(hms.Messages.getString("GAMD_TimeWindow_Add"));
    addButton.setAlignmentY(.5F);
    addButton.setToolTipText(hms.Messages.getString("GAMD_TimeWindow_Add_TT"));
    // Starts disabled because all four fields are empty; updateAddButton enables it once each
    // field has text.
    addButton.setEnabled(false);
    addButton.addActionListener(new AddButtonListener(this));

    closeButton=new JButton(hms.Messages.getString("GAMD_TimeWindow_Close"));
    closeButton.setAlignmentY(.5F);
    closeButton.setToolTipText(hms.Messages.getString("GAMD_TimeWindow_Close_TT"));
    closeButton.addActionListener(new CloseButtonListener(this));

    // Build button panel
    JPanel bpanel=new JPanel();
    FlowLayout flow=new FlowLayout();
    flow.setAlignment(FlowLayout.TRAILING);
    bpanel.setLayout(flow);
    bpanel.add(addButton);

    bpanel.add(closeButton);

    // Build input layout
    JPanel ipanel=new JPanel();

    // Six rows by two columns, with labels in column 0 and inputs in column 1; components fill the
    // cells row by row in the order they are added below.
    hms.gui.widgets.FormGridLayout grid=new hms.gui.widgets.FormGridLayout(6,2,hms.gui.widgets.FormGridLayout.FILL,
        hms.gui.widgets.FormGridLayout.PREFERRED,3,0);
    grid.setColumnWidth(0,.75);
    grid.setColumnWidth(1,.5);
    grid.setColumnMode(0,hms.gui.widgets.FormGridLayout.FRACTION);
    grid.setColumnMode(1,hms.gui.widgets.FormGridLayout.REMAINDER);

    grid.setRowMode(0,hms.gui.widgets.FormGridLayout.PREFERRED);
    grid.setRowMode(1,hms.gui.widgets.FormGridLayout.PREFERRED);
    grid.setRowMode(2,hms.gui.widgets.FormGridLayout.PREFERRED);
    grid.setRowMode(3,hms.gui.widgets.FormGridLayout.PREFERRED);
    grid.setRowMode(4,hms.gui.widgets.FormGridLayout.PREFERRED);
    grid.setRowMode(5,hms.gui.widgets.FormGridLayout.PREFERRED);
    grid.setMargins(0,0,0,0);
    grid.setHorizontalGap(2);
    grid.setVerticalGap(4);
    grid.setCellAlignment(0,0,hms.gui.widgets.FormGridLayout.LEADING);
    grid.setCellAlignment(1,0,hms.gui.widgets.FormGridLayout.LEADING);
    grid.setCellAlignment(2,0,hms.gui.widgets.FormGridLayout.LEADING);
    grid.setCellAlignment(3,0,hms.gui.widgets.FormGridLayout.LEADING);
    grid.setCellAlignment(4,0,hms.gui.widgets.FormGridLayout.LEADING);
    grid.setCellAlignment(5,0,hms.gui.widgets.FormGridLayout.LEADING);
    grid.setCellFill(0,0,hms.gui.widgets.FormGridLayout.LEADING);
    grid.setCellAnchor(0,0,hms.gui.widgets.FormGridLayout.LEADING);
    grid.setColumnWeight(0,0.0);
    grid.setColumnWeight(1,1.0);

    ipanel.setLayout(grid);
    ipanel.add(specLabel);
    ipanel.add(specCombo);
    ipanel.add(stdt);
    ipanel.add(startDateField);
    ipanel.add(sttm);
    ipanel.add(startTimeField);
    ipanel.add(endt);
    ipanel.add(endDateField);
    ipanel.add(endm);
    ipanel.add(endTimeField);

    // Combine input and button panels
    JPanel dpanel=new JPanel();
    dpanel.setLayout(new BorderLayout());
    dpanel.add(ipanel,BorderLayout.CENTER);
    dpanel.add(bpanel,BorderLayout.SOUTH);

    dpanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    Container cont=getContentPane();
    cont.setLayout(new BorderLayout());
    cont.add(dpanel,BorderLayout.CENTER);

    // Text insertions and removals in any of the four fields re-run updateAddButton.
    startDateField.getDocument().addDocumentListener(this);
    startTimeField.getDocument().addDocumentListener(this);
    endDateField.getDocument().addDocumentListener(this);
    endTimeField.getDocument().addDocumentListener(this);

    this.pack();
    setSize(410,210);
    this.setModal(true);
    this.setResizable(true);
    // Enter triggers Add, but only while updateAddButton has it enabled.
    this.getRootPane().setDefaultButton(addButton);
    // The dialog is modal, so this call blocks until closeWindow hides it.
    this.setVisible(true);
  }

  /**
   * Fills the specification combo with the available control specifications.
   */
  protected void loadSpecs()
  {
    try
    {
      Vector<String> specs=new Vector<String>();
      // Each control from the data store contributes its name; if this path throws
      // NullPointerException, the handler below leaves the combo in whatever state it reached.
      for (hms.model.project.ControlInfo ci : DataStore.getInstance().controlList())
        specs.add(ci.getName());

      Collections.sort(specs,hms.model.data.DataPaths.nameComparator());
      // Inserted after sorting, so manual entry always stays first and is the default selection.
      specs.add(0,hms.Messages.getString("GAMD_TimeWindow_ManualEntry"));
      specCombo.setModel(new DefaultComboBoxModel<String>(specs));
      // A size below 2 means there are no control specifications, only manual entry, so there is
      // nothing to choose.
      if (specCombo.getModel().getSize()<2)
      { // only manual entry; disable it
        specCombo.setEnabled(false);
        specCombo.setEnabled(false);
      }
      // more than one item in the combo? enable it
      else
      {
        specCombo.setEnabled(true);
        specCombo.setEnabled(true);
      }
    }
    catch (NullPointerException ex)
    {
    }
  }

  /**
   * Closes dialog
   */
  protected void closeWindow()
  {
    // Hiding the window ends the modal wait in open, and dispose then releases the window's
    // resources.
    setVisible(false);
    settings=null;
    dispose();
  }

  /**
   * Adds the entered time window.
   */
  protected void addEntry(ActionEvent e)
  {
    if (validateInput())
    {
      // Only reached when validateInput returns true, so both date/times parse, end is not before
      // start, and both fit the series interval.
      hms.util.task.AddTimeWindowTask mod=new hms.util.task.AddTimeWindowTask(settings.getName(),settings.getVariableType());

      // save the start date/time and end date/time
      mod.setStart(hms.util.StringUtil.convertDate(startDateField.getText()),startTimeField.getText());
      // The date text is converted by StringUtil.convertDate, while the time text is passed
      // unchanged.
      mod.setEnd(hms.util.StringUtil.convertDate(endDateField.getText()),endTimeField.getText());

      hms.util.TaskRunner.submit(mod);

      // wipe entry controls so user can add another
      startDateField.setText("");
      startTimeField.setText("");
      endDateField.setText("");
      endTimeField.setText("");
      String mnlText=hms.Messages.getString("GAMD_TimeWindow_ManualEntry");
      // Selecting manual entry fires the combo's action listener, so onSpecChanged re-enables any
      // fields that a chosen specification had locked.
      specCombo.setSelectedItem(mnlText);
      updateAddButton();
    }
  }

  /**
   * The add button is active if there are values in the fields;
   * deactivate ("disable") the button if a field is empty.
   */
  private void updateAddButton()
  {
    // Only checks that each field is non-empty; whether the values parse or fit the interval is
    // left to validateInput when Add is pressed.
    if (startDateField.getText().length()>0&&startTimeField.getText().length()>0&&endDateField.getText().length()>0&&
        endTimeField.getText().length()>0)
      addButton.setEnabled(true);
    else 
      addButton.setEnabled(false);
  }

  /**
   * Validates the input fields
   */
  private boolean validateInput()
  {
    boolean rval=true;

    // check for a valid value of the start date and time
    // if null, valid date or time values cannot be found
    LocalDate startDate=hms.util.DateTimes.parseDate(startDateField.getText());
    LocalTime startTime=hms.util.DateTimes.parseTime(startTimeField.getText());
    // An unparseable start returns at once, skipping the field marking at the end, so the fields
    // are re-marked only by the focus checks.
    if (startDate==null||startTime==null) return false;

    // check for a valid value of the end date and time.
    // if null, valid date or time values cannot be found
    LocalDate endDate=hms.util.DateTimes.parseDate(endDateField.getText());
    LocalTime endTime=hms.util.DateTimes.parseTime(endTimeField.getText());
    if (endDate==null||endTime==null) return false;

    LocalDateTime startDt=LocalDateTime.of(startDate,startTime);
    LocalDateTime endDt=LocalDateTime.of(endDate,endTime);

    // check if the end date is before the start date
    if (endDt.isBefore(startDt))
    {
      String msg1=hms.Messages.getString("GAMD_Error_EndBeforeStart");
      String msg2=hms.Messages.getString("GAMD_Error");
      int ans=JOptionPane.showConfirmDialog(this,msg1,msg2,JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);

      if (ans==JOptionPane.YES_OPTION)
      {
        // swap start and end
        String s1=endDateField.getText();
        String s2=endTimeField.getText();
        String e1=startDateField.getText();
        String e2=startTimeField.getText();

        startDateField.setText(s1);
        startTimeField.setText(s2);
        endDateField.setText(e1);
        endTimeField.setText(e2);
      }
      // Whatever the answer, this pass fails, and the interval checks below are not run on the
      // swapped values until Add is pressed again.
      rval=false;
    }
    else
    {
      int interval=settings.getInterval();
      // valid start date but invalid interval 
      if (!hms.util.StringUtil.fitsInterval(startDt,interval))
      {
        String msg1=hms.Messages.getString("GAMD_Error_InvalidStartForInterval");
        String msg2=hms.Messages.getString("GAMD_Error");
        int ans=JOptionPane.showConfirmDialog(this,msg1,msg2,JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);

        if (ans==JOptionPane.YES_OPTION)
        {
          LocalDateTime p=LocalDateTime.of(hms.util.DateTimes.parseDate(startDateField.getText()),hms.util.DateTimes
              .parseTime(startTimeField.getText()));
          // 1441 one-minute steps spans more than a full day of minutes, so the search gives up if
          // no fitting time is found within that span.
          int maxTries=1441;
          int tries=0;
          boolean found=true;

          // step back minute by minute to the nearest time that fits the interval
          while (!hms.util.StringUtil.fitsInterval(p,interval))
          {
            p=p.minusMinutes(1);
            if (++tries>maxTries)
            {
              found=false;
              break;
            }
          }

          // found is still true when the loop ended because a fitting time was reached, and false
          // only when the step limit was hit.
          if (found)
          {
            startDateField.setText(hms.util.DateTimes.formatDate(p));
            startTimeField.setText(hms.util.DateTimes.formatTime(p));
          }
          else
          {
            // set time to midnight
            p=LocalDateTime.of(hms.util.DateTimes.parseDate(startDateField.getText()),LocalTime.MIN);
            startDateField.setText(hms.util.DateTimes.formatDate(p));
            startTimeField.setText(hms.util.DateTimes.formatTime(p));
          }
        }
        // Even after a correction the result is false, so the user can review the snapped value
        // before pressing Add again.
        rval=false;
      }
      // valid end date but invalid interval 
      else if (!hms.util.StringUtil.fitsInterval(endDt,interval))
      {
        String msg1=hms.Messages.getString("GAMD_Error_InvalidEndForInterval");
        String msg2=hms.Messages.getString("GAMD_Error");
        int ans=JOptionPane.showConfirmDialog(this,msg1,msg2,JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);

        if (ans==JOptionPane.YES_OPTION)
        {
          LocalDateTime p=LocalDateTime.of(hms.util.DateTimes.parseDate(endDateField.getText()),hms.util.DateTimes
              .parseTime(endTimeField.getText()));
          int maxTries=1441;
          int tries=0;
          boolean found=true;

          // step forward minute by minute to the nearest time that fits the interval
          while (!hms.util.StringUtil.fitsInterval(p,interval))
          {
            p=p.plusMinutes(1);

            if (++tries>maxTries)
            {
              found=false;
              break;
            }
          }

          if (found)
          {
            endDateField.setText(hms.util.DateTimes.formatDate(p));
            endTimeField.setText(hms.util.DateTimes.formatTime(p));
          }
          else
          {
            // set time to midnight
            p=LocalDateTime.of(hms.util.DateTimes.parseDate(endDateField.getText()),LocalTime.MIN);
            endDateField.setText(hms.util.DateTimes.formatDate(p));
            endTimeField.setText(hms.util.DateTimes.formatTime(p));
          }
        }

        rval=false;
      }
    }

    // mark any fields that are still invalid
    checkStartFields();
    checkEndFields();
    return rval;
  }

  // --------------- action handlers ------------------- /

  /**
   * Handles calling specification change.
   */
  protected void onSpecChanged()
  {
    String spec=(String)specCombo.getSelectedItem();
    // Manual entry unlocks all four fields but keeps their current text, including values copied
    // from a specification chosen earlier.
    if (spec.equals(hms.Messages.getString("GAMD_TimeWindow_ManualEntry")))
    {
      startDateField.setEnabled(true);
      startTimeField.setEnabled(true);
      endDateField.setEnabled(true);
      endTimeField.setEnabled(true);
    }
    else
    {
      // The selected name is looked up in the data store as a timing control, and its start and
      // end date/times are copied into the fields.
      hms.model.project.TimingControl ctrl=DataStore.getInstance().openControl(spec);

      LocalDateTime sdt=ctrl.getStartDateTime();
      startDateField.setText(hms.util.DateTimes.formatDate(sdt));
      startTimeField.setText(hms.util.DateTimes.formatTime(sdt));
      // The copied values are locked so they stay equal to the specification's times; choosing
      // manual entry unlocks them.
      startDateField.setEnabled(false);
      startTimeField.setEnabled(false);

      LocalDateTime edt=ctrl.getEndDateTime();
      endDateField.setText(hms.util.DateTimes.formatDate(edt));
      endTimeField.setText(hms.util.DateTimes.formatTime(edt));
      endDateField.setEnabled(false);
      endTimeField.setEnabled(false);
    }
    // Setting the text has already fired the document listeners, so this final call only confirms
    // the button state after the change.
    updateAddButton();
  }

  // ------------------ FocusListener methods ------------- /

  /**
   * Handles having the focus.
   * @param event Focus event.
   */
  @Override
  public void focusGained(FocusEvent event)
  {
  }

  /**
   * Handles losing the focus.
   * @param event Focus event.
   */
  @Override
  public void focusLost(FocusEvent event)
  {
    // Only the two time fields register this listener, so the component is always a named
    // ValueField.
    JComponent comp=(JComponent)event.getComponent();
    String name=comp.getName();

    if (name!=null&&name.equals("start"))
      checkStartFields();
    else if (name!=null&&name.equals("end"))
      checkEndFields();
  }

  // --------------------- private functions ---------------- /

  /**
   * Marks any invalid start date or time fields.
   */
  private void checkStartFields()
  {
    LocalDate startDate=hms.util.DateTimes.parseDate(startDateField.getText());
    // Each field is marked invalid exactly when its own text fails to parse.
    startDateField.setInvalid(startDate==null);
    startDateField.updateDisplay();

    LocalTime startTime=hms.util.DateTimes.parseTime(startTimeField.getText());
    startTimeField.setInvalid(startTime==null);
    startTimeField.updateDisplay();

    // When both values parse, the time field's mark is replaced by the interval check, so a
    // well-formed time that does not fit the interval is still shown as invalid.
    if (startDate!=null&&startTime!=null)
    {
      LocalDateTime p=LocalDateTime.of(startDate,startTime);
      boolean fits=hms.util.StringUtil.fitsInterval(p,settings.getInterval());
      startTimeField.setInvalid(!fits);
      startTimeField.updateDisplay();
    }
  }

  /**
   * Marks any invalid end date or time fields.
   */
  private void checkEndFields()
  {
    // Same marking as checkStartFields, applied to the end pair.
    LocalDate endDate=hms.util.DateTimes.parseDate(endDateField.getText());
    endDateField.setInvalid(endDate==null);
    endDateField.updateDisplay();

    LocalTime endTime=hms.util.DateTimes.parseTime(endTimeField.getText());
    endTimeField.setInvalid(endTime==null);
    endTimeField.updateDisplay();

    // The interval check only runs once both the end date and the end time parse.
    if (endDate!=null&&endTime!=null)
    {
      LocalDateTime p=LocalDateTime.of(endDate,endTime);
      boolean fits=hms.util.StringUtil.fitsInterval(p,settings.getInterval());
      endTimeField.setInvalid(!fits);
      endTimeField.updateDisplay();
    }
  }

  // ------------------ DocumentListener methods ------------- /

  @Override
  public void changedUpdate(DocumentEvent de)
  {
  }

  /**
   * changedUpdate reports attribute changes only, so text length, and with it the button state, is
   * updated from the insert and remove events alone.
   */
  @Override
  public void insertUpdate(DocumentEvent de)
  {
    // Keeps Add in step with every typed character, including the programmatic setText calls in
    // addEntry, validateInput and onSpecChanged.
    updateAddButton();
  }

  @Override
  public void removeUpdate(DocumentEvent de)
  {
    // Deleting the last character of any field disables Add at once.
    updateAddButton();
  }
}
