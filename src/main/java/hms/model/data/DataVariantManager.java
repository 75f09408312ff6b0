/*
 * Keeps the project's data variants, loading every variant file in the data directory when
 * constructed and then saving those with changes. A file's header gives the variant name. The
 * variant then reads its own file through DataVariant.load and is passed to addVariant, which
 * replaces any same-named entry and notifies listeners. Model-modified notices are off while each
 * file loads, and names are matched with DataPaths' collator.
 */
package hms.model.data;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelBase;
import hms.model.ModelObserver;
import hms.model.Project;
import hms.model.text.HmsTextFiles;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Collator;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataVariantManager extends ModelBase {

    private Project project;
    private List<DataVariant> variants;

    /**
     * Loading runs here, so the list is filled and changed variants are saved before the
     * constructor returns.
     */
    public DataVariantManager(Project project, String savedFilepathSeparator, HashMap<String, String> remapTable) {
        super("");
        this.project = project;
        this.variants = new ArrayList<>();
        loadAll(savedFilepathSeparator, remapTable);
    }

    public DataVariant findVariant(String name) {
        List<DataVariant> variants = getVariants();
        for (DataVariant variant : variants) {
            if (DataPaths.getCollator().equals(name, variant.getName())) {
                return variant;
            }
        }
        return null;
    }

    public void dispose() {
        releaseReferences();
    }

    /**
     * Appends a bare variant when none matches and, unlike addVariant, sends no notice.
     */
    public DataVariant getOrCreateVariant(String name) {
        DataVariant variant = findVariant(name);
        if (variant == null) {
            variant = new DataVariant();
            variant.setName(name);
            getVariants().add(variant);
        }
        return variant;
    }

    public boolean addVariant(DataVariant variant) {
        List<DataVariant> variants = getVariants();
        Collator collator = DataPaths.getCollator();
        // At most one equal-named entry is removed, so a replaced variant moves to the end. The
        // break also stops the for-each loop right after the removal, which iterating on would not
        // allow. Listeners are told even when the same object was already listed.
        for (DataVariant current : variants) {
            if (collator.equals(current.getName(), variant.getName())) {
                variants.remove(current);
                break;
            }
        }

        boolean addedOkay = variants.add(variant);

        notifyVariantChanged(variant);

        return addedOkay;
    }

    public List<DataVariant> getVariants() {
        return this.variants;
    }

    /**
     * Each entry is a variant's file path from getFilePath, not its bare name.
     */
    public List<String> getVariantNames() {
        List<String> names = new ArrayList<String>();
        if (variants == null) {
            return names;
        }
        for (DataVariant variant : variants) {
            names.add(variant.getFilePath());
        }
        return names;
    }

    public int getVariantCount() {
        return variants.size();
    }

    @Override
    public ZonedDateTime getLastComponentModifiedTime() {
        return null;
    }

    @Override
    public ZonedDateTime getLastDependentModifiedTime() {
        return DateTimes.minDateTime;
    }

    private void loadAll(final String savedFilepathSeparator, final HashMap<String, String> remapMap) {

        File dataDirectory = new File(DataPaths.getDataDirectory());
        File[] files = dataDirectory.listFiles(new DataFileFilter());
        // listFiles gives null when the path is not a readable directory; that counts as no files.
        if (files == null) {
            files = new File[0];
        }

        for (File file : files) {
            // A failing file is logged and skipped, so the rest still load.
            try {
                loadFile(file, savedFilepathSeparator, remapMap);
            } catch (IOException e) {
                Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
            }
        }

        this.saveAll();
    }

    /**
     * Throws IOException after reporting when the file cannot be read, is not writable, or yields
     * no parameter lines. The listed file supplies only the header name. The variant then loads
     * the .dsv path that its own getFilePath builds from that name.
     */
    private void loadFile(final File file, final String savedFilepathSeparator, final HashMap<String, String> remapMap) throws IOException {

        // Model-modified notices are suspended while the file is read and resumed when the load
        // ends, whether or not it throws.
        this.setAcceptModelModified(false);
        try {

        if (!file.canRead()) {
            final Object[] args = {file.getPath()};
            ErrorProcessor.notifyError(16402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        if (!file.canWrite()) {
            // A read-only file also marks the whole manager as not permitted to save.
            this.setSavePermitted(false);
            final Object[] args = {file.getPath()};
            ErrorProcessor.notifyError(16400, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        BufferedReader reader;
        try {
            reader = HmsTextFiles.openReader(file);
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw e;
        }

        // Read all the lines of the file into a list of parameter lines
        List<ParameterLine> parameters = new ArrayList<>(25);
        try {
        if (StringUtil.readParameterLines(reader, parameters, false, false) == 0) {
            final Object[] args = {file.getName()};
            ErrorProcessor.notifyError(16403, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }
        } finally {
            // Closed whether or not any lines were read, before the header is examined.
            reader.close();
        }

        ParameterLine firstLine = parameters.get(0);
        if (firstLine.key.compareToIgnoreCase("DataVariant") == 0) {
            String name = firstLine.value;
            firstLine.done = true;
            // A header with an empty name is ignored without a report.
            if (name.length() > 0) {
                DataVariant variant = getOrCreateVariant(name);
                // The project directory is the base that VariantSource resolves relative DSS file
                // names against.
                variant.load(this.project.savedFilepathSeparator(), this.project.projectDirectory(), remapMap);
                // getOrCreateVariant has already listed the variant, so this removes and
                // re-appends it and sends the change notice.
                addVariant(variant);
            }
        }

        } finally {
            this.setAcceptModelModified(true);
        }
    }

    public void saveAll() {
        List<DataVariant> variants = getVariants();
        for (DataVariant variant : variants) {
            variant.saveIfDirty(false);
        }
    }

    private List<DataVariantListener> getListeners() {
        List<DataVariantListener> listeners = new ArrayList<DataVariantListener>();
        // Copied under the observers lock, so the callbacks in notifyVariantChanged run without
        // holding it.
        synchronized (observers) {
            for (ModelObserver modelObserver : observers) {
                if (modelObserver instanceof DataVariantListener) {
                    DataVariantListener listener = (DataVariantListener) modelObserver;
                    listeners.add(listener);
                }
            }
        }
        return listeners;
    }

    private void notifyVariantChanged(DataVariant variant) {
        this.modelModified();
        final List<DataVariantListener> listeners = getListeners();
        for (DataVariantListener listener : listeners) {
            listener.onVariantChanged(variant);
        }
    }
}
