package hms.gui;

import hms.model.project.ComputeSpecification;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Panel containing run button and combo to select the compute for the basin.
 * Responsible for invoking the selected compute.
 */
public class ComputePanel extends javax.swing.JPanel
							implements ActionListener {

	//Button that invokes compute
	/* package */ JButton runButton;

	//Combo to select the compute
	/* package */ hms.gui.combo.ComputeSelector computeBox;

	//Component label
	private JLabel label;

	//Determines whether basin is ready to run compute
	private ReadyCheck listener;

	private hms.model.basin.BasinProxy basin;
	/**
	 * Field initializers run before the constructor body, so basin is still null when this
	 * listener is built.
	 */
	private SelectionListener selectionListener = new SelectionListener(this, this);
	private BasinStateListener basinListener;
	private ComputeMonitor monitor;

	public ComputePanel(final hms.model.basin.BasinProxy model) {
		basin = model;
		basinListener = new BasinStateListener(this, this, basin);
		// The monitor is started before initComponents, while runButton and computeBox are still
		// null.
		startMonitor();
		initComponents();
	}

	/**
	 * Called to dispose panel. Disconnects listeners.
	 */
	public void dispose() {
		// stopMonitor releases the basin acquired in startMonitor. Calling dispose a second time
		// is harmless: monitor is then null and the nulled listeners throw into empty catches.
		stopMonitor();
		try{
			selectionListener.dispose();
			selectionListener = null;
		} catch (final NullPointerException npe) {
		}
		try{
			basinListener.dispose();
			basinListener = null;
		} catch (final NullPointerException npe) {
		}
	}

	/**
	 * Start monitoring basin, if possible.
	 */
	/* package */ final void startMonitor(){
		if (basin.isLoaded()){
			// The basin is acquired only when it is loaded. This acquire pairs with the release in
			// stopMonitor.
			monitor = new ComputeMonitor(this, this, basin.acquire());
		}
	}

	/**
	 * Stop monitoring basin and release basin.
	 */
	/* package */ final void stopMonitor(){
		if (monitor != null){
			// The release happens only while a monitor exists, which keeps acquire and release
			// calls balanced. The monitor is let go before the release, because the release that
			// unloads the basin tells this panel's basin listener, which stops the monitor again.
			ComputeMonitor stopped = monitor;
			monitor = null;
			basin.release();
			stopped.dispose();
		}
	}

	/**
	 * Sets a listener to be used by the button
	 * to determine whether or not the basin is
	 * ready to be computed.
	 */
	public void setListener(final ReadyCheck listener){
		this.listener = listener;
	}

	/**
	 * Creates panel and adds components
	 */
	private void initComponents() {
		//Create label
		label = new JLabel(hms.Messages.getString(
				"Compute_Label"));
		computeBox = hms.gui.combo.ComputeSelector.create(basin.readName());
		label.setLabelFor(computeBox);

		runButton = new javax.swing.JButton();
		// Setting minimum, maximum and preferred size to the same value keeps the button at 24 by
		// 24 under FlowLayout.
		runButton.setMinimumSize(new java.awt.Dimension(24, 24));
		runButton.setMaximumSize(new java.awt.Dimension(24, 24));
		runButton.setPreferredSize(new java.awt.Dimension(24, 24));
		runButton.setSize(24, 24);
		final ComputeSpecification spec = hms.model.data.DataStore.getComputeSpecification();
		runButton.setIcon(iconFor(spec));
		runButton.addActionListener(this);

		setLayout(new FlowLayout(FlowLayout.LEADING));
		add(label);
		add(computeBox);
		add(runButton);

		// With emt true, the enabled state is applied directly. With false, it is deferred to the
		// event thread.
		updateEnabled(true);
	}

	/**
	 * Update enabling of components based on the compute specification.
	 */
	private void updateEnabled(final boolean emt) {
		if (emt) {
			final boolean en = isRunnable(
					hms.model.data.DataStore.getComputeSpecification());
			runButton.setEnabled(en);
			computeBox.setEnabled(en);
		} else {
			final boolean en = isRunnable(
					hms.model.data.DataStore.getComputeSpecification());
			// Enabling is computed now from the current specification and applied later by the
			// task.
			final EnableUpdateTask task = new EnableUpdateTask(this, en);
			SwingUtilities.invokeLater(task);
		}
	}

	/**
	 * Updates icon in button on basin state change.
	 */
	/* package */ final void updateIcon() {
		final Icon icon = iconFor(
				hms.model.data.DataStore.getComputeSpecification());
		final IconUpdateTask task = new IconUpdateTask(this, icon);
		SwingUtilities.invokeLater(task);
	}

	//Returns the Icon to display on the button based on the data in the model
	private Icon iconFor(final ComputeSpecification spec){
		ImageIcon icon = null;
		// A null specification gets the Run icon. A type matching no branch yields a null icon,
		// which clears the button's icon.
		if (spec != null) {
			if (spec.getType().
					equals(hms.model.project.ComputeType.RUN)) {
				icon = hms.Icons.getIcon("EX_Run");
			} else if (spec.getType().
					equals(hms.model.project.ComputeType.TRIAL)) {
				icon = hms.Icons.getIcon("EX_Optimize");
			} else if (spec.getType().
					equals(hms.model.project.ComputeType.DEPTH_AREA)) {
				icon = hms.Icons.getIcon("EX_Analysis");
			} else if (spec.getType().
			   equals(hms.model.project.ComputeType.FORECAST)) {
				icon = hms.Icons.getIcon("EX_ForecastAlternative");
			} else if (spec.getType().
					equals(hms.model.project.ComputeType.MONTE_CARLO)) {
				icon = hms.Icons.getIcon("EX_UncertaintyAnalysis");
			} else if (spec.getType().
				equals(hms.model.project.ComputeType.FREQUENCY_ANALYSIS)) {
				icon = hms.Icons.getIcon(
						"EX_FrequencyAnalysis");
			} else if (spec.getType().
				equals(hms.model.project.ComputeType.ENSEMBLE_ANALYSIS)) {
				icon = hms.Icons.getIcon(
				"EX_EnsembleAnalysis");
			}
		}
		else
			icon = hms.Icons.getIcon("EX_Run");//default
		return icon;
	}

	//Returns whether a button should be runnable
	//based on the data in the model
	private boolean isRunnable(final ComputeSpecification spec){
		// Only RUN and FORECAST give true. A null specification or any other type disables both
		// the button and the combo.
		boolean runnable = false;
		if (spec != null) {
			if (spec.getType().
					equals(hms.model.project.ComputeType.RUN)) {
				runnable = true;
			} else if (spec.getType().
					equals(hms.model.project.ComputeType.TRIAL)) {
				runnable = false;
			} else if (spec.getType().
					equals(hms.model.project.ComputeType.DEPTH_AREA)) {
				runnable = false;
			} else if (spec.getType().
			   equals(hms.model.project.ComputeType.FORECAST)) {
				runnable = true;
			} else if (spec.getType().
					equals(hms.model.project.ComputeType.MONTE_CARLO)) {
				runnable = false;
			}
		}
		return runnable;
	}

	/**
	 * Handles button click; holding Ctrl sets the flag passed to the compute.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		boolean async = true;
		// The flag is true only while Ctrl is held during the click.
		if ((e.getModifiers() & ActionEvent.CTRL_MASK) == 0){
			async = false;
		}
		if (listener == null || listener.isReady()){
			scheduleCompute(async);
		}
	}

	/**
	 * Attempt compute trigger from other sources.
	 */
	public void compute(){
		// Without a ReadyCheck the compute always proceeds. This path always passes false.
		if (listener == null || listener.isReady()){
			scheduleCompute(false);
		}
	}

	private void scheduleCompute(final boolean async) {
		final ComputeTask task = new ComputeTask(this, async);
		// The compute is deferred to the event thread, after any events already queued.
		SwingUtilities.invokeLater(task);
	}

}
