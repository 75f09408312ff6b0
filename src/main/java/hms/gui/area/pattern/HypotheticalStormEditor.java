/*
 * Edits a HypotheticalStorm through form rows: a storm type chooser, a named pattern row, an area
 * pattern table, a precipitation settings panel and a spatial pattern panel, all built from the
 * one stormModel. Two listeners keep the widgets in step with the model: a StormEventHandler for
 * storm-level events, and a data listener matched to the current pattern object. That data
 * listener is detached and rebuilt whenever the model reports a new storm type.
 * getEditorComponents and getTable pick the rows and table to show from the storm type and the
 * precipitation panel's choices, and apply writes widget values back in a fixed order.
 */
package hms.gui.area.pattern;

import hms.Messages;
import hms.gui.basin.area.MethodEditor;
import hms.gui.button.FactorButton;
import hms.gui.combo.FunctionSelector;
import hms.gui.combo.StormTypeComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.model.data.grid.DataType;
import hms.model.met.depthArea.StormPattern;
import hms.model.met.depthArea.DepthMode;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.PatternKind;
import hms.model.met.depthArea.TemporalPatternListener;
import hms.model.met.depthArea.SpecifiedPattern;
import hms.model.met.depthArea.PatternRequirement;
import hms.model.met.depthArea.StormListener;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;

/**
 * Editor for the {@link HypotheticalStorm} class.
 */
public class HypotheticalStormEditor extends MethodEditor {
    private final HypotheticalStorm stormModel;
    private final StormListener modelListener;
    /**
     * Not final, because rebuildForStormType replaces it with a listener on the storm's new
     * pattern object.
     */
    private TemporalPatternListener dataListener;

    private FormLabel methodLabel;
    private StormTypeComboBox stormTypeChooser;

    StormSettingsPanel precipitationPanel;

    private FormLabel patternLabel;
    private FunctionSelector patternTableChooser;
    private FactorButton patternButton;

    private AreaPatternTable areaPatternTable;

    SpatialPatternPanel spatialPatternPanel;


    /**
     * Creates an HypotheticalStormEditor for the given HypotheticalStorm.
     * @param stormModel the HypotheticalStorm to edit.
     */
    public HypotheticalStormEditor(HypotheticalStorm stormModel) {
        // stormModel is set first because createDataListener reads its pattern object; both
        // listeners are attached before initialize builds any widget.
        this.stormModel = stormModel;
        modelListener = createModelListener();
        dataListener = createDataListener();
        initialize();
    }


    /** {@inheritDoc}  */
    @Override
    public void dispose() {
        // Detaching both listeners first stops the model calling back into this editor; each part
        // is skipped if it was never built.
        if (modelListener != null) {
            modelListener.detach();
        }
        if (dataListener != null) {
            dataListener.detach();
        }
        if (precipitationPanel != null) {
            precipitationPanel.dispose();
        }
        if (patternTableChooser != null) {
            patternTableChooser.dispose();
        }
        if (areaPatternTable != null) {
            areaPatternTable.dispose();
        }
        if (spatialPatternPanel != null) {
            spatialPatternPanel.dispose();
        }
    }


    private StormListener createModelListener() {
        return new StormEventHandler(this, stormModel);
    }


    private TemporalPatternListener createDataListener() {
        StormPattern source = stormModel.getStormMethod();
        // The handler is chosen by the pattern object's class: AreaDependentPattern gets a
        // ParametricStormHandler, SpecifiedPattern gets a PatternStormHandler, and any other
        // pattern gets no listener, which is why dispose and replaceDataListener check for null.
        if (source instanceof hms.model.met.depthArea.AreaDependentPattern areaPattern) {
            return new ParametricStormHandler(this, areaPattern);
        } else if (source instanceof SpecifiedPattern specifiedPattern) {
            return new PatternStormHandler(this, specifiedPattern);
        } else {
            return null;
        }
    }


    private void initialize() {
        initMethodRow();
        initPrecipitationPanel();
        initPatternRows();
        initSpatialPattern();
    }


    private void initMethodRow() {
        methodLabel = new FormLabel(Messages.getString("Hypothetical_Method_L"), false);
        methodLabel.setToolTipText(Messages.getString("Hypothetical_Method_TT"));
        stormTypeChooser = StormTypeComboBox.create();
        syncStormTypeChooser();
        // The new storm type is written to the model at once instead of waiting for apply; an
        // UNKNOWN choice throws from applyStormType.
        stormTypeChooser.addActionListener(event -> {
            applyStormType();
            notifyChanged();
        });
    }


    private void initPrecipitationPanel() {
        if (precipitationPanel != null) {
            precipitationPanel.dispose();
        }
        precipitationPanel = StormSettingsPanel.create(stormModel);
        precipitationPanel.addPropertyChangeListener(event -> notifyChanged());
    }


    private void initPatternRows() {
        initPatternSection();
        initAreaPattern();
    }


    private void initPatternSection() {
        patternLabel = new FormLabel(Messages.getString("Hypothetical_Pattern_L") + ":", true);
        patternLabel.setToolTipText(Messages.getString("Hypothetical_Pattern_TT"));
        patternTableChooser = new FunctionSelector(DataType.PERCENT_TABLE);
        patternButton = new FactorButton(patternTableChooser);
        patternButton.setToolTipText(Messages.getString("Hypothetical_Pattern_Button_TT"));
        updatePatternText();
    }


    private void initAreaPattern() {
        areaPatternTable = AreaPatternTable.create(stormModel);
    }


    private void initSpatialPattern() {
        if (spatialPatternPanel != null) {
            spatialPatternPanel.dispose();
        }
        spatialPatternPanel = SpatialPatternPanel.create(stormModel);
        spatialPatternPanel.addPropertyChangeListener(event -> notifyChanged());
    }


    /** {@inheritDoc} */
    @Override
    public void reload() {
        syncStormTypeChooser();
        precipitationPanel.reload();
        updatePatternText();
        reloadAreaPattern();
        spatialPatternPanel.reload();
    }


    void rebuildForStormType() {
        // Runs when the model reports a new storm type: the chooser is resynced, the data listener
        // moves to the new pattern object, and each panel is refreshed only if it already exists.
        syncStormTypeChooser();
        replaceDataListener();
        if (precipitationPanel != null) {
            precipitationPanel.refreshDuration();
            precipitationPanel.refreshDepthMode();
        }
        if (patternTableChooser != null) {
            updatePatternText();
        }
        if (areaPatternTable != null) {
            reloadAreaPattern();
        }
    }


    private void replaceDataListener() {
        // Detaching before replacing stops the previous pattern object from calling this editor.
        if (dataListener != null) {
            dataListener.detach();
        }
        dataListener = createDataListener();
    }


    private void syncStormTypeChooser() {
        PatternKind patternKind = stormModel.getStormType();
        stormTypeChooser.select(patternKind);
    }


    void updatePatternText() {
        String text;
        if (stormModel.getStormMethod() instanceof SpecifiedPattern specifiedPattern) {
            text = specifiedPattern.getPatternName();
        } else {
            text = "";
        }
        patternTableChooser.select(text);
    }


    void reloadAreaPattern() {
        // The table is discarded and rebuilt from the model instead of updated in place, so
        // getTable returns a new instance after each reload.
        if (areaPatternTable != null) {
            areaPatternTable.dispose();
        }
        initAreaPattern();
    }


    /** {@inheritDoc} */
    @Override
    public Component[] getEditorComponents() {
        // Rows come in a fixed order of storm type, named pattern, precipitation and spatial
        // pattern, and a row that does not apply adds an empty array. So an area-dependent storm
        // using point depth yields only the three method components plus the precipitation rows.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(methodRowComponents()));
        list.addAll(List.of(patternRowComponents()));
        list.addAll(List.of(precipRowComponents()));
        list.addAll(List.of(spatialRowComponents()));
        return list.toArray(Component[]::new);
    }


    /** {@inheritDoc} */
    @Override
    public JTable getTable() {
        return (stormModel.getStormType() == PatternKind.AREA_DEPENDENT_PATTERN) ?
                areaPatternTable :
                null;
    }


    private Component[] methodRowComponents() {
        return new Component[]{methodLabel, stormTypeChooser, FormGridLayout.createFiller()};
    }


    private Component[] patternRowComponents() {
        if (stormModel.getStormType() == PatternKind.SPECIFIED_PATTERN) {
            return specifiedRowComponents();
        } else {
            return new Component[0];
        }
    }


    private Component[] precipRowComponents() {
        return precipitationPanel.getRowComponents();
    }


    private Component[] specifiedRowComponents() {
        return new Component[]{patternLabel, patternTableChooser, patternButton};
    }


    private Component[] spatialRowComponents() {
        PatternRequirement sampling = precipitationPanel.getPrecipMethod();
        DepthMode depthMode = precipitationPanel.getDepthMode();
        // Spatial rows appear only when the precipitation panel reports both VARIABLE_DEPTH and
        // PRECIP_FREQ_GRID; uniform depth with a grid, for instance, adds none.
        if ((DepthMode.VARIABLE_DEPTH == depthMode) && (sampling == PatternRequirement.PRECIP_FREQ_GRID)) {
            return spatialPatternPanel.getComponents();
        }
        return new Component[0];
    }


    /** {@inheritDoc} */
    @Override
    public boolean isModified() {
        // All five sources are asked, including hidden rows, so an edit on a row that is not shown
        // still marks the editor modified.
        return (stormTypeChooser.isModified()) ||
                (precipitationPanel.isModified()) ||
                (patternTableChooser.isModified()) ||
                (areaPatternTable.tableModel().isModified()) ||
                (spatialPatternPanel.isModified());
    }


    /** {@inheritDoc} */
    @Override
    public void apply() {
        // applyPatternInput branches on the pattern object as it stands after applyStormType. The
        // spatial panel goes after the precipitation panel because its apply reads the model's
        // precipitation method and depth mode.
        applyStormType();
        precipitationPanel.apply();
        applyPatternInput();
        spatialPatternPanel.apply();
    }


    private void applyStormType() {
        var patternKind = stormTypeChooser.getStormType();
        // UNKNOWN is never stored; the exception reaches whoever called apply, or the code that
        // fired the chooser's action event.
        if (patternKind == PatternKind.UNKNOWN) {
            throw new IllegalStateException("Invalid storm type: " + patternKind);
        }
        stormModel.setStormType(patternKind);
    }


    private void applyPatternInput() {
        StormPattern source = stormModel.getStormMethod();
        if (source instanceof SpecifiedPattern) {
            applyPatternName();
        } else if (source instanceof hms.model.met.depthArea.AreaDependentPattern areaPattern) {
            applyAreaPatterns(areaPattern);
        }
    }


    private void applyPatternName() {
        StormPattern source = stormModel.getStormMethod();
        var text = patternTableChooser.getSelection();
        // A null selection is stored as empty text.
        source.setPatternName((text != null) ? text : "");
    }


    private void applyAreaPatterns(hms.model.met.depthArea.AreaDependentPattern area) {
        // Ends any cell edit in progress before the table's patterns are read.
        areaPatternTable.stopEditing(true);
        var selected = new ArrayList<>(areaPatternTable.getPatterns());
        var existing = new ArrayList<>(area.getPatterns());
        // Sorting both copies by area value keeps row order from counting as a change: table areas
        // 10 then 5 match model areas 5 then 10 when the entries are equal. When the lists differ,
        // the model receives the list in ascending area order.
        selected.sort(Comparator.comparing(item -> item.getArea().getValue()));
        existing.sort(Comparator.comparing(item -> item.getArea().getValue()));
        // List equality decides, so when every entry matches, the model is not updated at all.
        if (!selected.equals(existing)) {
            area.setPatterns(selected);
        }
    }
}
