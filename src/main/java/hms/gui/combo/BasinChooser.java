/*
 * Fills a combo box with an all-zones label followed by every basin name from a model fetched
 * through the data store, and selects the model's current basin. When the model type equals the
 * all-basins filter label, only the all-zones entry is shown and no model is acquired, so basin
 * and basinWatcher stay null. Otherwise the proxy is acquired, the list built and a listener
 * attached, and the finally block releases the proxy even if a step throws.
 */
package hms.gui.combo;

import hms.Messages;
import hms.gui.Disposable;
import hms.model.basin.Basin;
import hms.model.basin.BasinWatcher;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Filter chooser listing the entries of a basin model, headed by an option for all of them.
 */
public class BasinChooser extends JComboBox<String> implements Disposable {
    private transient BasinModel basin;
    private transient BasinWatcher basinWatcher;

    public BasinChooser(String modelType) {
        if (modelType.equals(Messages.get("Filter_AllBasins"))) {
            setModel(new DefaultComboBoxModel<>(new String[] { Messages.get("Filter_AllZCs") }));
        } else {
            BasinProxy proxy = DataStore.instance().getBasinProxy(modelType);
            try {
                basin = proxy.acquire();
                refreshZones();
                basinWatcher = new BasinChangeListener(this, basin);
            } finally {
                proxy.release();
            }
        }
    }

    /**
     * Replaces the whole model, so the selection is restored only from the basin model's own
     * selected basin. Needs basin to be non-null.
     */
    final void refreshZones() {
        List<String> items = new ArrayList<>();
        items.add(Messages.get("Filter_AllZCs"));
        items.addAll(basin.basins().stream()
                .map(Basin::getName)
                .collect(Collectors.toList()));
        setModel(new DefaultComboBoxModel<>(items.toArray(String[]::new)));
        if (basin.selectedBasin() != null) {
            setSelectedItem(basin.selectedBasin().getName());
        }
    }

    /**
     * Detach self as listener to basin changes.
     */
    @Override
    public void dispose() {
        Optional.ofNullable(basinWatcher).ifPresent(BasinWatcher::detach);
    }
}
