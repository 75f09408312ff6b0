package hms.gui.basin;

import hec.heclib.util.HecDouble;

import hms.NodeType;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.table.EditableTableModel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.MonthGroup;
import hms.model.data.distribution.DistributionOwner;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.NormalParameters;
import hms.model.data.distribution.ParameterizedDistribution;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.data.distribution.TriangularModel;
import hms.model.data.grid.DataType;
import hms.model.copula.CopulaType;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.CopulaSamplingMethod;
import hms.model.sampling.DistributionProvider;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.MonthlyPdfSamplingMethod;
import hms.model.sampling.SamplingMethod;
import hms.model.sampling.SamplingMethodType;
import hms.model.sampling.TableSamplingMethod;

import java.awt.Component;
import java.awt.Dimension;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Editor of how one parameter of an uncertainty analysis is sampled: the element and parameter
 * it samples, the sampler, the simple distribution with the allowed range and up to four of its
 * numbers, the monthly distribution with a table of its numbers for each month, and the table of
 * values the specified samplers read. The tasks of this package fill its fields; apply writes
 * them to the analysis variable.
 */
public class UncertaintyParameterEditor extends BasinElementPanelBase {

    /** The label of the sampler that draws the parameter together with others. */
    static final String COPULA_SAMPLER_LABEL = Messages.getString("UncertaintyParm_Sampler_Copula");

    /** The samplers by their labels, in the order the sampler combo offers them. */
    private static final Map<String, SamplingMethodType> SAMPLERS = new LinkedHashMap<>();

    /** The simple distributions by their labels. */
    private static final Map<String, DistributionType> DISTRIBUTIONS = new LinkedHashMap<>();

    /** The monthly distributions by their labels. */
    private static final Map<String, DistributionType> MONTHLY_DISTRIBUTIONS = new LinkedHashMap<>();

    /** The number of a simple distribution's numbers the editor shows. */
    private static final int SIMPLE_NUMBERS = 4;

    /** The number of a monthly distribution's numbers the monthly table shows for each month. */
    private static final int MONTHLY_NUMBERS = 3;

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
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_LogNormal"), DistributionType.LOG_NORMAL);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Uniform"), DistributionType.UNIFORM);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Triangular"), DistributionType.TRIANGULAR);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Exponential"), DistributionType.EXPONENTIAL);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Gamma"), DistributionType.GAMMA);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Beta"), DistributionType.BETA);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Weibull"), DistributionType.WEIBULL);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Gumbel"), DistributionType.GUMBEL);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Gev"), DistributionType.GEV);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Kappa"), DistributionType.KAPPA);
        DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Simple_Constant"), DistributionType.CONSTANT);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_Beta"), DistributionType.BETA);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_Exponential"), DistributionType.EXPONENTIAL);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_Gamma"), DistributionType.GAMMA);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_Gumbel"), DistributionType.GUMBEL);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_LogNormal"), DistributionType.LOG_NORMAL);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_Normal"), DistributionType.NORMAL);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_Triangular"), DistributionType.TRIANGULAR);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_Uniform"), DistributionType.UNIFORM);
        MONTHLY_DISTRIBUTIONS.put(Messages.getString("UncertaintyParm_Monthly_Weibull"), DistributionType.WEIBULL);
    }

    /** The analysis whose variable is edited. */
    private final UncertaintyAnalysis analysis;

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
    /** The simple distribution, also the marginal distribution of a copula sampler. */
    SelectableComboBox<String> distributionCombo;
    /** The lowest value a realization may take. */
    ValueField minimumField;
    /** The highest value a realization may take. */
    ValueField maximumField;
    /** The simple distribution's numbers, in the order {@link #numbers} gives them. */
    ValueField firstParameterField;
    ValueField secondParameterField;
    ValueField thirdParameterField;
    ValueField fourthParameterField;
    /** The labels of the simple distribution's numbers. */
    private final FormLabel[] parameterLabels = new FormLabel[SIMPLE_NUMBERS];
    /** The distribution every month of a monthly sampler draws from. */
    SelectableComboBox<String> monthlyDistributionCombo;
    /** The first number of the monthly distribution, typed for every month at once. */
    ValueField firstMonthlyParameterField;
    /** The second number of the monthly distribution, typed for every month at once. */
    ValueField secondMonthlyParameterField;
    /** The table of values a specified sampler reads. */
    SelectableComboBox<String> pathCombo;
    /** A path typed by hand; no sampler of the model reads one, so the editor shows none. */
    ValueField pathField;
    /** The monthly distribution's numbers, a row for each month. */
    JTable monthlyTable;

    /**
     * Builds the editor of a variable of an analysis and shows the variable's values.
     *
     * @param analysis the uncertainty analysis
     * @param index    the number of the variable, from 1, as its tab shows it
     */
    public UncertaintyParameterEditor(UncertaintyAnalysis analysis, int index) {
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
        thirdParameterField = new ValueField(10);
        fourthParameterField = new ValueField(10);
        monthlyDistributionCombo = new SelectableComboBox<>(new Vector<>(MONTHLY_DISTRIBUTIONS.keySet()));
        firstMonthlyParameterField = new ValueField(10);
        secondMonthlyParameterField = new ValueField(10);
        pathCombo = new SelectableComboBox<>(getPathNames());

        Object[][] months = new Object[12][MONTHLY_NUMBERS + 1];
        for (int i = 0; i < 12; i++) {
            months[i][0] = Month.of(i + 1).getDisplayName(TextStyle.SHORT, Locale.getDefault());
            Arrays.fill(months[i], 1, MONTHLY_NUMBERS + 1, "");
        }
        String[] columns = new String[MONTHLY_NUMBERS + 1];
        Arrays.fill(columns, "");
        columns[0] = Messages.getString("UncertaintyParm_Month_L");
        EditableTableModel model = new EditableTableModel(months, columns);
        model.setColumnEditable(false, 0);
        monthlyTable = new JTable(model);
        JScrollPane monthlyScroll = new JScrollPane(monthlyTable);
        monthlyScroll.setPreferredSize(new Dimension(360, monthlyTable.getRowHeight() * 13 + 8));

        setLayout(FormGridLayout.create(FormColumns.THREE));
        row("OptimizationParam_Element_L", firstComboBox);
        row("OptimizationParam_Parameter_L", secondComboBox);
        row("UncertaintyParm_Sampler_L", samplerCombo);
        row("SamplingMethod_Copula", copulaCombo);
        row("UncertaintyParm_Minimum_L", minimumField);
        row("UncertaintyParm_Maximum_L", maximumField);
        row("UncertaintyParm_Distribution_L", distributionCombo);
        ValueField[] parameterFields = {firstParameterField, secondParameterField, thirdParameterField,
            fourthParameterField};
        for (int i = 0; i < SIMPLE_NUMBERS; i++) {
            parameterLabels[i] = row("", parameterFields[i]);
        }
        row("UncertaintyParm_MonthlyDistribution_L", monthlyDistributionCombo);
        row("UncertaintyParm_First_L", firstMonthlyParameterField);
        row("UncertaintyParm_Second_L", secondMonthlyParameterField);
        row("UncertaintyParm_Monthly_L", monthlyScroll);
        row("UncertaintyParm_Path_L", pathCombo);
        load();
        // Listeners come after the values are shown, so loading them does not count as an edit.
        firstComboBox.addActionListener(e -> populateParameters());
        secondComboBox.addActionListener(e -> updateParameterLabels());
        samplerCombo.addActionListener(e -> updateMonthlyControls());
        distributionCombo.addActionListener(e -> {
            if (distributionCombo.isModified()) {
                clearNumbers();
            }
            updateParameterLabels();
        });
        monthlyDistributionCombo.addActionListener(e -> {
            if (monthlyDistributionCombo.isModified()) {
                clearMonthlyNumbers();
            }
            updateMonthlyControls();
        });
        firstMonthlyParameterField.addActionListener(e -> updateMonthlyTable());
        secondMonthlyParameterField.addActionListener(e -> updateMonthlyTable());
    }

    /**
     * Adds a row of a label, a field and a spacer.
     *
     * @return the row's label
     */
    private FormLabel row(String key, Component field) {
        FormLabel label = new FormLabel(key.isEmpty() ? "" : Messages.getString(key), false);
        add(label);
        add(field);
        add(createSpacer());
        return label;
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
     * @return the parameter chosen in the second list among the chosen element's, or null
     */
    private UncertaintyParameter chosenParameter() {
        String name = String.valueOf(secondComboBox.getSelectedItem());
        return elementParameters().stream().filter(p -> p.getDisplayName(true).equals(name)).findFirst().orElse(null);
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
     * One number of a distribution as the editor shows it: its label, its value and how it is set.
     */
    private record DistributionNumber(String label, ParameterValue value, Consumer<HecDouble> setter) {
    }

    /**
     * Lists a distribution's numbers in the order the editor shows them, then its shift where
     * room is left; the shift moves every value drawn.
     *
     * @param distribution the distribution, or null for none
     * @param room         the number of fields or columns there are
     * @return the numbers, no more than room
     */
    private static List<DistributionNumber> numbers(ProbabilityDistribution distribution, int room) {
        List<DistributionNumber> numbers = new ArrayList<>();
        if (distribution instanceof NormalParameters normal) {
            numbers.add(new DistributionNumber("Mean", normal.getMean(), normal::setMean));
            numbers.add(new DistributionNumber("Standard Deviation", normal.getStandardDeviation(),
                    normal::setStandardDeviation));
        } else if (distribution instanceof TriangularModel triangular) {
            numbers.add(new DistributionNumber("Lower Limit", triangular.getLowerLimit(), triangular::setLowerLimit));
            numbers.add(new DistributionNumber("Mode", triangular.getMode(), triangular::setMode));
            numbers.add(new DistributionNumber("Upper Limit", triangular.getUpperLimit(), triangular::setUpperLimit));
        } else if (distribution instanceof ParameterizedDistribution parameterized) {
            for (String key : parameterized.keys()) {
                numbers.add(new DistributionNumber(parameterized.label(key), parameterized.get(key),
                        value -> parameterized.set(key, value)));
            }
        }
        if (distribution != null && numbers.size() < room) {
            numbers.add(new DistributionNumber("Shift", distribution.getShift(), distribution::setShift));
        }
        return numbers.subList(0, Math.min(room, numbers.size()));
    }

    /**
     * @return the texts of a distribution's numbers, padded with empty texts to the room
     */
    private static List<String> texts(ProbabilityDistribution distribution, int room) {
        List<String> texts = new ArrayList<>();
        for (DistributionNumber number : numbers(distribution, room)) {
            texts.add(number.value().hasValue() ? number.value().toString() : "");
        }
        while (texts.size() < room) {
            texts.add("");
        }
        return texts;
    }

    /**
     * Sets a distribution's numbers from texts in the editor's order; an empty text leaves its
     * number as it was.
     */
    private static void setNumbers(ProbabilityDistribution distribution, List<String> texts, int room) {
        List<DistributionNumber> numbers = numbers(distribution, room);
        for (int i = 0; i < numbers.size() && i < texts.size(); i++) {
            if (!texts.get(i).isEmpty()) {
                numbers.get(i).setter().accept(UncertaintyParameter.parseHecDouble(texts.get(i)));
            }
        }
    }

    /**
     * @return the labels of the numbers of a type of distribution, padded with empty labels
     */
    private List<String> labels(DistributionType type, int room) {
        List<String> labels = new ArrayList<>();
        // The parameter chosen here names the numbers before the choice is applied.
        Parameter<?> parameter = chosenParameter();
        if (type != null && parameter != null && parameter.getValue() instanceof ParameterValue) {
            // A distribution of this editor's own, which nothing samples, names the numbers.
            DistributionOwner owner = new DistributionOwner() {
                @Override
                public Parameter<?> getParameter() {
                    return parameter;
                }

                @Override
                public String getName() {
                    return variable.getName();
                }

                @Override
                public void markChanged() {
                }
            };
            numbers(ProbabilityDistribution.create(type, owner, false), room)
                    .forEach(number -> labels.add(number.label()));
        }
        while (labels.size() < room) {
            labels.add("");
        }
        return labels;
    }

    /**
     * Shows the variable's element, parameter, sampler, range and distributions; each field then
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
        List<String> n = texts(distribution, SIMPLE_NUMBERS);
        DistributionType type = distribution == null ? DistributionType.NORMAL : distribution.getType();
        if (type == DistributionType.EXPONENTIAL) {
            new ApplySimpleExponentialTask(this, min, max, n.get(0), n.get(1)).run();
            thirdParameterField.setValue(n.get(2));
            fourthParameterField.setValue(n.get(3));
        } else if (type == DistributionType.BETA) {
            new SimpleBetaUpdate(this, min, max, n.get(0), n.get(1), n.get(2), n.get(3)).run();
        } else {
            minimumField.setValue(min);
            maximumField.setValue(max);
            distributionCombo.setStoredValue(label(DISTRIBUTIONS, type));
            firstParameterField.setValue(n.get(0));
            secondParameterField.setValue(n.get(1));
            thirdParameterField.setValue(n.get(2));
            fourthParameterField.setValue(n.get(3));
        }
        loadMonthly(sampler instanceof MonthlyPdfSamplingMethod monthly ? monthly : null);
        new RefreshComboModelTask(this).run();
        pathCombo.setStoredValue(sampler instanceof TableSamplingMethod table ? table.getTableName() : null);
        updateParameterLabels();
    }

    /**
     * Shows the numbers of each month's distribution in the monthly table, and in the two fields
     * the first and second numbers where every month has the same.
     *
     * @param monthly the monthly sampler, or null for none
     */
    private void loadMonthly(MonthlyPdfSamplingMethod monthly) {
        DistributionType type = null;
        List<List<String>> rows = new ArrayList<>();
        for (MonthGroup month : MonthGroup.values()) {
            ProbabilityDistribution distribution = monthly == null ? null : monthly.getDistribution(month);
            if (type == null && distribution != null) {
                type = distribution.getType();
            }
            rows.add(texts(distribution, MONTHLY_NUMBERS));
        }
        String first = common(rows, 0);
        String second = common(rows, 1);
        // The distribution is chosen before the table is filled, as choosing another one empties
        // the table.
        switch (type == null ? DistributionType.NORMAL : type) {
            case BETA -> new MonthlyBetaUpdate(this, first, second).run();
            case EXPONENTIAL -> new MonthlyExponentialUpdate(this, first, second).run();
            case GAMMA -> new MonthlyGammaUpdate(this, first, second).run();
            case GUMBEL -> new MonthlyGumbelUpdate(this, first, second).run();
            case LOG_NORMAL -> new MonthlyLogNormalUpdate(this, first, second).run();
            case TRIANGULAR -> new MonthlyTriangularUpdate(this, first, second).run();
            case UNIFORM -> new MonthlyUniformUpdate(this, first, second).run();
            case WEIBULL -> new SetMonthlyWeibullTask(this, first, second).run();
            default -> new MonthlyNormalUpdate(this, first, second).run();
        }
        EditableTableModel model = (EditableTableModel) monthlyTable.getModel();
        for (int row = 0; row < rows.size(); row++) {
            for (int column = 1; column <= MONTHLY_NUMBERS; column++) {
                model.setOriginalValueAt(rows.get(row).get(column - 1), row, column);
            }
        }
    }

    /**
     * @return the text of a number that every month has, or an empty text
     */
    private static String common(List<List<String>> rows, int index) {
        String first = rows.get(0).get(index);
        return rows.stream().allMatch(row -> row.get(index).equals(first)) ? first : "";
    }

    /**
     * Empties the simple distribution's fields once another distribution is chosen, as its
     * numbers mean other things.
     */
    private void clearNumbers() {
        for (ValueField field : List.of(firstParameterField, secondParameterField, thirdParameterField,
                fourthParameterField)) {
            field.setText("");
        }
    }

    /**
     * Empties the monthly distribution's fields and table once another distribution is chosen.
     */
    private void clearMonthlyNumbers() {
        firstMonthlyParameterField.setText("");
        secondMonthlyParameterField.setText("");
        EditableTableModel model = (EditableTableModel) monthlyTable.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int column = 1; column <= MONTHLY_NUMBERS; column++) {
                model.setValueAt("", row, column);
            }
        }
    }

    /**
     * @return the label of a distribution type in a list, or null for a type the list lacks
     */
    private static String label(Map<String, DistributionType> labels, DistributionType type) {
        for (Map.Entry<String, DistributionType> entry : labels.entrySet()) {
            if (entry.getValue() == type) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * @return the names of the project's tables of parameter values, sorted; a specified
     *         sampler reads one of them
     */
    Vector<String> getPathNames() {
        Vector<String> names = new Vector<>();
        for (DataRecord record : DataStore.pairedData().getRecords(DataType.PARAMETER_VALUE)) {
            names.add(record.getName());
        }
        names.sort(DataPaths.nameComparator());
        return names;
    }

    /**
     * Names the simple distribution's numbers beside their fields, and enables a field only where
     * the distribution has a number for it.
     */
    private void updateParameterLabels() {
        List<String> labels = labels(DISTRIBUTIONS.get(distributionCombo.getSelectedItem()), SIMPLE_NUMBERS);
        for (int i = 0; i < SIMPLE_NUMBERS; i++) {
            parameterLabels[i].setText(labels.get(i));
        }
        updateMonthlyControls();
    }

    /**
     * Enables the fields of the chosen sampler: the simple distribution for a simple sampler and
     * for a copula, whose marginal distribution it sets, the monthly ones for a monthly sampler,
     * the table of values for a specified sampler. The monthly table's columns take the names of
     * the monthly distribution's numbers.
     */
    void updateMonthlyControls() {
        SamplingMethodType sampler = SAMPLERS.get(samplerCombo.getSelectedItem());
        boolean monthly = sampler == SamplingMethodType.MONTHLY_PDF;
        boolean simple = sampler == SamplingMethodType.PDF || sampler == SamplingMethodType.COPULA;
        distributionCombo.setEnabled(simple);
        copulaCombo.setEnabled(sampler == SamplingMethodType.COPULA);
        ValueField[] parameterFields = {firstParameterField, secondParameterField, thirdParameterField,
            fourthParameterField};
        for (int i = 0; i < SIMPLE_NUMBERS; i++) {
            parameterFields[i].setEnabled(simple && !parameterLabels[i].getText().isEmpty());
        }
        monthlyDistributionCombo.setEnabled(monthly);
        firstMonthlyParameterField.setEnabled(monthly);
        secondMonthlyParameterField.setEnabled(monthly);
        monthlyTable.setEnabled(monthly);
        pathCombo.setEnabled(sampler == SamplingMethodType.SPECIFIED_SEQUENCE
                || sampler == SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX
                || sampler == SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX);
        List<String> labels = labels(MONTHLY_DISTRIBUTIONS.get(monthlyDistributionCombo.getSelectedItem()),
                MONTHLY_NUMBERS);
        for (int column = 1; column <= MONTHLY_NUMBERS; column++) {
            monthlyTable.getColumnModel().getColumn(column).setHeaderValue(labels.get(column - 1));
        }
        monthlyTable.getTableHeader().repaint();
    }

    /**
     * Copies a first or second number newly typed in its field to every month of the monthly
     * table, and shows the table again.
     */
    void updateMonthlyTable() {
        EditableTableModel model = (EditableTableModel) monthlyTable.getModel();
        ValueField[] fields = {firstMonthlyParameterField, secondMonthlyParameterField};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].isModified() && !fields[i].getText().isEmpty()) {
                for (int row = 0; row < model.getRowCount(); row++) {
                    model.setValueAt(fields[i].getText(), row, i + 1);
                }
                // Once copied, the number counts as shown, so a month typed in the table after
                // it is not overwritten again; the table's cells count as the edit.
                fields[i].setValue(fields[i].getText());
            }
        }
        model.fireTableDataChanged();
        monthlyTable.repaint();
    }

    /**
     * Only edits of the uncertainty analysis count, as this editor shows part of one.
     */
    @Override
    public boolean hasChanges(NodeType event) {
        return event == NodeType.UNCERTAINTY_ANALYSIS && (firstComboBox.isModified()
                || secondComboBox.isModified() || samplerCombo.isModified() || copulaCombo.isModified()
                || distributionCombo.isModified() || minimumField.isModified()
                || maximumField.isModified() || firstParameterField.isModified()
                || secondParameterField.isModified() || thirdParameterField.isModified()
                || fourthParameterField.isModified() || monthlyDistributionCombo.isModified()
                || firstMonthlyParameterField.isModified() || secondMonthlyParameterField.isModified()
                || ((EditableTableModel) monthlyTable.getModel()).isModified() || pathCombo.isModified());
    }

    /**
     * Writes the element, parameter, range, sampler and distributions to the variable. A
     * variable without element or parameter samples nothing; an empty field leaves its value as
     * it was.
     */
    @Override
    public boolean apply() {
        if (monthlyTable.isEditing()) {
            monthlyTable.getCellEditor().stopCellEditing();
        }
        String element = String.valueOf(firstComboBox.getSelectedItem());
        UncertaintyParameter parameter = chosenParameter();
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
                setNumbers(provider.distributionFor(distributionType), List.of(firstParameterField.getText(),
                        secondParameterField.getText(), thirdParameterField.getText(),
                        fourthParameterField.getText()), SIMPLE_NUMBERS);
            }
            DistributionType monthlyType = MONTHLY_DISTRIBUTIONS.get(monthlyDistributionCombo.getSelectedItem());
            if (sampler instanceof MonthlyPdfSamplingMethod monthly && monthlyType != null) {
                updateMonthlyTable();
                EditableTableModel model = (EditableTableModel) monthlyTable.getModel();
                for (MonthGroup month : MonthGroup.values()) {
                    List<String> texts = new ArrayList<>();
                    for (int column = 1; column <= MONTHLY_NUMBERS; column++) {
                        texts.add(String.valueOf(model.getValueAt(month.ordinal(), column)).trim());
                    }
                    setNumbers(monthly.distributionFor(month, monthlyType), texts, MONTHLY_NUMBERS);
                }
            }
            if (sampler instanceof TableSamplingMethod table && pathCombo.getSelectedItem() != null) {
                table.setTableName(String.valueOf(pathCombo.getSelectedItem()));
            }
        }
        load();
        return true;
    }
}
