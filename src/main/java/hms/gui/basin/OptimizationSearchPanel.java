/*
 * Edits the search settings of one optimization analysis: the search method (simplex, univariate,
 * differential evolution, and Markov chain when the data store allows it) and the numeric settings
 * each method uses. The constructor binds a ModelListener and at most one controller matching the
 * current search method, then builds every label and field once; refreshComponents later swaps
 * which of those prebuilt rows sit below the fixed name and method rows. Changing the method combo
 * writes the search type to the analysis at once, while apply copies the field texts into the
 * search method and rebinds the controller. The refresh methods read model values on the calling
 * thread and post field updates to the Swing event thread, where each first checks the inherited
 * disposed flag.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.model.Project;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.markov.MarkovChainSearch;
import hms.model.optimization.DifferentialEvolutionSearch;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.SearchType;
import hms.model.optimization.SimplexSearch;
import hms.model.optimization.ToleranceType;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Acts as its own ActionListener for the method and tolerance-type combo boxes, telling the two
 * apart by action command.
 */
public class OptimizationSearchPanel extends ElementPanel implements ActionListener {

	/**
	 * Supplies the optimization manager whose save permission decides whether the controls are
	 * editable; cleared in dispose.
	 */
	private Project _project;
	/**
	 * Analysis being edited: its search type picks the visible rows, and its search method
	 * supplies the values shown and receives the values written by apply.
	 */
	private OptimizationAnalysis _analysis;

	/**
	 * Shows the analysis name; updateName changes it only while it still shows the old name.
	 */
	protected JLabel _trialNameLabel;
	protected SelectableComboBox<String> _methodComboBox;
	/**
	 * Each label and field pair below is built once in buildUi and kept even while hidden, so
	 * refreshComponents can re-add it and hasChanges can check it whatever method is selected.
	 */
	protected FormLabel _maxIterLabel;
	protected ValueField _maxIterField;
	protected FormLabel _tolLabel;
	protected ValueField _tolField;
	/**
	 * Gets this panel as a listener only when the analysis held a simplex search at build time.
	 */
	private FormLabel _toleranceTypeLabel;
	private SelectableComboBox<String> _toleranceTypeComboBox;
	protected FormLabel _poolSizeLabel;
	protected ValueField _poolSizeField;
	protected FormLabel _initSampleLabel;
	protected ValueField _initSampleField;
	protected FormLabel _minIterationsLabel;
	protected ValueField _minIterationsField;
	protected FormLabel _convergenceLabel;
	protected ValueField _convergenceField;
	protected FormLabel _eqSampleLabel;
	protected ValueField _eqSampleField;
	/**
	 * Filled from the differential evolution search's tolerance and written back through
	 * setToleranceText.
	 */
	protected FormLabel _deMinIterLabel;
	protected ValueField _deMinIterField;
	protected FormLabel _populationSizeLabel;
	protected ValueField _populationSizeField;
	/**
	 * Shows the differential evolution seed as a plain long; empty for other methods.
	 */
	protected FormLabel _seedLabel;
	protected ValueField _seedField;
	
	/**
	 * Created with this panel and the analysis; detached and dropped in dispose.
	 */
	private ModelListener _modelListener;
	/**
	 * At most one of these four controllers is non-null, the one matching the analysis's search
	 * method; disposeControllers detaches and clears them all.
	 */
	private UnivariateController _univariateController;
	private SimplexController _simplexController;
	private MarkovController _markovController;
	private DifferentialEvolutionController _differentialEvolutionController;
	
	/**
	 * Stores the project and analysis before building the UI, because buildUi reads the analysis
	 * name and search method. A null search method leaves all four controllers null.
	 */
	public OptimizationSearchPanel(Project project, OptimizationAnalysis analysis) {
		_project = project;
		_analysis = analysis;
		_modelListener = new ModelListener(this, _analysis, this);
		// The same type dispatch as recreateControllers; each cast relies on the reported type
		// matching the method's class, and UNIVARIATE uses the plain SearchMethod.
		SearchMethod method = _analysis.getSearchMethod();
		if (method != null) {
			if (method.getType().equals(SearchType.MARKOV)) {
				MarkovChainSearch markovModel = (MarkovChainSearch) method;
				_markovController = new MarkovController(this, markovModel, this);
			} else if (method.getType().equals(SearchType.SIMPLEX)) {
				SimplexSearch simplexModel = (SimplexSearch) method;
				_simplexController = new SimplexController(this, simplexModel, this);
			} else if (method.getType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
				DifferentialEvolutionSearch differentialEvolutionModel = (DifferentialEvolutionSearch) method;
				_differentialEvolutionController = new DifferentialEvolutionController(this, differentialEvolutionModel, this);
			} else if (method.getType().equals(SearchType.UNIVARIATE)) {
				_univariateController = new UnivariateController(this, method, this);
			}
		}
		buildUi();
	}

	
	/**
	 * Reports unsaved edits only for the TRIAL_SEARCH node type; every other event gives false.
	 * All twelve editable controls are checked, hidden ones included, so an edit made before a
	 * method switch hid its row still counts.
	 */
	@Override
	public boolean hasChanges(NodeType event) {
		if (event.equals(NodeType.TRIAL_SEARCH)) {
			return( _methodComboBox.isModified() ||
					_toleranceTypeComboBox.isModified() ||
					_maxIterField.isModified() ||
					_tolField.isModified() ||
					_poolSizeField.isModified() ||
					_initSampleField.isModified() ||
					_minIterationsField.isModified() ||
					_convergenceField.isModified() ||
					_eqSampleField.isModified() ||
					_deMinIterField.isModified() ||
					_populationSizeField.isModified() ||
					_seedField.isModified());
		} else {
			return(false);
		}
	}
	
	
	/**
	 * Detaches the model listener and every controller and drops the project and analysis
	 * references. Setting disposed makes the queued event-thread tasks that check it return
	 * without touching fields.
	 */
	@Override
	public void dispose() {
		if (_modelListener != null) {
			_modelListener.detach();
			_modelListener = null;
		}
		disposeControllers();
		_project = null;
		_analysis = null;
		disposed = true;
	}
	
	
	/**
	 * Detaches any existing controller first so at most one stays attached, then binds a new one
	 * to the analysis's current search method. apply calls it after setting the new search type.
	 */
	protected void recreateControllers() {
		disposeControllers();
		SearchMethod method = _analysis.getSearchMethod();
		if (method != null) {
			if (method.getType().equals(SearchType.MARKOV)) {
				MarkovChainSearch markovModel = (MarkovChainSearch) method;
				_markovController = new MarkovController(this, markovModel, this);
			} else if (method.getType().equals(SearchType.SIMPLEX)) {
				SimplexSearch simplexModel = (SimplexSearch) method;
				_simplexController = new SimplexController(this, simplexModel, this);
			} else if (method.getType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
				DifferentialEvolutionSearch differentialEvolutionModel = (DifferentialEvolutionSearch) method;
				_differentialEvolutionController = new DifferentialEvolutionController(this, differentialEvolutionModel, this);
			} else if (method.getType().equals(SearchType.UNIVARIATE)) {
				_univariateController = new UnivariateController(this, method, this);
			}
		}
	}

	/**
	 * Creates every control once and fills each from the current search method, leaving it empty
	 * when the method is null or of another type, then lays out the grid and adds the
	 * method-specific rows. Needs _analysis and _project set, since updateEnabledState reads the
	 * project's optimization manager.
	 */
	public void buildUi() {
		Font font = this.getFont();
		Font fontBold = new Font(font.getName(), Font.BOLD, font.getSize());
		JLabel trialNameLabel = new JLabel(Messages.getString("OptimizationTrial_Name_L"));
		trialNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		trialNameLabel.setFont(fontBold);
		trialNameLabel.setToolTipText(Messages.getString("OptimizationTrial_Name_TT"));
		_trialNameLabel = new JLabel(_analysis.getName());
		_trialNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		_trialNameLabel.setFont(fontBold);
		Vector<String> swingChoices = new Vector<String>();
		swingChoices.add(Messages.getString("OptimizationSearch_Method_Simplex"));
		swingChoices.add(Messages.getString("OptimizationSearch_Method_Univariate"));
		swingChoices.add(Messages.getString("OptimizationSearch_Method_DifferentialEvolution"));
		// The Markov entry is offered only when the data store reports it available; otherwise a
		// Markov analysis has no matching entry in the list.
		if (DataStore.isMarkovAvailable()) {
			swingChoices.add(Messages.getString("OptimizationSearch_Method_MCMC"));
		}
		// Sorting with the name comparator fixes the displayed order regardless of the order the
		// entries were added.
		swingChoices.sort(DataPaths.getNameComparator());
		FormLabel methodLabel = new FormLabel(Messages.getString("OptimizationSearch_Method_L"), false);
		methodLabel.setToolTipText(Messages.getString("OptimizationSearch_Method_TT"));
		_methodComboBox = new SelectableComboBox<String>(TextSize.COMBO_BOX.getValue());
		_methodComboBox.setModel(new DefaultComboBoxModel<String>(swingChoices));
		// The initial selection is made before this panel is added as listener, so building the UI
		// does not go through actionPerformed and rewrite the analysis's search type.
		selectMethod(true);
		_methodComboBox.setActionCommand("method");
		_methodComboBox.addActionListener(this);
		SearchMethod method = _analysis.getSearchMethod();
		_maxIterLabel = new FormLabel(Messages.getString("OptimizationSearch_MaxIter_L"), true);
		_maxIterLabel.setToolTipText(Messages.getString("OptimizationSearch_MaxIter_TT"));
		if (method != null && method.getMaxIterations().isSet()) {
			_maxIterField = new ValueField(method.getMaxIterations().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_maxIterField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		_tolLabel = new FormLabel(Messages.getString("OptimizationSearch_Tol_L"), true);
		_tolLabel.setToolTipText(Messages.getString("OptimizationSearch_Tol_TT"));
		if (method != null && method.getTolerance().isSet()) {
			_tolField = new ValueField(method.getTolerance().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_tolField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		// search is non-null only for a simplex method and decides whether the tolerance-type
		// combo is set from the model and listened to.
		SimplexSearch search = null;
		if (method != null && method.getType().equals(SearchType.SIMPLEX)) {
			search = (SimplexSearch) method;
		}
		_toleranceTypeLabel = new FormLabel(Messages.getString("OptimizationSearch_SimplexToleranceType_L"), true);
		_toleranceTypeLabel.setToolTipText(Messages.getString("OptimizationSearch_SimplexToleranceType_TT"));
		Vector<String> StringChoices = new Vector<String>();
		StringChoices.add(Messages.getString("OptimizationSearch_ToleranceType_Absolute"));
		StringChoices.add(Messages.getString("OptimizationSearch_ToleranceType_Relative"));
		StringChoices.sort(DataPaths.getNameComparator());
		_toleranceTypeComboBox = new SelectableComboBox<String>(TextSize.COMBO_BOX.getValue());
		_toleranceTypeComboBox.setModel(new DefaultComboBoxModel<String>(StringChoices));
		// For other methods the combo keeps the default model's first entry and has no listener,
		// so changing it calls nothing here.
		if (search != null) {
			selectToleranceType(true);
			_toleranceTypeComboBox.setActionCommand("toleranceType");
			_toleranceTypeComboBox.addActionListener(this);
		}
		DifferentialEvolutionSearch des = null;
		if (method != null && method.getType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
			des = (DifferentialEvolutionSearch) method;
		}
		_populationSizeLabel = new FormLabel(Messages.getString("OptimizationSearch_PopulationSize_L"), true);
		_populationSizeLabel.setToolTipText(Messages.getString("OptimizationSearch_PopulationSize_TT"));
		if (des != null && des.getPopulationSize().isSet()) {
			_populationSizeField = new ValueField(des.getPopulationSize().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_populationSizeField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		_seedLabel = new FormLabel(Messages.getString("UncertaintyAnalysis_SeedValue_L"), true);
		_seedLabel.setToolTipText(Messages.getString("UncertaintyAnalysis_SeedValue_TT"));
		// The seed is a primitive long, so unlike the other fields it is always shown as a number
		// for a differential evolution search, with no unset case.
		if (des != null) {
			long seed = des.getSeed();
			_seedField = new ValueField(Long.toString(seed), TextSize.VALUE_FIELD.getValue());
		} else {
			_seedField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		_deMinIterLabel = new FormLabel(Messages.getString("OptimizationSearch_MinIter_L"), true);
		_deMinIterLabel.setToolTipText(Messages.getString("OptimizationSearch_MinIter_TT"));
		if (des != null && des.getTolerance().isSet()) {
			_deMinIterField = new ValueField(des.getTolerance().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_deMinIterField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		// search2 is non-null only for a Markov chain method; each of the five Markov-only fields
		// stays empty otherwise, while the shared maximum-iterations field was filled above.
		MarkovChainSearch search2 = null;
		if (method != null && method.getType().equals(SearchType.MARKOV)) {
			search2 = (MarkovChainSearch) method;
		}
		_poolSizeLabel = new FormLabel(Messages.getString("OptimizationSearch_PoolSize_L"), true);
		_poolSizeLabel.setToolTipText(Messages.getString("OptimizationSearch_PoolSize_TT"));
		if (search2 != null && search2.getPopulationSize().isSet()) {
			_poolSizeField = new ValueField(search2.getPopulationSize().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_poolSizeField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		_initSampleLabel = new FormLabel(Messages.getString("OptimizationSearch_InitSample_L"), true);
		_initSampleLabel.setToolTipText(Messages.getString("OptimizationSearch_InitSample_TT"));
		if (search2 != null && search2.getInitialSampleSize().isSet()) {
			_initSampleField = new ValueField(search2.getInitialSampleSize().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_initSampleField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		_minIterationsLabel = new FormLabel(Messages.getString("OptimizationSearch_MinIterations_L"), true);
		_minIterationsLabel.setToolTipText(Messages.getString("OptimizationSearch_MinIterations_TT"));
		if (search2 != null && search2.getMinimumIterations().isSet()) {
			_minIterationsField = new ValueField(search2.getMinimumIterations().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_minIterationsField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		_convergenceLabel = new FormLabel(Messages.getString("OptimizationSearch_Convergence_L"), true);
		_convergenceLabel.setToolTipText(Messages.getString("OptimizationSearch_Convergence_TT"));
		if (search2 != null && search2.getConvergenceThreshold().isSet()) {
			_convergenceField = new ValueField(search2.getConvergenceThreshold().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_convergenceField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		_eqSampleLabel = new FormLabel(Messages.getString("OptimizationSearch_EqSample_L"), true);
		_eqSampleLabel.setToolTipText(Messages.getString("OptimizationSearch_EqSample_TT"));
		if (search2 != null && search2.getPostEquilibriumSampleSize().isSet()) {
			_eqSampleField = new ValueField(search2.getPostEquilibriumSampleSize().toString(), TextSize.VALUE_FIELD.getValue());
		} else {
			_eqSampleField = new ValueField("", TextSize.VALUE_FIELD.getValue());
		}
		// Eight rows by two columns fits the tallest layout: the name and method rows plus six
		// Markov rows give sixteen components. Simplex needs five rows, differential evolution
		// seven and univariate four.
		FormGridLayout layout = new FormGridLayout(8,2);
		layout.setColumnScale(0, 0.75);
		layout.setColumnScale(1, 0.5);
		layout.setColumnAlignment(0, FormGridLayout.LABEL_COLUMN);
		layout.setColumnAlignment(1, FormGridLayout.FIELD_COLUMN);
		layout.setRowAlignment(0, FormGridLayout.ROW_DEFAULT);
		layout.setRowAlignment(1, FormGridLayout.ROW_DEFAULT);
		layout.setRowAlignment(2, FormGridLayout.ROW_DEFAULT);
		layout.setRowAlignment(3, FormGridLayout.ROW_DEFAULT);
		layout.setRowAlignment(4, FormGridLayout.ROW_DEFAULT);
		layout.setRowAlignment(5, FormGridLayout.ROW_DEFAULT);
		layout.setRowAlignment(6, FormGridLayout.ROW_DEFAULT);
		layout.setRowAlignment(7, FormGridLayout.ROW_DEFAULT);
		layout.setMargins(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);
		layout.setCellAlignment(0, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellAlignment(1, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellAlignment(2, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellAlignment(3, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellAlignment(4, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellAlignment(5, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellAlignment(6, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellAlignment(7, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellFill(0, 0, FormGridLayout.CELL_DEFAULT);
		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);
		setLayout(layout);
		// These four components form the two fixed rows that refreshComponents keeps when it
		// rebuilds the rest.
		add(trialNameLabel);
		add(_trialNameLabel);
		add(methodLabel);
		add(_methodComboBox);
		// refreshComponents reads the method combo's selection, so it must follow selectMethod;
		// updateEnabledState touches every control, so it must follow their creation.
		refreshComponents(true);
		updateEnabledState();
	}
	
	
	/**
	 * Removes every component after the first four and re-adds the label and field pairs for the
	 * method selected in the combo, in the order the grid fills them. With immediate false the
	 * same work is posted to the event thread and reads the selection when it runs, not when
	 * called.
	 */
	protected void refreshComponents(boolean immediate) {
		if (immediate) {
			// keep the trial name and method rows, rebuild the method specific rows
			while(this.getComponentCount() > 4) {
				remove(4);
			}
			// Markov shows pool size, initial sample, minimum and maximum iterations, convergence
			// and post-equilibrium sample; every other method shows maximum iterations and
			// tolerance.
			String method = (String) _methodComboBox.getSelectedItem();
			if (method.compareTo(Messages.getString("OptimizationSearch_Method_MCMC")) == 0) {
				add(_poolSizeLabel);
				add(_poolSizeField);
				add(_initSampleLabel);
				add(_initSampleField);
				add(_minIterationsLabel);
				add(_minIterationsField);
				add(_maxIterLabel);
				add(_maxIterField);
				add(_convergenceLabel);
				add(_convergenceField);
				add(_eqSampleLabel);
				add(_eqSampleField);
			} else {
				add(_maxIterLabel);
				add(_maxIterField);
				add(_tolLabel);
				add(_tolField);
			}
			// Only simplex adds the tolerance-type row, giving 4 + 4 + 2 = 10 components, five
			// rows.
			if (method.compareTo(Messages.getString("OptimizationSearch_Method_Simplex")) == 0) {
				add(_toleranceTypeLabel);
				add(_toleranceTypeComboBox);
			}
			// Differential evolution adds three rows after the shared two, giving 4 + 4 + 6 = 14
			// components, seven rows.
			if (method.compareTo(Messages.getString("OptimizationSearch_Method_DifferentialEvolution")) == 0) {
				add(_deMinIterLabel);
				add(_deMinIterField);
				add(_populationSizeLabel);
				add(_populationSizeField);
				add(_seedLabel);
				add(_seedField);
			}
			// Components were added and removed after the panel may already be showing, so layout
			// is recomputed and the panel repainted.
			invalidate();
			validate();
			repaint();
		} else {
			SwingUtilities.invokeLater(() -> {
				while(this.getComponentCount() > 4) {
					remove(4);
				}
				String method = (String) _methodComboBox.getSelectedItem();
				if (method.compareTo(Messages.getString("OptimizationSearch_Method_MCMC")) == 0) {
					add(_poolSizeLabel);
					add(_poolSizeField);
					add(_initSampleLabel);
					add(_initSampleField);
					add(_minIterationsLabel);
					add(_minIterationsField);
					add(_maxIterLabel);
					add(_maxIterField);
					add(_convergenceLabel);
					add(_convergenceField);
					add(_eqSampleLabel);
					add(_eqSampleField);
				} else {
					add(_maxIterLabel);
					add(_maxIterField);
					add(_tolLabel);
					add(_tolField);
				}
				if (method.compareTo(Messages.getString("OptimizationSearch_Method_Simplex")) == 0) {
					add(_toleranceTypeLabel);
					add(_toleranceTypeComboBox);
				}
				if (method.compareTo(Messages.getString("OptimizationSearch_Method_DifferentialEvolution")) == 0) {
					add(_deMinIterLabel);
					add(_deMinIterField);
					add(_populationSizeLabel);
					add(_populationSizeField);
					add(_seedLabel);
					add(_seedField);
				}
				invalidate();
				validate();
				repaint();
			});
		}	
	}
	
	
	/**
	 * Enables all twelve editable controls when the project's optimization manager permits saving
	 * and disables them all otherwise, hidden rows included, so a row shown after a method switch
	 * already has the right state.
	 */
	protected void updateEnabledState() {
		if (_project.getOptimizationManager().savePermitted()) {
			_methodComboBox.setEnabled(true);
			_maxIterField.setEnabled(true);
			_tolField.setEnabled(true);
			_toleranceTypeComboBox.setEnabled(true);
			_poolSizeField.setEnabled(true);
			_initSampleField.setEnabled(true);
			_minIterationsField.setEnabled(true);
			_convergenceField.setEnabled(true);
			_eqSampleField.setEnabled(true);
			_deMinIterField.setEnabled(true);
			_populationSizeField.setEnabled(true);
			_seedField.setEnabled(true);
		} else {
			_methodComboBox.setEnabled(false);
			_maxIterField.setEnabled(false);
			_tolField.setEnabled(false);
			_toleranceTypeComboBox.setEnabled(false);
			_poolSizeField.setEnabled(false);
			_initSampleField.setEnabled(false);
			_minIterationsField.setEnabled(false);
			_convergenceField.setEnabled(false);
			_eqSampleField.setEnabled(false);
			_deMinIterField.setEnabled(false);
			_populationSizeField.setEnabled(false);
			_seedField.setEnabled(false);
		}
	}
	
	
	/**
	 * Shows the analysis's search type in the method combo, setting both the selection and the
	 * original item. A null, UNDEFINED or unrecognised type shows Simplex. The type is read at
	 * call time, so the deferred path shows the type the analysis had when called, and it does
	 * nothing once the panel is disposed.
	 */
	protected void selectMethod(boolean immediate) {
		SearchType searchType = _analysis.getSearchType();
		if (immediate) {
			if (searchType == null || searchType.equals(SearchType.UNDEFINED)) {
				_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_Simplex"));
				_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_Simplex"));
			} else if (searchType.equals(SearchType.UNIVARIATE)) {
				_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_Univariate"));
				_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_Univariate"));
			} else if (searchType.equals(SearchType.SIMPLEX)) {
				_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_Simplex"));
				_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_Simplex"));
			} else if (searchType.equals(SearchType.DIFFERENTIALEVOLUTION)) {
				_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_DifferentialEvolution"));
				_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_DifferentialEvolution"));
			} else if (searchType.equals(SearchType.MARKOV)) {
				_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_MCMC"));
				_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_MCMC"));
			} else {
				_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_Simplex"));
				_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_Simplex"));
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				if (searchType == null || searchType.equals(SearchType.UNDEFINED)) {
					_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_Simplex"));
					_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_Simplex"));
				} else if (searchType.equals(SearchType.UNIVARIATE)) {
					_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_Univariate"));
					_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_Univariate"));
				} else if (searchType.equals(SearchType.SIMPLEX)) {
					_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_Simplex"));
					_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_Simplex"));
				} else if (searchType.equals(SearchType.DIFFERENTIALEVOLUTION)) {
					_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_DifferentialEvolution"));
					_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_DifferentialEvolution"));
				} else if (searchType.equals(SearchType.MARKOV)) {
					_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_MCMC"));
					_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_MCMC"));
				} else {
					_methodComboBox.setSelectedItem(Messages.getString("OptimizationSearch_Method_Simplex"));
					_methodComboBox.setOriginalItem(Messages.getString("OptimizationSearch_Method_Simplex"));
				}
			});
		}
	}
	
	
	/**
	 * Runs on the event thread and renames only if the label still matches oldName under the name
	 * comparator, so a rename whose old name differs leaves the label alone.
	 */
	public void updateName(String oldName, String newName) {
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			if (DataPaths.getNameComparator().compare(_trialNameLabel.getText(), oldName) == 0) {
				_trialNameLabel.setText(newName);
			}
		});
	}
	
	
	/**
	 * Reads the shared maximum-iterations value now and posts it as the field's original text; an
	 * unset value or a null search method gives an empty string. It applies to every method type
	 * because the field is shared.
	 */
	final void refreshMaxIter() {
		String s;
		SearchMethod method = _analysis.getSearchMethod();
		if (method != null && method.getMaxIterations().isSet()) {
			s = method.getMaxIterations().toString();
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_maxIterField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Same pattern as refreshMaxIter, for the tolerance field shown by every method except Markov.
	 */
	final void refreshTol() {
		String s;
		SearchMethod method = _analysis.getSearchMethod();
		if (method != null && method.getTolerance().isSet()) {
			s = method.getTolerance().toString();
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_tolField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Only acts for a simplex search: RELATIVE shows Relative and any other tolerance type shows
	 * Absolute, as both selection and original item; for other types the combo is left untouched.
	 * The deferred path checks the search type as it was when called but reads the tolerance type
	 * when it runs.
	 */
	final void selectToleranceType(boolean immediate) {
		SearchType type = _analysis.getSearchType();
		if (immediate) {
			if (type.equals(SearchType.SIMPLEX)) {
				if(((SimplexSearch) _analysis.getSearchMethod()).getToleranceType() == ToleranceType.RELATIVE) {
					_toleranceTypeComboBox.setSelectedItem(Messages.getString("OptimizationSearch_ToleranceType_Relative"));
					_toleranceTypeComboBox.setOriginalItem(Messages.getString("OptimizationSearch_ToleranceType_Relative"));
				} else {
					_toleranceTypeComboBox.setSelectedItem(Messages.getString("OptimizationSearch_ToleranceType_Absolute"));
					_toleranceTypeComboBox.setOriginalItem(Messages.getString("OptimizationSearch_ToleranceType_Absolute"));
				}
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				if (type.equals(SearchType.SIMPLEX)) {
					if(((SimplexSearch) _analysis.getSearchMethod()).getToleranceType() == ToleranceType.RELATIVE) {
						_toleranceTypeComboBox.setSelectedItem(Messages.getString("OptimizationSearch_ToleranceType_Relative"));
						_toleranceTypeComboBox.setOriginalItem(Messages.getString("OptimizationSearch_ToleranceType_Relative"));
					} else {
						_toleranceTypeComboBox.setSelectedItem(Messages.getString("OptimizationSearch_ToleranceType_Absolute"));
						_toleranceTypeComboBox.setOriginalItem(Messages.getString("OptimizationSearch_ToleranceType_Absolute"));
					}
				}
			});
		}
	}
	
	
	/**
	 * Posts the differential evolution tolerance as the original text of _deMinIterField, or an
	 * empty string when the value is unset or the search type is not DIFFERENTIALEVOLUTION.
	 */
	final void refreshDeMinIter() {
		String s;
		SearchType type = _analysis.getSearchType();
		if (type.equals(SearchType.DIFFERENTIALEVOLUTION)) {
			DifferentialEvolutionSearch search = (DifferentialEvolutionSearch) _analysis.getSearchMethod();
			if (search.getTolerance().isSet()) {
				s = search.getTolerance().toString();
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_deMinIterField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Same pattern as refreshDeMinIter, for the differential evolution population size.
	 */
	private void refreshDePopulationSize() {
		String s;
		SearchType type = _analysis.getSearchType();
		if (type.equals(SearchType.DIFFERENTIALEVOLUTION)) {
			DifferentialEvolutionSearch search = (DifferentialEvolutionSearch) _analysis.getSearchMethod();
			if (search.getPopulationSize().isSet()) {
				s = search.getPopulationSize().toString();
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_populationSizeField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Posts the seed only for a differential evolution search; for any other type nothing is
	 * posted and the field keeps its text, unlike the other refresh methods, which blank theirs.
	 */
	public void refreshDeSeed() {
		SearchType type = _analysis.getSearchType();
		if (type.equals(SearchType.DIFFERENTIALEVOLUTION)) {
			DifferentialEvolutionSearch search = (DifferentialEvolutionSearch) _analysis.getSearchMethod();
			String s = Long.toString(search.getSeed());
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				_seedField.setOriginalText(s);
			});
		}
	}
	
	
	/**
	 * Each of the five Markov refresh methods follows one pattern: read the value now if the
	 * search type is MARKOV and the value is set, otherwise use an empty string, then post
	 * setOriginalText to the event thread unless disposed.
	 */
	protected void refreshPoolSize() {
		String s;
		SearchType type = _analysis.getSearchType();
		if (type.equals(SearchType.MARKOV)) {
			MarkovChainSearch search = (MarkovChainSearch) _analysis.getSearchMethod();
			if (search.getPopulationSize().isSet()) {
				s = search.getPopulationSize().toString();
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_poolSizeField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Same pattern, for the initial sample size.
	 */
	protected void refreshInitSample() {
		String s;
		SearchType type = _analysis.getSearchType();
		if (type.equals(SearchType.MARKOV)) {
			MarkovChainSearch search = (MarkovChainSearch) _analysis.getSearchMethod();
			if (search.getInitialSampleSize().isSet()) {
				s = search.getInitialSampleSize().toString();
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_initSampleField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Same pattern, for the minimum iterations.
	 */
	protected void refreshMinIterations() {
		String s;
		SearchType type = _analysis.getSearchType();
		if (type.equals(SearchType.MARKOV)) {
			MarkovChainSearch search = (MarkovChainSearch) _analysis.getSearchMethod();
			if (search.getMinimumIterations().isSet()) {
				s = search.getMinimumIterations().toString();
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_minIterationsField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Same pattern, for the convergence threshold.
	 */
	protected void refreshConvergence() {
		String s;
		SearchType type = _analysis.getSearchType();
		if (type.equals(SearchType.MARKOV)) {
			MarkovChainSearch search = (MarkovChainSearch) _analysis.getSearchMethod();
			if (search.getConvergenceThreshold().isSet()) {
				s = search.getConvergenceThreshold().toString();
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_convergenceField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Same pattern, for the post-equilibrium sample size.
	 */
	protected void refreshEqSample() {
		String s;
		SearchType type = _analysis.getSearchType();
		if (type.equals(SearchType.MARKOV)) {
			MarkovChainSearch search = (MarkovChainSearch) _analysis.getSearchMethod();
			if (search.getPostEquilibriumSampleSize().isSet()) {
				s = search.getPostEquilibriumSampleSize().toString();
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			_eqSampleField.setOriginalText(s);
		});
	}
	
	
	/**
	 * Writes the field texts into the analysis's search method for the selected method and always
	 * reports success. Any label other than Univariate, MCMC or Differential Evolution is handled
	 * as Simplex. Only the fields shown for that method are written, as text, so parsing is left
	 * to the search method's setters.
	 */
	@Override
	public boolean apply() {
		// Controllers are detached before writing and rebuilt by recreateControllers at the end,
		// bound to the search method the analysis holds once the new type is set.
		disposeControllers();
		String method = String.valueOf(_methodComboBox.getSelectedItem());
		// the search is fetched before the search type is changed below
		SearchMethod search = _analysis.getSearchMethod();
		// With no search method nothing is written, and the controllers detached above are not
		// recreated.
		if (search == null) {
			return true;
		}
		if (method.compareTo(Messages.getString("OptimizationSearch_Method_Univariate")) == 0) {
			_analysis.setSearchType(SearchType.UNIVARIATE);
			// Univariate writes only the two shared fields.
			search.setMaxIterations(_maxIterField.getText());
			search.setTolerance(_tolField.getText());
		} else if (method.compareTo(Messages.getString("OptimizationSearch_Method_MCMC")) == 0) {
			_analysis.setSearchType(SearchType.MARKOV);
			MarkovChainSearch markovSearch = (MarkovChainSearch) search;
			markovSearch.setPopulationSize(_poolSizeField.getText());
			markovSearch.setInitialSampleSize(_initSampleField.getText());
			markovSearch.setMinimumIterations(_minIterationsField.getText());
			markovSearch.setMaxIterations(_maxIterField.getText());
			markovSearch.setConvergenceThreshold(_convergenceField.getText());
			markovSearch.setPostEquilibriumSampleSize(_eqSampleField.getText());
		} else if (method.compareTo(Messages.getString("OptimizationSearch_Method_DifferentialEvolution")) == 0) {
			_analysis.setSearchType(SearchType.DIFFERENTIALEVOLUTION);
			DifferentialEvolutionSearch deSearch = (DifferentialEvolutionSearch) search;
			deSearch.setToleranceText(_deMinIterField.getText());
			deSearch.setMaxIterations(_maxIterField.getText());
			deSearch.setTolerance(_tolField.getText());
			deSearch.setPopulationSizeText(_populationSizeField.getText());
			// The seed goes in as text, so its conversion to a number happens in the search.
			deSearch.setSeedText(_seedField.getText());
		} else {
			_analysis.setSearchType(SearchType.SIMPLEX);
			SimplexSearch sSearch = (SimplexSearch) search;
			sSearch.setMaxIterations(_maxIterField.getText());
			sSearch.setTolerance(_tolField.getText());
			// The tolerance type is matched by the combo's display label.
			sSearch.setToleranceTypeFromName(String.valueOf(_toleranceTypeComboBox.getSelectedItem()));
		}
		recreateControllers();
		return true;
	}
	
	
	/**
	 * Detaches whichever controller exists and nulls all four references, so calling it twice, or
	 * with none attached, changes nothing further.
	 */
	private void disposeControllers() {
		if (_univariateController != null) {
			_univariateController.detach();
		}
		_univariateController = null;
		if (_markovController != null) {
			_markovController.detach();
		}
		_markovController = null;
		if (_differentialEvolutionController != null) {
			_differentialEvolutionController.detach();
		}
		_differentialEvolutionController = null;
		if (_simplexController != null) {
			_simplexController.detach();
		}
		_simplexController = null;
	}
	
	
	/**
	 * Handles the two combo boxes by action command. A method choice sets the analysis's search
	 * type at once, before apply, with any unrecognised label becoming SIMPLEX. A tolerance-type
	 * choice updates the simplex search directly, and only while the current type is SIMPLEX; any
	 * label other than Relative sets ABSOLUTE. Neither branch rebuilds the rows itself.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("method")) {
			String command = String.valueOf(_methodComboBox.getSelectedItem());
			if (command.compareTo(Messages.getString("OptimizationSearch_Method_Univariate")) == 0) {
				_analysis.setSearchType(SearchType.UNIVARIATE);
			} else if (command.compareTo(Messages.getString("OptimizationSearch_Method_MCMC")) == 0) {
				_analysis.setSearchType(SearchType.MARKOV);
			} else if (command.compareTo(Messages.getString("OptimizationSearch_Method_DifferentialEvolution")) == 0) {
				_analysis.setSearchType(SearchType.DIFFERENTIALEVOLUTION);
			} else {
				_analysis.setSearchType(SearchType.SIMPLEX);
			}
		} else if (e.getActionCommand().equals("toleranceType")) {
			if (_analysis.getSearchType() == SearchType.SIMPLEX) {
				String command = String.valueOf(_toleranceTypeComboBox.getSelectedItem());
				SimplexSearch search = (SimplexSearch) _analysis.getSearchMethod();
				if (command.compareTo(Messages.getString("OptimizationSearch_ToleranceType_Relative")) == 0) {
					search.setToleranceType(ToleranceType.RELATIVE);
				} else {
					search.setToleranceType(ToleranceType.ABSOLUTE);
				}
			}
		}
	}


	/**
	 * Reloads every control from the model through deferred updates, which run in the order
	 * queued: method selection, each field's original text, then the tolerance type. Values are
	 * read now, on the calling thread, except the simplex tolerance type, which is read when its
	 * task runs.
	 */
	@Override
	public void refresh() {
		selectMethod(false);
		refreshMaxIter();
		refreshTol();
		refreshPoolSize();
		refreshInitSample();
		refreshMinIterations();
		refreshConvergence();
		refreshEqSample();
		refreshDeMinIter();
		refreshDePopulationSize();
		refreshDeSeed();
		selectToleranceType(false);
	}
}
