/*
 * Writes the data of a basin or meteorologic model, together with the given change set, to a file,
 * choosing the StringUtil overload by the model's runtime type. The result has three values: true
 * after a write, false for any other model type with nothing written, and null when a throwable
 * was reported to the error processor.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.ModelBase;
import hms.model.basin.BasinModel;
import hms.model.data.DataChangeSet;
import hms.model.met.MeteorologicModel;
import hms.util.StringUtil;

import java.io.File;
import java.util.concurrent.Callable;

public class ModelDataExportTask implements Callable {
    private ModelBase model;
    private File file;
    private DataChangeSet dataLayer;
    private boolean overwrite;

    public ModelDataExportTask(ModelBase model, File file, DataChangeSet dataLayer) {
        this.model = model;
        this.file = file;
        this.dataLayer = dataLayer;
        // Overwrite is off unless setOverwrite is called before export; the flag is passed on to
        // the writer.
        this.overwrite = false;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public Boolean export() throws Exception {
        try {
            if (model instanceof BasinModel) {
                StringUtil.writeModelData((BasinModel) model, file,
                        dataLayer, overwrite);
            } else if (model instanceof MeteorologicModel) {
                StringUtil.writeModelData((MeteorologicModel) model, file,
                        dataLayer, overwrite);
            } else {
                // Returns false without writing for any other model type, and also for a null
                // model, since instanceof is false for null.
                return false;
            }
            return true;

        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return null;
        }
    }

    @Override
    public Object call() throws Exception {
        return export();
    }
}
