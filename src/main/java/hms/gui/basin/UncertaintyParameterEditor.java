package hms.gui.basin;

import hms.ChangeEvent2;
import hms.Messages;
import hms.gui.table.EditableTableModel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ModelParameter;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ExponentialDistribution;
import hms.model.data.distribution.NormalParameters;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.data.distribution.UniformDistribution;
import hms.model.data.gage.SeriesRecord;
import hms.model.copula.CopulaType;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.CopulaSamplingMethod;
import hms.model.sampling.DistributionProvider;
import hms.model.sampling.FlowTableEvent;
import hms.model.sampling.SamplingMethod;
import hms.model.sampling.SamplingMethodType;

import java.awt.Component;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;

/**
 * Editor of how one parameter of an uncertainty analysis is sampled: the element and parameter
 * it samples, the sampler, the simple distribution with the allowed range and its parameters,
 * the monthly distribution with its parameters and a table of a time series for each month, and
 * the time series the time-series sampler reads. The tasks of this package fill its fields; apply
 * writes them to the analysis variable.
 */
public class UncertaintyParameterEditor extends BasinElementPanelBase {

    /** The label of the sampler that draws the parameter together with others. */
    static final String COPULA_SAMPLER_LABEL = Messages.getString("UncertaintyParm_Sampler_Copula");

    /** The samplers by their labels, in the order the sampler combo offers them. */
    private static final Map<String, SamplingMethodType> SAMPLERS = new LinkedHashMap<>();

    /** The simple distributions whose parameters the editor sets, by their labels. */
    private static final Map<String, DistributionType> DISTRIBUTIONS = new LinkedHashMap<>();

    static {
        SAMPLERS.put(Messages.getString("UncertaintyParm_Sampler_Simple"), SamplingMethodType.PDF);
        SAMPLERS.put(Messages.getString("UncertaintyParm_Sampler_Monthly"), SamplingMethodType.MONTHLY_PDF);
        SAMPLERS.put(Messages.getString("UncertaintyParm_Sampler_Dependent"), SamplingMethodType.COMBINATION);
        SAMPLERS.put(Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomIndependent"),
                SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX);
        SAMPLERS.put(Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomSame"),
                SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX);
        SAMPLERS.put(Messages.getString("UncertaintyParm_Sampler_SpecifiedSequence"),
                SamplingMethodType.SPECIFIED_SEQUENCE);
        SAMPLERS.put(Messages.getString("UncertaintyParm_Sampler_TimeSeries"), SamplingMethodType.TIME_SERIES);
        SAMPLERS.put(COPULA_SAMPLER_LABEL, SamplingMethodType.COPULA);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Normal"), DistributionType.NORMAL);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Uniform"), DistributionType.UNIFORM);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Exponential"), DistributionType.EXPONENTIAL);
    }

    /** The analysis whose variable is edited. */
    private final FlowTableEvent analysis;

    /** The variable edited. */
    private final AnalysisVariable variable;

    /** The element the variable samples a parameter of. */
    SelectableComboBox<String> firstComboBox;
    /** The parameter of the element that is sampled. */
    SelectableComboBox<String> secondComboBox;
    SelectableComboBox<String> thirdComboBox;
    SelectableComboBox<String> fourthComboBox;
    SelectableComboBox<String> samplerCombo;
    /** The copula a copula sampler draws the parameter with, together with the others in it. */
    SelectableComboBox<String> copulaCombo;
    SelectableComboBox<String> distributionCombo;
    /** The lowest value a realization may take. */
    ValueField minimumField;
    /** The highest value a realization may take. */
    ValueField maximumField;
    /** The distribution's first parameter: the mean, or the lower end of a uniform one. */
    ValueField firstParameterField;
    /** The distribution's second parameter: the standard deviation, the upper end, or the shift. */
    ValueField secondParameterField;
    SelectableComboBox<String> monthlyDistributionCombo;
    ValueField firstMonthlyParameterField;
    ValueField secondMonthlyParameterField;
    SelectableComboBox<String> pathCombo;
    ValueField pathField;
    JTable monthlyTable;

    /**
     * Builds the editor of a variable of an analysis and shows the variable's values.
     *
     * @param analysis the uncertainty analysis
     * @param index    the number of the variable, from 1, as its tab shows it
     */
    public UncertaintyParameterEditor(FlowTableEvent analysis, int index) {
        super();
        this.analysis = analysis;
        this.variable = analysis.getAnalysisVariables().get(index - 1);
        firstComboBox = new SelectableComboBox<>(elementNames());
        secondComboBox = new SelectableComboBox<>();
        thirdComboBox = new SelectableComboBox<>();
        fourthComboBox = new SelectableComboBox<>();
        samplerCombo = new SelectableComboBox<>(new Vector<>(SAMPLERS.keySet()));
        copulaCombo = new SelectableComboBox<>(new Vector<>(Arrays.stream(CopulaType.values())
                .filter(CopulaType::isSupported).map(CopulaType::getDisplayName).toList()));
        distributionCombo = new SelectableComboBox<>(new Vector<>(DISTRIBUTIONS.keySet()));
        minimumField = new ValueField(10);
        maximumField = new ValueField(10);
        firstParameterField = new ValueField(10);
        secondParameterField = new ValueField(10);
        monthlyDistributionCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("UncertaintyParm_Monthly_User"),
                Messages.getString("UncertaintyParm_Monthly_Weibull"))));
        firstMonthlyParameterField = new ValueField(10);
        secondMonthlyParameterField = new ValueField(10);
        pathCombo = new SelectableComboBox<>(getPathNames());
        pathField = new ValueField(20);

        Object[][] months = new Object[12][2];
        for (int i = 0; i < 12; i++) {
            months[i][0] = Month.of(i + 1).getDisplayName(TextStyle.SHORT, Locale.getDefault());
            months[i][1] = "";
        }
        EditableTableModel model = new EditableTableModel(months, new String[] {
                Messages.getString("UncertaintyParm_Month_L"), Messages.getString("UncertaintyParm_Series_L")});
        model.setColumnEditable(false, 0);
        monthlyTable = new JTable(model);

        setLayout(FormGridLayout.create(ModelParameter.THREE));
        row("OptimizationParam_Element_L", firstComboBox);
        row("OptimizationParam_Parameter_L", secondComboBox);
        row("UncertaintyParm_Sampler_L", samplerCombo);
        row("SamplingMethod_Copula", copulaCombo);
        row("UncertaintyParm_Distribution_L", distributionCombo);
        row("UncertaintyParm_Minimum_L", minimumField);
        row("UncertaintyParm_Maximum_L", maximumField);
        row("UncertaintyParm_First_L", firstParameterField);
        row("UncertaintyParm_Second_L", secondParameterField);
        row("UncertaintyParm_MonthlyDistribution_L", monthlyDistributionCombo);
        row("UncertaintyParm_First_L", firstMonthlyParameterField);
        row("UncertaintyParm_Second_L", secondMonthlyParameterField);
        row("UncertaintyParm_Path_L", pathCombo);
        row("UncertaintyParm_PathName_L", pathField);
        row("UncertaintyParm_Monthly_L", monthlyTable);
        load();
        // Listeners come after the values are shown, so loading them does not count as an edit.
        firstComboBox.addActionListener(e -> populateParameters());
        samplerCombo.addActionListener(e -> updateMonthlyControls());
    }

    private void row(String key, Component field) {
        add(new FormLabel(Messages.getString(key), false));
        add(field);
        add(createSpacer());
    }

    /**
     * @return the names of the basin model's elements, after the choice of none
     */
    private Vector<String> elementNames() {
        Vector<String> names = new Vector<>();
        names.add(OptimizationParamPanel.NONE);
        BasinModel basin = analysis.getBasinModel();
        if (basin != null) {
            for (BasinElement element : basin.getElementList()) {
                names.add(element.getName());
            }
        }
        return names;
    }

    /**
     * @return the parameters of the chosen element that an analysis may sample
     */
    private List<UncertaintyParameter> elementParameters() {
        BasinElement element = analysis.getElement(String.valueOf(firstComboBox.getSelectedItem()));
        return element == null ? List.of() : element.getParameters();
    }

    /**
     * Offers the parameters of the chosen element, after the choice of none.
     */
    private void populateParameters() {
        Vector<String> names = new Vector<>();
        names.add(OptimizationParamPanel.NONE);
        for (UncertaintyParameter parameter : elementParameters()) {
            names.add(parameter.getDisplayName(true));
        }
        secondComboBox.setModel(new DefaultComboBoxModel<>(names));
    }

    /**
     * Shows the variable's element, parameter, sampler, range and distribution; each field then
     * counts as unchanged.
     */
    private void load() {
        new UpdateComboBoxTask(this, variable.getTargetName()).run();
        populateParameters();
        new UpdateSecondComboBoxTask(this, variable.getMethod() == null ? ""
                : variable.getMethod().getDisplayName(true)).run();
        SamplingMethod sampler = variable.getSamplingMethod();
        new SelectSamplerTask(this, sampler == null ? SamplingMethodType.PDF : sampler.getType()).run();
        copulaCombo.setStoredValue((sampler instanceof CopulaSamplingMethod copula ? copula.getCopulaType()
                : CopulaType.GAUSSIAN).getDisplayName());
        String min = variable.getMethod() == null ? "" : variable.getMinimumValue().toString();
        String max = variable.getMethod() == null ? "" : variable.getMaximumValue().toString();
        ProbabilityDistribution distribution = sampler instanceof DistributionProvider provider
                ? provider.getDistribution() : null;
        if (distribution instanceof ExponentialDistribution exponential) {
            new ApplySimpleExponentialTask(this, min, max, exponential.getMean().toString(),
                    exponential.getShift().toString()).run();
        } else {
            minimumField.setValue(min);
            maximumField.setValue(max);
            distributionCombo.setStoredValue(label(distribution == null ? DistributionType.NORMAL
                    : distribution.getType()));
            if (distribution instanceof NormalParameters normal) {
                firstParameterField.setValue(normal.getMean().toString());
                secondParameterField.setValue(normal.getStandardDeviation().toString());
            } else if (distribution instanceof UniformDistribution uniform) {
                firstParameterField.setValue(uniform.getMinimum().toString());
                secondParameterField.setValue(uniform.getMaximum().toString());
            } else {
                firstParameterField.setValue("");
                secondParameterField.setValue("");
            }
        }
        updateMonthlyControls();
    }

    /**
     * @return the label of a simple distribution, or null for one the editor does not set
     */
    private static String label(DistributionType type) {
        for (Map.Entry<String, DistributionType> entry : DISTRIBUTIONS.entrySet()) {
            if (entry.getValue() == type) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * @return the names of the project's gages, sorted; a time-series sampler reads one of them
     */
    Vector<String> getPathNames() {
        Vector<String> names = new Vector<>();
        for (SeriesRecord gage : DataStore.timeSeries().getGages()) {
            names.add(gage.getName());
        }
        names.sort(DataPaths.nameComparator());
        return names;
    }

    /**
     * Enables the distribution fields of the chosen sampler: the simple ones for a simple
     * sampler and for a copula, whose marginal distribution they set, the monthly ones for a
     * monthly sampler.
     */
    void updateMonthlyControls() {
        SamplingMethodType sampler = SAMPLERS.get(samplerCombo.getSelectedItem());
        boolean monthly = sampler == SamplingMethodType.MONTHLY_PDF;
        boolean simple = sampler == SamplingMethodType.PDF || sampler == SamplingMethodType.COPULA;
        distributionCombo.setEnabled(simple);
        copulaCombo.setEnabled(sampler == SamplingMethodType.COPULA);
        firstParameterField.setEnabled(simple);
        secondParameterField.setEnabled(simple);
        monthlyDistributionCombo.setEnabled(monthly);
        firstMonthlyParameterField.setEnabled(monthly);
        secondMonthlyParameterField.setEnabled(monthly);
        monthlyTable.setEnabled(monthly);
    }

    /**
     * Shows the monthly table again after its series changed.
     */
    void updateMonthlyTable() {
        ((EditableTableModel) monthlyTable.getModel()).fireTableDataChanged();
        monthlyTable.repaint();
    }

    /**
     * Only edits of the uncertainty analysis count, as this editor shows part of one.
     */
    @Override
    public boolean hasChanges(ChangeEvent2 event) {
        return event == ChangeEvent2.UNCERTAINTY_ANALYSIS && (firstComboBox.isModified()
                || secondComboBox.isModified() || samplerCombo.isModified() || copulaCombo.isModified()
                || distributionCombo.isModified() || minimumField.isModified()
                || maximumField.isModified() || firstParameterField.isModified()
                || secondParameterField.isModified());
    }

    /**
     * Writes the element, parameter, range, sampler and distribution to the variable. A variable
     * without element or parameter samples nothing; an empty field leaves its value as it was.
     */
    @Override
    public boolean apply() {
        String element = String.valueOf(firstComboBox.getSelectedItem());
        String name = String.valueOf(secondComboBox.getSelectedItem());
        UncertaintyParameter parameter = elementParameters().stream()
                .filter(p -> p.getDisplayName(true).equals(name)).findFirst().orElse(null);
        variable.setTargetName(OptimizationParamPanel.NONE.equals(element) ? "" : element);
        variable.setMethod(parameter);
        if (parameter != null) {
            if (!minimumField.getText().isEmpty()) {
                variable.setMinimumValueText(minimumField.getText());
            }
            if (!maximumField.getText().isEmpty()) {
                variable.setMaximumValueText(maximumField.getText());
            }
            SamplingMethodType type = SAMPLERS.get(samplerCombo.getSelectedItem());
            SamplingMethod sampler = variable.createSamplingMethod(type);
            if (sampler instanceof CopulaSamplingMethod copula) {
                copula.setCopulaType(CopulaType.fromDisplayName(String.valueOf(copulaCombo.getSelectedItem())));
            }
            DistributionType distributionType = DISTRIBUTIONS.get(distributionCombo.getSelectedItem());
            if (sampler instanceof DistributionProvider provider && distributionType != null) {
                applyDistribution(provider.distributionFor(distributionType));
            }
        }
        load();
        return true;
    }

    /**
     * Sets the two parameters of a simple distribution; an empty field leaves one as it was.
     */
    private void applyDistribution(ProbabilityDistribution distribution) {
        String first = firstParameterField.getText();
        String second = secondParameterField.getText();
        if (distribution instanceof NormalParameters normal) {
            if (!first.isEmpty()) {
                normal.setMean(UncertaintyParameter.parseHecDouble(first));
            }
            if (!second.isEmpty()) {
                normal.setStandardDeviation(UncertaintyParameter.parseHecDouble(second));
            }
        } else if (distribution instanceof UniformDistribution uniform) {
            if (!first.isEmpty()) {
                uniform.setMinimum(UncertaintyParameter.parseHecDouble(first));
            }
            if (!second.isEmpty()) {
                uniform.setMaximum(UncertaintyParameter.parseHecDouble(second));
            }
        } else if (distribution instanceof ExponentialDistribution exponential) {
            if (!first.isEmpty()) {
                exponential.setMean(UncertaintyParameter.parseHecDouble(first));
            }
            if (!second.isEmpty()) {
                exponential.setShift(UncertaintyParameter.parseHecDouble(second));
            }
        }
    }
}
