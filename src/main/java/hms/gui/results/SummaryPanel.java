package hms.gui.results;

import hec.heclib.util.HecDouble;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.ResultsWindow;
import hms.gui.TitledView;
import hms.gui.widgets.DynamicLabel;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.DataStore;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;
import hms.model.forecast.ForecastAlternative;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.SimulationRun;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectBase;
import hms.results.DepthSummary;
import hms.results.FlowSummary;
import hms.results.ResultData;
import hms.results.ObservedInflowSummary;
import hms.results.StageSummary;
import hms.results.ObservedFlowSummary;
import hms.results.VolumeSummary;
import hms.util.DateTimes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Panel to display information about the results data for a single element. This
 * class provides the data members and methods common to all the element type
 * summary panels -- a section that summarizes basic information about the run,
 * including the execution time and a section that displays the comparison
 * between simulated results and the observed data selected.
 * 
 */
public abstract class SummaryPanel extends JPanel implements TitledView, Printable	{
	/** Variables to hold the information about this project and run */
	protected boolean linearUnits = true;
	protected ProjectBase project;
	private ResultsWindow host;
	
	/** Components for summary panel */
	protected JPanel	headerPanel;
	protected	JPanel	detailPanel;
	protected JPanel	gridPanel;
	protected JPanel	summaryPanel;
	private TableDataListener	executionTracker;
	private TableIndexListener statsTracker;
	private TableProjectListener engineListener;
	JPanel				unitsPanel;
	JPanel				gagePanel;
	protected JPanel	inflowPanel;
	protected JPanel	storagePanel;
	protected JPanel	stagePanel;

	/** Identifiers of the variant, result point and run being summarized */
	protected String variant;
	protected String pointName;
	protected String	runId;

	/**
	* This constructor stores the project and run identifiers and creates the
	* listeners for the data stores and the compute engine.
	* 
	*/
	public SummaryPanel(ResultsWindow host, ProjectBase b,
		String variantName, String name, String answer) {
		super();
		this.host = host;
		project = b;
		variant = variantName;
		pointName = name;
		runId = answer;
		// Exactly one data-store listener is chosen by compute type. Any other type leaves
		// executionTracker null, which discard allows for. The index-store and engine listeners
		// are created for every type.
		if (b.getComputeType().equals(ComputeType.RUN))	{
			executionTracker = new TableDataListener(this,
				DataStore.runStore(), this);
		} else if (b.getComputeType().equals(ComputeType.TRIAL))	{
			executionTracker = new TableDataListener(this,
				DataStore.trialStore(), this);
		} else if (b.getComputeType().equals(ComputeType.DEPTH_AREA))	{
			executionTracker = new TableDataListener(this,
				DataStore.depthAreaStore(), this);
		} else if (b.getComputeType().equals(ComputeType.FORECAST))	{
			executionTracker = new TableDataListener(this,
				DataStore.forecastStore(), this);
		} else if (b.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			executionTracker = new TableDataListener(this,
				DataStore.frequencyStore(), this);
		}
		statsTracker = new TableIndexListener(this, DataStore.indexStore(), this);
		engineListener = new TableProjectListener(this, Hms.hmsEngine(),
			this);
	}
	
	protected abstract JPanel	buildContent();
	protected abstract	void	rebuild();

	/**
	* This method hides the panel and releases the project, the listeners and
	* the host window.
	* 
	*/
	@Override
	public void dispose() {
		// After this runs, project is null, so any getter or builder that reads project throws if
		// called again. Each listener is released only if it exists. executionTracker stays null
		// when the constructor matched none of the five compute types.
		setVisible(false);
		project = null;
		if (executionTracker != null)	{
			executionTracker.unregister();
			executionTracker = null;
		}
		if (statsTracker != null)	{
			statsTracker.detach();
			statsTracker = null;
		}
		if (engineListener != null)	{
			engineListener.detach();
			engineListener = null;
		}
		host = null;
	}

	/**
	* This method discards the panel and closes the host window.
	* 
	*/
	final void closeWindow()	{
		// host is copied before discard because discard sets it to null. If the panel was already
		// discarded, w is null, and the NullPointerException from close is caught and ignored, so
		// a second close does nothing.
		ResultsWindow w = host;
		dispose();
		try	{
			w.close();
			w = null;
		} catch (java.lang.NullPointerException e)	{
		}
	}
	
	/**
	* This method provides the project compute type for which results were
	* computed.
	*
	* @return The compute type of the project is returned
	*/
	public ComputeType getProjectType()	{
		// Reads project, so this throws NullPointerException once discard has run. Every method
		// that branches on compute type depends on it.
		return project.getComputeType();
	}
	
	/**
	* This method provides the project name for which results were computed.
	*
	* @return The name of the project
	*/
	public String getProjectName()	{
		return project.getName();
	}
	
	/**
	* This method returns the context specific variant of the run data summarized
	* by this panel
	*
	* @return The variant name
	*/
	public String getVariant()	{
		return variant;
	}
	
	/**
	* This method provides the result point name for which results were computed.
	*
	* @return The name of the single result point
	*/
	public String getPointName()	{
		return pointName;
	}
	
	/**
	* This method provides the run identification for which results were
	* computed.
	*
	* @return The run identification
	*/
	public String getRunId()	{
		return runId;
	}

	/**
	* This method builds the panel summarizing the project, the run, the element
	* type, the time window and the last execution time.
	*
	* @return The project summary panel
	*/
	protected JPanel	buildProjectSummary()	{
		// Builds three stacked blocks. The first is a row with the data set type and the project
		// name. The second is a row with the optional point or variant, then the element type and
		// run id. The third is a grid of start, end and execution time, with column 2 as a
		// 24-pixel spacer and columns 3 and 4 holding basin, meteorology and control.
		JLabel			label, lbl5, lbl6;

		label = new JLabel(Messages.get("ElementSum_Project"),
			SwingConstants.TRAILING);
		// The project caption is followed by the open project's name from DataStore. The name of
		// the run or analysis appears after the compute-type caption.
		JLabel lbl2 = new JLabel(DataStore.dataSetType().name(),
			SwingConstants.LEADING);
		JLabel lbl4 = null;
		if (getProjectType().equals(ComputeType.RUN))	{
			lbl4 = new JLabel(Messages.get("ElementSum_Run"),
				SwingConstants.TRAILING);
		} else if (getProjectType().equals(ComputeType.TRIAL))	{
			lbl4 = new JLabel(Messages.get("ElementSum_Opt"),
				SwingConstants.TRAILING);
		} else if (getProjectType().equals(ComputeType.FORECAST))	{
			lbl4 = new JLabel(Messages.get("ElementSum_For"),
				SwingConstants.TRAILING);
		} else if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			lbl4 = new JLabel(Messages.get("ElementSum_Daa"),
				SwingConstants.TRAILING);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			lbl4 = new JLabel(Messages.get("ElementSum_Fac"),
				SwingConstants.TRAILING);
		}
		JLabel label3 = new JLabel(getProjectName(), SwingConstants.LEADING);
		lbl5 = null;
		lbl6 = null;
		// Depth-area always shows its point name. Frequency and forecast show the variant only
		// when it is non-empty, so variant must not be null for those types. For every other case
		// lbl5 and lbl6 stay null, and the second row starts with the element type.
		if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			lbl5 = new JLabel(Messages.get("ElementSum_DaaPoint"),
				SwingConstants.TRAILING);
			lbl6 = new JLabel(getPointName(), SwingConstants.LEADING);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS) &&
			getVariant().length() > 0)	{
			lbl5 = new JLabel(Messages.get("ElementSum_FacVariant"),
				SwingConstants.TRAILING);
			lbl6 = new JLabel(getVariant(), SwingConstants.LEADING);
		} else if (getProjectType().equals(ComputeType.FORECAST) &&
			getVariant().length() > 0)	{
			lbl5 = new JLabel(Messages.get("ElementSum_ForVariant"),
				SwingConstants.TRAILING);
			lbl6 = new JLabel(getVariant(), SwingConstants.LEADING);
		}
		JLabel lblx = new JLabel(getNodeTypeLabel(), SwingConstants.TRAILING);
		JLabel lbl8 = new JLabel(getRunId(), SwingConstants.LEADING);
		JPanel subPanel1 = new JPanel();
		GridBagLayout gb1 = new GridBagLayout();
		GridBagConstraints gc1 = new GridBagConstraints();
		subPanel1.setLayout(gb1);
		subPanel1.add(label, gc1);
		subPanel1.add(Box.createHorizontalStrut(2), gc1);
		subPanel1.add(lbl2, gc1);
		subPanel1.add(Box.createHorizontalStrut(16), gc1);
		subPanel1.add(lbl4, gc1);
		subPanel1.add(Box.createHorizontalStrut(2), gc1);
		subPanel1.add(label3, gc1);

		JPanel subPanel2 = new JPanel();
		GridBagLayout gb2 = new GridBagLayout();
		GridBagConstraints gc2 = new GridBagConstraints();
		subPanel2.setLayout(gb2);
		if (lbl5 != null && lbl6 != null)	{
			subPanel2.add(lbl5, gc2);
			subPanel2.add(Box.createHorizontalStrut(2), gc2);
			subPanel2.add(lbl6, gc2);
			subPanel2.add(Box.createHorizontalStrut(16), gc2);
		}
		subPanel2.add(lblx, gc2);
		subPanel2.add(Box.createHorizontalStrut(2), gc2);
		subPanel2.add(lbl8, gc2);

		JPanel subPanelA = new JPanel();
		subPanelA.setLayout(new BoxLayout(subPanelA, BoxLayout.Y_AXIS));
		subPanelA.add(subPanel1);
		subPanelA.add(subPanel2);

		JPanel subPanel0 = new JPanel(new GridBagLayout());
		GridBagConstraints gc0 = new GridBagConstraints();
		JLabel lbl = null;
		JLabel lbl3;
		gc0.gridx = 0;
		gc0.gridy = 0;
		gc0.anchor = GridBagConstraints.WEST;
		if (getProjectType().equals(ComputeType.RUN))
			lbl = new JLabel(Messages.get("ElementSum_StartRun"));
		else if (getProjectType().equals(ComputeType.TRIAL))
			lbl = new JLabel(Messages.get("ElementSum_StartOpt"));
		else if (getProjectType().equals(ComputeType.FORECAST))
			lbl = new JLabel(Messages.get("ElementSum_StartFor"));		
		else if (getProjectType().equals(ComputeType.DEPTH_AREA))
			lbl = new JLabel(Messages.get("ElementSum_StartDaa"));
		else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))
			lbl = new JLabel(Messages.get("ElementSum_StartFac"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		subPanel0.add(lbl, gc0);
		gc0.gridx = 1;
		// The supplier calls getStartTime, which reads project. It therefore needs project to be
		// set whenever it is called.
		lbl2 = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(getStartTime()));
		lbl2.setHorizontalTextPosition(SwingConstants.LEFT);
		subPanel0.add(lbl2, gc0);
		gc0.gridx = 2;
		subPanel0.add(Box.createHorizontalStrut(24), gc0);
		gc0.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_Basin"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		subPanel0.add(lbl, gc0);
		gc0.gridx = 4;
		lbl3 = new JLabel(getProjectTitle());
		lbl3.setHorizontalTextPosition(SwingConstants.LEFT);
		subPanel0.add(lbl3, gc0);
		gc0.gridx = 0;
		gc0.gridy = 1;
		if (getProjectType().equals(ComputeType.RUN))
			lbl3 = new JLabel(Messages.get("ElementSum_EndRun"));
		else if (getProjectType().equals(ComputeType.TRIAL))
			lbl3 = new JLabel(Messages.get("ElementSum_EndOpt"));
		else if (getProjectType().equals(ComputeType.FORECAST))
			lbl3 = new JLabel(Messages.get("ElementSum_EndFor"));		
		else if (getProjectType().equals(ComputeType.DEPTH_AREA))
			lbl3 = new JLabel(Messages.get("ElementSum_EndDaa"));
		else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))
			lbl3 = new JLabel(Messages.get("ElementSum_EndFac"));
		lbl3.setHorizontalTextPosition(SwingConstants.LEFT);
		subPanel0.add(lbl3, gc0);
		gc0.gridx = 1;
		lbl2 = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(getEndTime()));
		lbl2.setHorizontalTextPosition(SwingConstants.LEFT);
		subPanel0.add(lbl2, gc0);
		gc0.gridx = 2;
		subPanel0.add(Box.createHorizontalStrut(24), gc0);
		gc0.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_Met"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		subPanel0.add(lbl, gc0);
		gc0.gridx = 4;
		lbl3 = new JLabel(getProjectNotes());
		lbl3.setHorizontalTextPosition(SwingConstants.LEFT);
		subPanel0.add(lbl3, gc0);
		gc0.gridx = 0;
		gc0.gridy = 2;
		subPanel0.add(new JLabel(Messages.get("ElementSum_ExecutionTime")), gc0);
		gc0.gridx = 1;
		// The name lets updateLastExecute find this label and replace its text after a new
		// execution.
		lbl2 = new DynamicLabel(this::getLastExecuteText);
		lbl2.setName("last_execute");
		subPanel0.add(lbl2, gc0);
		gc0.gridx = 2;
		subPanel0.add(Box.createHorizontalStrut(24), gc0);
		// The control row appears only for RUN and DEPTH_AREA. getRunControl returns text only for
		// RUN, so for depth-area the value cell is an empty label.
		if (getProjectType().equals(ComputeType.RUN) ||
			getProjectType().equals(ComputeType.DEPTH_AREA))	{
			gc0.gridx = 3;
			subPanel0.add(new JLabel(Messages.get("ElementSum_Control")), gc0);
			gc0.gridx = 4;
			subPanel0.add(new JLabel(getRunControl()), gc0);
		}

		subPanelA.add(Box.createVerticalStrut(6));
		subPanelA.add(subPanel0);
		return subPanelA;
	}
	
	/**
	* This method provides a panel displaying the current ResultData frame unit
	* system and allowing for the user to modify the parameters and units that
	* will be display in the frame panes.
	*
	* @return A unit selector panel displaying the current ResultData frame unit
	* system and allowing for the user to modify the parameters and units that
	* will be display in the frame panes.
	*/
	protected JPanel buildUnitSelector()	{
		String linearLbl = Messages.get("Summary_Linear_US");
		String volumeLbl = Messages.get("Summary_Volume_US");
		// Unit system 2 selects the SI captions. Any other value, including 0 when no result data
		// exists, keeps the US captions.
		if (getUnitSystem() == 2)	{
			linearLbl = Messages.get("Summary_Linear_SI");
			volumeLbl = Messages.get("Summary_Volume_SI");
		}
		JRadioButton linearRBtn = new JRadioButton(linearLbl);
		JRadioButton volRBtn = new JRadioButton(volumeLbl);
		linearRBtn.addActionListener(new EnableActionListener(this));
		volRBtn.addActionListener(new DisableActionListener(this));
		ButtonGroup group = new ButtonGroup();
		group.add(linearRBtn);
		group.add(volRBtn);
		// The initial selection follows linearUnits, so a rebuild keeps the user's choice. The
		// ButtonGroup makes the two buttons mutually exclusive.
		if (linearUnits)	{
			linearRBtn.setSelected(true);
		} else	{
			volRBtn.setSelected(true);
		}
		JLabel label = new JLabel(Messages.get("ElementSum_VolumeUnits"));
		JPanel pnl = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		pnl.add(label, c);
		c.gridx = 1;
		pnl.add(linearRBtn, c);
		c.gridx = 2;
		pnl.add(volRBtn, c);

		JPanel pnlWrapper = new JPanel();
		pnlWrapper.setLayout(new BoxLayout(pnlWrapper, BoxLayout.Y_AXIS));
		pnlWrapper.add(Box.createVerticalStrut(6));
		pnlWrapper.add(pnl);

		return pnlWrapper;
	}

	/**
	 * The sediment statistics of the element's results, a row each: a subbasin's sediment
	 * concentration, and the load of each grain class the element passed on and of all classes
	 * together, with the largest load of a step.
	 *
	 * @return the panel, or null when the results hold no sediment statistics
	 */
	protected JPanel buildSedimentPanel()	{
		ResultData results = TimeSeriesPanel.findResults(project, variant, pointName, runId);
		EnumSet<SummaryStatistic> sediment = EnumSet.range(SummaryStatistic.SEDIMENT_CONCENTRATION_AVERAGE,
				SummaryStatistic.SEDIMENT_OUTFLOW_TOTAL_MAXIMUM);
		List<StatisticValue> values = results == null ? List.of()
				: results.getStatisticValues().stream().filter(value -> sediment.contains(value.getType())).toList();
		if (values.isEmpty())	{
			return null;
		}
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Messages.get("PE3_SedimentResults")),
				BorderFactory.createEmptyBorder(4, 8, 4, 4)));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		ParameterValue number = new ParameterValue();
		for (StatisticValue value : values)	{
			c.gridx = 0;
			panel.add(new JLabel(value.getDisplayString()), c);
			c.gridx = 1;
			panel.add(Box.createHorizontalStrut(12), c);
			c.gridx = 2;
			// A value read back from the results file keeps the digits written there; shown as
			// computed.
			number.setValue(new HecDouble(((HecDouble) value.getValue()).value()));
			panel.add(new JLabel(number + " (" + value.getUnits() + ")"), c);
			c.gridy++;
		}
		return panel;
	}
	
	/**
	* This method displays comparison summary of simulated vs observed data for
	* the element flow gage if there was a gage name assigned to the model
	* element.
	*
	* @return A comparison summary panel of simulated vs observed data for
	* the element flow gage statistics or null if no gage used for element.
	*/
	protected JPanel buildObservedFlowPanel()	{
		// Returns null when no result data exists for the compute type, or when the flow record is
		// missing or invalid. Callers must accept a null panel. The grid has five columns, with
		// column 2 as a 24-pixel spacer. Rows 0 to 3 hold peak, volume, RMSE with Nash-Sutcliffe,
		// and percent bias with Kling-Gupta.
		JPanel flowPanel = null;
		
		ResultData data = null;
		if (getProjectType().equals(ComputeType.RUN))	{
			data = DataStore.runStore().findResult(
				getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.TRIAL))	{
			data = DataStore.trialStore().findResult(
				getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.FORECAST))	{
			data = DataStore.forecastStore().findResult(getProjectName(),
			variant, runId, false);
		} else if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			data = DataStore.depthAreaStore().findResult(getProjectName(),
			pointName, runId, false);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			data = DataStore.frequencyStore().findResultData(getProjectName(),
			this.pointName, runId, variant, false);
		}
		ObservedFlowSummary observed = null;
		// data is null when no store lookup matched. The resulting NullPointerException is logged
		// as a warning and treated as "no observed flow".
		try	{
			observed = data.flowRecord();
		} catch (NullPointerException e)	{
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
		if (observed == null || !(observed.isValid()))	{
			return flowPanel;
		}
		
		String flowGageName = observed.gageName;
		flowPanel = new JPanel(new GridBagLayout());
		Border outerBorders = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
 			Messages.get("ElementSum_ObsFlowGage") + " " + flowGageName), BorderFactory.createEmptyBorder(4, 8, 4, 4));
		flowPanel.setBorder(outerBorders);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		String linearLabel = Messages.get("Summary_Flow_Linear_US");
		String volumeLabel = Messages.get("Summary_Volume_US");
		String flowLabel = Messages.get("Summary_Flow_US");
		if (data.getUnitSystem() == 2)	{
			linearLabel = Messages.get("Summary_Flow_Linear_SI");
			volumeLabel = Messages.get("Summary_Volume_SI");
			flowLabel = Messages.get("Summary_Flow_SI");
		}
		
		// Add the peak flow value
		ParameterValue pValue = new ParameterValue();
		JLabel lbl = new JLabel(Messages.get("ElementSum_ObsFlowPeakValue_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsFlowPeakValue_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		flowPanel.add(lbl, c);
		c.gridx = 1;
		// One ParameterValue is reused for every statistic. Each setValue replaces the previous
		// value before toString is called.
		pValue.setValue(observed.peakValue);
		String pStr = pValue.toString();
		pStr = pStr.concat(" (" + flowLabel + ")");
		lbl = new JLabel(pStr);
		flowPanel.add(lbl, c);
		
		c.gridx = 2;
		flowPanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the data/time of the peak flow value
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ObsFlowPeakDateTime_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsFlowPeakDateTime_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		flowPanel.add(lbl, c);
		c.gridx = 4;
		// Copied to a local because observed is assigned more than once, so it is not effectively
		// final and a lambda cannot capture it.
		LocalDateTime peakDatetime = observed.peakDateTime;
		DynamicLabel dateTimeLbl = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(peakDatetime));
		flowPanel.add(dateTimeLbl, c);

		// Add the flow volume
		c.gridx = 0;
		c.gridy = 1;
		lbl = new JLabel(Messages.get("ElementSum_ObsFlowVolume_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsFlowVolume_TT"));
		flowPanel.add(lbl, c);
		c.gridx = 1;
		String volStr;
		// In linear mode, linearValue is shown, or a not-applicable message when ParameterValue
		// reports it as not applicable. The volume branch always formats the number.
		if (linearUnits)	{
			pValue.setValue(observed.linearValue);
			if (pValue.isApplicable())	{
				volStr = pValue.toString();
				volStr = volStr.concat(" (" + linearLabel + ")");
			} else	{
				volStr = Messages.get("ElementSum_NotApplicable");
			}
		} else	{
			pValue.setValue(observed.volume);
			volStr = pValue.toString();
			volStr = volStr.concat(" (" + volumeLabel + ")");
		}
		lbl = new JLabel(volStr);
		flowPanel.add(lbl, c);

		// Add the RMSE
		c.gridx = 0;
		c.gridy = 2;
		lbl = new JLabel(Messages.get("ElementSum_RMSE_L"));
		lbl.setToolTipText(Messages.get("ElementSum_RMSE_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		flowPanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.rmse);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		flowPanel.add(lbl, c);
		
		c.gridx = 2;
		flowPanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the NS
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_NashSut_L"));
		lbl.setToolTipText(Messages.get("ElementSum_NashSut_TT"));
		flowPanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.nashSutcliffe);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		flowPanel.add(lbl, c);

		// Add the percent bias
		c.gridx = 0;
		c.gridy=3;
		lbl = new JLabel(Messages.get("ElementSum_PercentBias_L"));
		lbl.setToolTipText(Messages.get("ElementSum_PercentBias_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		flowPanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.percentBias);
		pStr = pValue.toString();
		pStr = pStr.concat(" %");
		lbl = new JLabel(pStr);
		flowPanel.add(lbl, c);
		
		c.gridx = 3;
		c.gridy = 3;
		lbl = new JLabel(Messages.get("ElementSum_ModKlingGupta_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ModKlingGupta_TT"));
		flowPanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.klingGupta);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		flowPanel.add(lbl, c);

		return flowPanel;
	}

	/**
	* This method displays a comparison summary of simulated vs observed data for
	* the element inflow gage if there was a gage name assigned to the model
	* element.
	*
	* @return A comparison summary panel of simulated vs observed data for
	* the element inflow gage statistics or null if no gage used for element.
	*/
	JPanel buildObservedInflowPanel()	{
		// Uses the same lookup as buildObservedFlowPanel. Here requireNonNull turns a missing
		// result into the caught exception, which is logged as SEVERE. The grid has no volume row:
		// bias sits on row 3 and row 2 is empty. GridBagLayout gives an empty row no height, so no
		// gap appears.
		JPanel inflowPanel = null;
		
		ResultData data = null;
		if (getProjectType().equals(ComputeType.RUN))	{
			data = DataStore.runStore().findResult(
				getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.TRIAL))	{
			data = DataStore.trialStore().findResult(
				getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.FORECAST))	{
			data = DataStore.forecastStore().findResult(getProjectName(),
			variant, runId, false);
		} else if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			data = DataStore.depthAreaStore().findResult(getProjectName(),
			pointName, runId, false);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			data = DataStore.frequencyStore().findResultData(getProjectName(),
			this.pointName, runId, variant, false);
		}
		ObservedInflowSummary observed = null;
		try	{
			observed = Objects.requireNonNull(data).inflowSummary();
		} catch (NullPointerException e)	{
			Logger.getAnonymousLogger().log(Level.SEVERE,e, e::getMessage);
		}
		if (observed == null || !(observed.isValid()))	{
			return inflowPanel;
		}
		
		String gageName = observed.gageName;
		inflowPanel = new JPanel(new GridBagLayout());
		Border outerBorders = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
 			Messages.get("ElementSum_ObsInflowGage") + " " + gageName), BorderFactory.createEmptyBorder(4, 8, 4, 4));
		inflowPanel.setBorder(outerBorders);
		GridBagConstraints	c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		String flowLabel = Messages.get("Summary_Flow_US");
		if (data.getUnitSystem() == 2)	{
			flowLabel = Messages.get("Summary_Flow_SI");
		}
		
		// Add the peak flow value
		ParameterValue pValue = new ParameterValue();
		JLabel lbl = new JLabel(Messages.get("ElementSum_ObsInflowPeakValue_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsInflowPeakValue_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		inflowPanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.peakValue);
		String pStr = pValue.toString();
		pStr = pStr.concat(" (" + flowLabel + ")");
		lbl = new JLabel(pStr);
		inflowPanel.add(lbl, c);
		
		c.gridx = 2;
		inflowPanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the data/time of the peak flow value
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ObsInflowPeakDateTime_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsInflowPeakDateTime_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		inflowPanel.add(lbl, c);
		c.gridx = 4;
		LocalDateTime peakDatetime = observed.peakDateTime;
		DynamicLabel dateTimeLbl = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(peakDatetime));
		inflowPanel.add(dateTimeLbl, c);

		// Add the RMSE
		c.gridx = 0;
		c.gridy = 1;
		lbl = new JLabel(Messages.get("ElementSum_RMSE_L"));
		lbl.setToolTipText(Messages.get("ElementSum_RMSE_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		inflowPanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.rmse);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		inflowPanel.add(lbl, c);

		c.gridx = 2;
		inflowPanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the NS
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_NashSut_L"));
		lbl.setToolTipText(Messages.get("ElementSum_NashSut_TT"));
		inflowPanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.nashSutcliffe);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		inflowPanel.add(lbl, c);

		// Add the percent bias
		c.gridx = 0;
		c.gridy=3;
		lbl = new JLabel(Messages.get("ElementSum_PercentBias_L"));
		lbl.setToolTipText(Messages.get("ElementSum_PercentBias_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		inflowPanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.percentBias);
		pStr = pValue.toString();
		pStr = pStr.concat(" %");
		lbl = new JLabel(pStr);
		inflowPanel.add(lbl, c);
		
		// gridy is still 3 from the bias row, so Kling-Gupta shares that row.
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ModKlingGupta_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ModKlingGupta_TT"));
		inflowPanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.klingGupta);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		inflowPanel.add(lbl, c);

		return inflowPanel;
	}
	
		/**
	* This method displays comparison summary of simulated vs observed data for
	* the element storage gage if there was a gage name assigned to the model
	* element.
	*
	* @return A comparison summary panel of simulated vs observed data for
	* the element storage gage statistics or null if no gage used for element.
	*/
	JPanel buildObservedStoragePanel()	{
		// Same structure as the inflow panel, including the empty row 2 and the SEVERE logging.
		// The peak is labelled with volume units.
		JPanel storagePanel = null;
		
		ResultData data = null;
		if (getProjectType().equals(ComputeType.RUN))	{
			data = DataStore.runStore().findResult(
				getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.TRIAL))	{
			data = DataStore.trialStore().findResult(
				getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.FORECAST))	{
			data = DataStore.forecastStore().findResult(getProjectName(),
			variant, runId, false);
		} else if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			data = DataStore.depthAreaStore().findResult(getProjectName(),
			pointName, runId, false);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			data = DataStore.frequencyStore().findResultData(getProjectName(),
			this.pointName, runId, variant, false);
		}
		StageSummary observed = null;
		try	{
			observed = Objects.requireNonNull(data).storageSummary();
		} catch (NullPointerException e)	{
			Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
		}
		if (observed == null || !(observed.isValid()))	{
			return storagePanel;
		}
		
		String gageName = observed.gageName;
		storagePanel = new JPanel(new GridBagLayout());
		Border outerBorders = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
 			Messages.get("ElementSum_ObsStorageGage") + " " + gageName), BorderFactory.createEmptyBorder(4, 8, 4, 4));
		storagePanel.setBorder(outerBorders);
		GridBagConstraints	c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		String volumeLabel = Messages.get("Summary_Volume_US");
		if (data.getUnitSystem() == 2)	{
			volumeLabel = Messages.get("Summary_Volume_SI");
		}
		
		// Add the peak storage value
		ParameterValue pValue = new ParameterValue();
		JLabel lbl = new JLabel(Messages.get("ElementSum_ObsStoragePeakValue_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsStoragePeakValue_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		storagePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.peakValue);
		String pStr = pValue.toString();
		pStr = pStr.concat(" (" + volumeLabel + ")");
		lbl = new JLabel(pStr);
		storagePanel.add(lbl, c);
		
		c.gridx = 2;
		storagePanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the date/time of the peak storage value
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ObsStoragePeakDateTime_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsStoragePeakDateTime_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		storagePanel.add(lbl, c);
		c.gridx = 4;
		LocalDateTime peakDatetime = observed.peakDateTime;
		DynamicLabel dateTimeLbl = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(peakDatetime));
		storagePanel.add(dateTimeLbl, c);

		// Add the RMSE
		c.gridx = 0;
		c.gridy = 1;
		lbl = new JLabel(Messages.get("ElementSum_RMSE_L"));
		lbl.setToolTipText(Messages.get("ElementSum_RMSE_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		storagePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.rmse);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		storagePanel.add(lbl, c);

		c.gridx = 2;
		storagePanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the NS
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_NashSut_L"));
		lbl.setToolTipText(Messages.get("ElementSum_NashSut_TT"));
		storagePanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.nashSutcliffe);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		storagePanel.add(lbl, c);

		// Add the percent bias
		c.gridx = 0;
		c.gridy=3;
		lbl = new JLabel(Messages.get("ElementSum_PercentBias_L"));
		lbl.setToolTipText(Messages.get("ElementSum_PercentBias_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		storagePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.percentBias);
		pStr = pValue.toString();
		pStr = pStr.concat(" %");
		lbl = new JLabel(pStr);
		storagePanel.add(lbl, c);
		
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ModKlingGupta_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ModKlingGupta_TT"));
		storagePanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.klingGupta);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		storagePanel.add(lbl, c);

		return storagePanel;
	}
	
	/**
	* This method displays comparison summary of simulated vs observed data for
	* the element stage gage if there was a gage name assigned to the model
	* element.
	*
	* @return A comparison summary panel of simulated vs observed data for
	* the element stage gage statistics or null if no gage used for element.
	*/
	protected JPanel buildObservedStagePanel()	{
		// Same structure as the inflow panel, with elevation units on the peak. A missing result
		// is logged as a warning.
		JPanel stagePanel = null;
		
		ResultData data = null;
		if (getProjectType().equals(ComputeType.RUN))	{
			data = DataStore.runStore().findResult(
			getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.TRIAL))	{
			data = DataStore.trialStore().findResult(
			getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.FORECAST))	{
			data = DataStore.forecastStore().findResult(getProjectName(),
			variant, runId, false);
		} else if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			data = DataStore.depthAreaStore().findResult(getProjectName(),
			pointName, runId, false);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			data = DataStore.frequencyStore().findResultData(getProjectName(),
			this.pointName, runId, variant, false);
		}
		FlowSummary observed = null;
		try	{
			observed = data.stageSummary();
		} catch (NullPointerException e)	{
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
		if (observed == null || !(observed.isValid()))	{
			return stagePanel;
		}
		
		String gageName = observed.gageName;
		stagePanel = new JPanel(new GridBagLayout());
		Border outerBorders = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
 			Messages.get("ElementSum_ObsStageGage") + " " + gageName), BorderFactory.createEmptyBorder(4, 8, 4, 4));
		stagePanel.setBorder(outerBorders);
		GridBagConstraints	c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		String pattern0 = Messages.get("Summary_Elev_US");
		if (data.getUnitSystem() == 2)	{
			pattern0 = Messages.get("Summary_Elev_SI");
		}
		
		// Add the peak stage/elevation value
		ParameterValue pValue = new ParameterValue();
		JLabel lbl = new JLabel(Messages.get("ElementSum_ObsStagePeakValue_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsStagePeakValue_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		stagePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.peakValue);
		String pStr = pValue.toString();
		pStr = pStr.concat(" (" + pattern0 + ")");
		lbl = new JLabel(pStr);
		stagePanel.add(lbl, c);
		
		c.gridx = 2;
		stagePanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the data/time of the peak stage/elevation value
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ObsStagePeakDateTime_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsStagePeakDateTime_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		stagePanel.add(lbl, c);
		c.gridx = 4;
		LocalDateTime peakDatetime = observed.peakDateTime;
		DynamicLabel dateTimeLbl = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(peakDatetime));
		stagePanel.add(dateTimeLbl, c);

		// Add the RMSE
		c.gridx = 0;
		c.gridy = 1;
		lbl = new JLabel(Messages.get("ElementSum_RMSE_L"));
		lbl.setToolTipText(Messages.get("ElementSum_RMSE_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		stagePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.rmse);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		stagePanel.add(lbl, c);

		c.gridx = 2;
		stagePanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the NS
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_NashSut_L"));
		lbl.setToolTipText(Messages.get("ElementSum_NashSut_TT"));
		stagePanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.nashSutcliffe);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		stagePanel.add(lbl, c);

		// Add the percent bias
		c.gridx = 0;
		c.gridy=3;
		lbl = new JLabel(Messages.get("ElementSum_PercentBias_L"));
		lbl.setToolTipText(Messages.get("ElementSum_PercentBias_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		stagePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.percentBias);
		pStr = pValue.toString();
		pStr = pStr.concat(" %");
		lbl = new JLabel(pStr);
		stagePanel.add(lbl, c);
		
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ModKlingGupta_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ModKlingGupta_TT"));
		stagePanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.klingGupta);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		stagePanel.add(lbl, c);

		return stagePanel;
	}
	
	/**
	* This method displays a comparison summary of simulated vs observed data for
	* the reservoir pool elevation gage if there was a gage name assigned to the
	* reservoir element.
	*
	* @return A comparison summary panel of simulated vs observed data for
	* the reservoir pool elevation gage statistics or null if no gage used for
	* reservoir.
	*/
	protected JPanel buildObservedPoolElevPanel()	{
		// Same structure as the stage panel, with elevation units, read from the pool elevation
		// summary.
		JPanel elevPanel = null;
		
		ResultData data = null;
		if (getProjectType().equals(ComputeType.RUN))	{
			data = DataStore.runStore().findResult(
			getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.TRIAL))	{
			data = DataStore.trialStore().findResult(
			getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.FORECAST))	{
			data = DataStore.forecastStore().findResult(getProjectName(),
			variant, runId, false);
		} else if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			data = DataStore.depthAreaStore().findResult(getProjectName(),
			pointName, runId, false);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			data = DataStore.frequencyStore().findResultData(getProjectName(),
			this.pointName, runId, variant, false);
		}
		VolumeSummary observed = null;
		try	{
			observed = data.poolElevSummary();
		} catch (NullPointerException e)	{
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
		if (observed == null || !(observed.isValid()))	{
			return elevPanel;
		}
		
		String gageName = observed.gageName;
		elevPanel = new JPanel(new GridBagLayout());
		Border outerBorders = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
 			Messages.get("ElementSum_ObsPoolElevGage") + " " + gageName), BorderFactory.createEmptyBorder(4, 8, 4, 4));
		elevPanel.setBorder(outerBorders);
		GridBagConstraints	c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		String pattern0 = Messages.get("Summary_Elev_US");
		if (data.getUnitSystem() == 2)	{
			pattern0 = Messages.get("Summary_Elev_SI");
		}
		
		// Add the peak stage/elevation value
		ParameterValue pValue = new ParameterValue();
		JLabel lbl = new JLabel(Messages.get("ElementSum_ObsPoolElevPeakValue_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsPoolElevPeakValue_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		elevPanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.peakValue);
		String pStr = pValue.toString();
		pStr = pStr.concat(" (" + pattern0 + ")");
		lbl = new JLabel(pStr);
		elevPanel.add(lbl, c);
		
		c.gridx = 2;
		elevPanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the data/time of the peak stage/elevation value
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ObsPoolElevPeakDateTime_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsPoolElevPeakDateTime_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		elevPanel.add(lbl, c);
		c.gridx = 4;
		LocalDateTime peakDatetime = observed.peakDateTime;
		DynamicLabel dateTimeLbl = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(peakDatetime));
		elevPanel.add(dateTimeLbl, c);

		// Add the RMSE
		c.gridx = 0;
		c.gridy = 1;
		lbl = new JLabel(Messages.get("ElementSum_RMSE_L"));
		lbl.setToolTipText(Messages.get("ElementSum_RMSE_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		elevPanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.rmse);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		elevPanel.add(lbl, c);

		c.gridx = 2;
		elevPanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the NS
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_NashSut_L"));
		lbl.setToolTipText(Messages.get("ElementSum_NashSut_TT"));
		elevPanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.nashSutcliffe);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		elevPanel.add(lbl, c);

		// Add the percent bias
		c.gridx = 0;
		c.gridy=3;
		lbl = new JLabel(Messages.get("ElementSum_PercentBias_L"));
		lbl.setToolTipText(Messages.get("ElementSum_PercentBias_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		elevPanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.percentBias);
		pStr = pValue.toString();
		pStr = pStr.concat(" %");
		lbl = new JLabel(pStr);
		elevPanel.add(lbl, c);
		
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ModKlingGupta_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ModKlingGupta_TT"));
		elevPanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.klingGupta);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		elevPanel.add(lbl, c);

		return elevPanel;
	}

	/**
	* This method displays comparison summary of simulated vs observed data for
	* the Snow Water Equivalent (SWE) gage if there was a gage name
	* assigned to the	model element.
	*
	* @return A comparison summary panel of simulated vs observed data for the
	* snow water equivalent gage statistics or null if no SWE gage
	* assigned to element.
	*/
	protected JPanel buildObservedSwePanel()	{
		// Same structure as the stage panel. The peak uses the linear unit captions.
		JPanel swePanel = null;
		
		ResultData data = null;
		if (getProjectType().equals(ComputeType.RUN))	{
			data = DataStore.runStore().findResult(
			getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.TRIAL))	{
			data = DataStore.trialStore().findResult(
			getProjectName(), runId, false);
		} else if (getProjectType().equals(ComputeType.FORECAST))	{
			data = DataStore.forecastStore().findResult(getProjectName(),
			variant, runId, false);
		} else if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			data = DataStore.depthAreaStore().findResult(getProjectName(),
			pointName, runId, false);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			data = DataStore.frequencyStore().findResultData(getProjectName(),
			this.pointName, runId, variant, false);
		}
		DepthSummary observed = null;
		try	{
			observed = data.sweSummary();
		} catch (NullPointerException e)	{
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
		if (observed == null || !(observed.isValid()))	{
			return swePanel;
		}
		
		String gageName = observed.gageName;
		swePanel = new JPanel(new GridBagLayout());
		Border outerBorders = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
 			Messages.get("ElementSum_ObsSweGage") + " " + gageName), BorderFactory.createEmptyBorder(4, 8, 4, 4));
		swePanel.setBorder(outerBorders);
		GridBagConstraints	c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		String pattern0 = Messages.get("Summary_Linear_US");
		if (data.getUnitSystem() == 2)	{
			pattern0 = Messages.get("Summary_Linear_SI");
		}
		
		// Add the peak SWE value
		ParameterValue pValue = new ParameterValue();
		JLabel lbl = new JLabel(Messages.get("ElementSum_ObsSwePeakValue_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsSwePeakValue_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		swePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.peakValue);
		String pStr = pValue.toString();
		pStr = pStr.concat(" (" + pattern0 + ")");
		lbl = new JLabel(pStr);
		swePanel.add(lbl, c);
		
		c.gridx = 2;
		swePanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the data/time of the peak SWE value
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ObsSwePeakDateTime_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ObsSwePeakDateTime_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		swePanel.add(lbl, c);
		c.gridx = 4;
		LocalDateTime peakDatetime = observed.peakDateTime;
		DynamicLabel dateTimeLbl = new DynamicLabel(() -> DateTimes.formatDateAndLocalHourMinute(peakDatetime));
		swePanel.add(dateTimeLbl, c);

		// Add the RMSE
		c.gridx = 0;
		c.gridy = 1;
		lbl = new JLabel(Messages.get("ElementSum_RMSE_L"));
		lbl.setToolTipText(Messages.get("ElementSum_RMSE_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		swePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.rmse);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		swePanel.add(lbl, c);

		c.gridx = 2;
		swePanel.add(Box.createHorizontalStrut(24), c);
		
		// Add the NS
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_NashSut_L"));
		lbl.setToolTipText(Messages.get("ElementSum_NashSut_TT"));
		swePanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.nashSutcliffe);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		swePanel.add(lbl, c);

		// Add the percent bias
		c.gridx = 0;
		c.gridy=3;
		lbl = new JLabel(Messages.get("ElementSum_PercentBias_L"));
		lbl.setToolTipText(Messages.get("ElementSum_PercentBias_TT"));
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		swePanel.add(lbl, c);
		c.gridx = 1;
		pValue.setValue(observed.percentBias);
		pStr = pValue.toString();
		pStr = pStr.concat(" %");
		lbl = new JLabel(pStr);
		swePanel.add(lbl, c);
		
		c.gridx = 3;
		lbl = new JLabel(Messages.get("ElementSum_ModKlingGupta_L"));
		lbl.setToolTipText(Messages.get("ElementSum_ModKlingGupta_TT"));
		swePanel.add(lbl, c);
		c.gridx = 4;
		pValue.setValue(observed.klingGupta);
		pStr = pValue.toString();
		lbl = new JLabel(pStr);
		swePanel.add(lbl, c);

		return swePanel;
	}

	/**
	* This method provides a string describing the project element type
	* (e.g., Junction). The string returned can be displayed to the user in
	* context specific elements of the application.
	*
	* @return A string containing the project element type is returned (e.g.,
	* Junction), or null if the element type is unspecified.
	*/
	public String getNodeTypeLabel()	{
		// Returns null when the store has no element type, when the type is UNSPECIFIED, or when
		// it is none of the seven types listed below. A label built from that result has no text.
		// The checks are independent ifs, and at most one can match.
		String retVal = null;
		ElementType type = ElementType.UNSPECIFIED;
	
		if (getProjectType().equals(ComputeType.RUN))	{
			type = DataStore.runStore().findElementType(project.getName(), runId,
				false);
		} else if (getProjectType().equals(ComputeType.TRIAL))	{
			type = DataStore.trialStore().findElementType(project.getName(),
				runId, false);
		} else if (getProjectType().equals(ComputeType.FORECAST))	{
			type = DataStore.forecastStore().findElementType(project.getName(),
				variant, runId, false);
		} else if (getProjectType().equals(ComputeType.DEPTH_AREA))	{
			type = DataStore.depthAreaStore().findElementType(project.getName(),
				pointName, runId, false);
		} else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			type = DataStore.frequencyStore().findElementType(project.getName(),
				pointName, runId, variant, false);
		}
		
		if (type == null || type.equals(ElementType.UNSPECIFIED))	{
			return retVal;
		}
		if (type.equals(ElementType.DIVERSION))	retVal = Messages.get("Summary_Diversion");
		if (type.equals(ElementType.JUNCTION))	retVal = Messages.get("Summary_Junction");
		if (type.equals(ElementType.REACH))	retVal = Messages.get("Summary_Reach");
		if (type.equals(ElementType.RESERVOIR)) retVal = Messages.get("Summary_Reservoir");
		if (type.equals(ElementType.SINK))	retVal = Messages.get("Summary_Sink");
		if (type.equals(ElementType.SOURCE))	retVal = Messages.get("Summary_Source");
		if (type.equals(ElementType.SUBBASIN))	retVal = Messages.get("Summary_Subbasin");
	
		return retVal;
	}
	
	/** 
	* This method sets the display units for this frame pane to linear or
	* volume units and rebuilds the panel.
	*
	* @param set [in] Boolean flag is true if linear units are used,
	* or false if volume units are used.
	*/
	public void setLinearUnits(boolean set)	{
		linearUnits = set;
		// The rebuild is queued on the event dispatch thread, so this method can be called from
		// any thread. removeAll clears every child first, so rebuild must recreate the whole
		// content. The new linearUnits value is read during that rebuild by buildUnitSelector and
		// buildObservedFlowPanel.
		SwingUtilities.invokeLater(() ->	{
			this.removeAll();
			rebuild();
			this.invalidate();
			this.validate();
			this.repaint();
		});
	}

	// Methods required to implement Printable interface

	@Override
	public int print(Graphics graphs, PageFormat pf, int page) throws PrinterException	{
		// Everything is drawn on one page. Any page index above zero reports NO_SUCH_PAGE, which
		// ends the job after the first page.
		if (page > 0)	return Printable.NO_SUCH_PAGE;

		Graphics2D g2d = (Graphics2D) graphs;
		// The caller's colour and font are saved here and restored before returning. The translate
		// and scale applied below are not reversed.
		Color holdColor = g2d.getColor();
		Font holdFont = g2d.getFont();

		// The scale factors only shrink the panel to fit the imageable area; they never enlarge
		// it. For example, a panel 800 pixels wide with 468 points of imageable width gives dx =
		// 468 / 800 = 0.585. Width and height are scaled independently, so the proportions change
		// when only one dimension overflows.
		double dx = 1.0;
		double wid = this.getWidth();
		double wid2 = pf.getImageableWidth();
		if (wid > wid2)	dx = wid2 / wid;

		double dy = 1.0;
		double ht = this.getHeight();
		double ht2 = pf.getImageableHeight();
		if (ht > ht2)	dy = ht2 / ht;

		g2d.translate(pf.getImageableX(), pf.getImageableY());
		g2d.scale(dx, dy);

		g2d.setColor(Color.black);
		g2d.setFont(new Font("SansSerif", Font.PLAIN, 10));
		// Printing walks the root pane's component tree and draws panel borders, label text and
		// selected radio buttons itself, rather than painting the live components. The translate
		// and scale set above already apply to this Graphics object.
		this.paintComponents(this.getRootPane().getComponents(), graphs, pf);

		g2d.setColor(holdColor);
		g2d.setFont(holdFont);

		return Printable.PAGE_EXISTS;
	}
	
	protected void paintComponents(Component[] comps, Graphics g, PageFormat pf)	{
		if (comps == null) return;
		for (Component comp : comps)	{
			// Root, layered and scroll panes are only passed through. The recursion goes straight
			// into their children without adding any offset.
			if (comp instanceof JRootPane)	{
				paintComponents(((JRootPane)comp).getComponents(), g, pf);
			} else if (comp instanceof JLayeredPane)	{
				paintComponents(((JLayeredPane)comp).getComponents(), g, pf);
			} else if (comp instanceof JScrollPane)	{
				paintComponents(((JScrollPane)comp).getComponents(), g, pf);
			} else if (comp instanceof JPanel)	{
				JPanel panel = (JPanel)comp;
				// The left offset is the imageable X in points divided by 72, minus one, truncated
				// to int. An imageable X of 72 gives 0, 108 gives 0 (0.5 truncated), and 144 gives
				// 1.
				int xpos = (int)(pf.getImageableX() / 72 - 1);
				int ypos = panel.getY();
				Border b = panel.getBorder();
				// A bordered panel has its border drawn across the full imageable width at the
				// panel's own height. Its children are then shifted 8 pixels right and down so
				// they clear the border.
				if (b != null)	{
					b.paintBorder(panel, g, xpos, ypos,
						(int)pf.getImageableWidth(), panel.getHeight());
					xpos += 8;
					ypos += 8;
				}
				// The shift is undone after the recursion, so each sibling panel is drawn from the
				// same origin as its parent's content.
				g.translate(xpos, ypos);
				paintComponents(panel.getComponents(), g, pf);
				g.translate(-xpos, -ypos);
			} else if (comp instanceof JLabel)	{
				JLabel lab = (JLabel)comp;
				String str = lab.getText();
				if (str == null)	continue;
				int xpos = lab.getX();
				// Labels are indented 8 pixels unless their first colon is the second-to-last
				// character. For example, text of length 9 whose first ':' is at index 7 stays at
				// its own X, because 7 equals 9 - 2. Empty text gives indexOf -1 against -2, so it
				// is indented.
				if (str.indexOf(':') != (str.length() - 2))
					xpos += 8; 
				g.drawString(str, xpos, lab.getY());
			} else if (comp instanceof JRadioButton)	{
				JRadioButton rb = (JRadioButton)comp;
				// Only the selected button of a group is printed, so the chosen unit option
				// appears as plain text and the other option is left out.
				if (!rb.isSelected())	continue;
				String str = rb.getText();
				int xpos = (int)rb.getBounds().getX();
				xpos += 4;
				// The text is drawn 4 pixels right of the button's left edge and a quarter of the
				// button's height below its top edge.
				g.drawString(str, xpos, (int)rb.getBounds().getY() + (rb.getHeight() / 4));
			}
		}
	}

	/**
	* This method will rebuild the layout for the panel.
	*/
	protected void rebuildLayout()	{
		// Runs the same queued clear-and-rebuild as setLinearUnits, without changing the units
		// flag.
		SwingUtilities.invokeLater(() ->	{
			this.removeAll();
			rebuild();
			this.invalidate();
			this.validate();
			this.repaint();
		});
	}

	/**
	* This method will rebuild the layout for the panel.
	*/
	protected void relayout()	{
		// Identical to rebuildLayout.
		SwingUtilities.invokeLater(() ->	{
			this.removeAll();
			rebuild();
			this.invalidate();
			this.validate();
			this.repaint();
		});
	}

	/** 
	 * Determines if the data store holds execution data for the corresponding run.
	 * 
	 * @return TRUE if execution data is available, FALSE otherwise
	 */
	protected boolean isExecutionComplete()	{
		// Each store is keyed differently. Run and trial use project name and run id, forecast
		// adds the variant first, and depth-area adds the point name first. Frequency takes
		// variant, then point name, then run id, which differs from its findResult call (point
		// name, run id, variant). Keep each order as it is when editing.
		boolean retVal = false;
		if (project.getComputeType().equals(ComputeType.RUN))	{
			retVal = DataStore.runStore().hasExecutionData(project.getName(),
				runId);
		} else if (project.getComputeType().equals(ComputeType.TRIAL))	{
			retVal = DataStore.trialStore().hasExecutionData(project.getName(),
				runId);
		} else if (project.getComputeType().equals(ComputeType.FORECAST))	{
			retVal = DataStore.forecastStore().hasExecutionData(project.getName(),
				variant, runId);
		} else if (project.getComputeType().equals(ComputeType.DEPTH_AREA))	{
			retVal = DataStore.depthAreaStore().hasExecutionData(project.getName(),
				pointName, runId);
		} else if (project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)){
			retVal = DataStore.frequencyStore().hasExecutionData(project.getName(),
				variant, pointName, runId);
		}
	return retVal;
	}

	/** 
	 * Returns the date/time of the most recent execution for the run, trial, alternative,
	 * or table to display in the properties panel. 
	 * 
	 * @return Text describing the most recent execution date/time for the run, trial,
	 *         alternative, or table
	 */
	protected String getLastExecuteText()
	{
		// Falls back to the expired message when the store has no execution data, or when it has
		// data but returns no execution time.
		String retVal = Messages.get("ElementSum_ExecutionExpired");
		if (isExecutionComplete())	{
			ZonedDateTime then = null;
			if (project.getComputeType().equals(ComputeType.RUN))	{
				then = DataStore.runStore().getExecutionTime(
					project.getName(), runId);
			} else if (project.getComputeType().equals(ComputeType.TRIAL))	{
				then = DataStore.trialStore().getExecutionTime(
					project.getName(), runId);
			} else if (project.getComputeType().equals(ComputeType.FORECAST))	{
				then = DataStore.forecastStore().getExecutionTime(
					project.getName(), variant, runId);
			} else if (project.getComputeType().equals(ComputeType.DEPTH_AREA))	{
				then = DataStore.depthAreaStore().getExecutionTime(
					project.getName(), pointName, runId);
			} else if (project.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
				then = DataStore.frequencyStore().getExecutionTime(
					project.getName(), variant, pointName, runId);
			}
			if (then != null)	{
				retVal = DateTimes.formatZonedDateAndTime(then);
			}
		}
		return retVal;
	}
	
	/**
	 * Retrieves the new last execution time for a run, trial, or alternative allowing
	 * for the value to be dynamically updated in the properties panel.
	 */
	protected void updateLastExecute()	{
		// The execution text is computed on the calling thread. Only the label update is queued on
		// the event dispatch thread.
		String exText = getLastExecuteText();
		SwingUtilities.invokeLater(() ->	{
			// The target label gets the name "last_execute" in buildProjectSummary. The event
			// thread runs queued tasks in order, so a rebuild queued earlier finishes before this
			// search runs.
			findLabelByName(SummaryPanel.this, "last_execute").setText(exText);
		});
	}
	
	/**
	 * Searches depth-first by component name and returns the first match, or null when none is
	 * found. Only JPanel children are searched, so a named label held in any other container, such
	 * as a scroll pane, is never reached. Every direct child is cast to JComponent, so a container
	 * searched here must hold only Swing components.
	 */
	protected JLabel findLabelByName(JPanel panel, String sname)	{
		JLabel retVal = null;
		JComponent obj;
		int count = panel.getComponentCount();
		for (int inx = 0; inx < count; inx++)	{
			obj = (JComponent)panel.getComponent(inx);
			if (obj instanceof JPanel)	{
				retVal = findLabelByName((JPanel)obj, sname);
				if (retVal != null)	 return (JLabel)retVal;
			}
			else	if (obj.getName() != null &&
				obj.getName().compareTo(sname) == 0)	{
				return (JLabel)obj;
			}
		}
		return retVal;
	}
	
	/**
	* This method provides the project title shown next to the basin label of
	* the summary.
	*
	* @return A suitable project title based on the project type.
	*/
	private String getProjectTitle()	{
		// Each branch casts project to the class that matches its compute type, so the project
		// must be of that class or the cast throws. For frequency analysis, the title is the basin model
		// of the ordinate found by point name and variant. That lookup must return an element. A run's
		// and a trial's run name is their own, shown above, so theirs is their basin model's name.
		String retVal = "";
		if (getProjectType().equals(ComputeType.RUN))
			retVal = ((SimulationRun)project).getBasinModelName();
		else if (getProjectType().equals(ComputeType.TRIAL))
			retVal = ((OptimizationAnalysis)project).getBasinModelName();
		else if (getProjectType().equals(ComputeType.FORECAST))
			retVal = ((ForecastAlternative)project).getRunName();
		else if (getProjectType().equals(ComputeType.DEPTH_AREA))
			retVal = ((DepthAreaAnalysis)project).getRunName();
		else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			retVal = ((FrequencyAnalysis)project).findElementByPair(pointName,
				variant).getBasinModelName();
		}
		return retVal;
	}

	/**
	 * Uses the same casts as getProjectTitle. For frequency analysis, the text is the met model of
	 * the matching ordinate instead of a run description; a run and a trial show their met model's
	 * name, which a forecast's run description is.
	 */
	private String getProjectNotes()	{
		String retVal = "";
		if (getProjectType().equals(ComputeType.RUN))
			retVal = ((SimulationRun)project).getMetModelName();
		else if (getProjectType().equals(ComputeType.TRIAL))
			retVal = ((OptimizationAnalysis)project).getMetModelName();
		else if (getProjectType().equals(ComputeType.FORECAST))
			retVal = ((ForecastAlternative)project).getRunDescription();
		else if (getProjectType().equals(ComputeType.DEPTH_AREA))
			retVal = ((DepthAreaAnalysis)project).getRunDescription();
		else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			retVal = ((FrequencyAnalysis)project).findElementByPair(pointName,
				variant).getMetModelName();
		}
		return retVal;
	}

	/**
	 * Only RUN returns a value. Every other type returns an empty string.
	 */
	private String getRunControl()	{
		String retVal = "";
		if (getProjectType().equals(ComputeType.RUN))
			retVal = ((SimulationRun)project).getRunControl();
		return retVal;
	}

	/**
	 * For frequency analysis, the start comes from the matching element's settings. Every other
	 * type uses the start of the project's time window.
	 */
	private LocalDateTime getStartTime()	{
		LocalDateTime retVal;
		if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			retVal = ((FrequencyAnalysis)project).findElementByPair(pointName,
				variant).getStartDate();
		}	else	{
			retVal = project.getTimeWindow().getStart();
		}
		return retVal;
	}

	/**
	 * For frequency analysis, the end comes from the matching element. Every other type uses the
	 * end of the project's time window.
	 */
	private LocalDateTime getEndTime()	{
		LocalDateTime retVal;
		if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			retVal = ((FrequencyAnalysis)project).findElementByPair(pointName,
				variant).getEndDate();
		}	else	{
			retVal = project.getTimeWindow().getEnd();
		}
		return retVal;
	}

	/**
	 * Returns 0 when no result data is found for this compute type. Callers treat only 2 as SI, so
	 * 0 shows US labels. Here the last argument to findResult is true, while the observed-data
	 * panels pass false.
	 */
	protected int	getUnitSystem()	{
		int retVal = 0;
		ResultData data = null;
		if (getProjectType().equals(ComputeType.RUN))
			data = DataStore.runStore().findResult(getProjectName(), runId, true);
		else if (getProjectType().equals(ComputeType.TRIAL))
			data = DataStore.trialStore().findResult(getProjectName(), runId, true);
		else if (getProjectType().equals(ComputeType.FORECAST))
			data = DataStore.forecastStore().findResult(getProjectName(),
			variant, runId, true);
		else if (getProjectType().equals(ComputeType.DEPTH_AREA))
			data = DataStore.depthAreaStore().findResult(getProjectName(),
			pointName, runId, true);
		else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))	{
			data = DataStore.frequencyStore().findResultData(getProjectName(),
			pointName, runId, variant, true);
		}
		if (data != null)	{
			retVal = data.getUnitSystem();
		}
		return retVal;
	}
}
