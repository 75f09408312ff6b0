package hms.model.forecast;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelBase;
import hms.model.ModelObserver;
import hms.model.Project;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ForecastSource;
import hms.model.project.ModelNames;
import hms.model.text.HmsTextFiles;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Collator;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Maintains the list of the forecast alternatives for a project.
 *
 * The manager keeps track of the forecast files and the listing of them
 * (an .fcstList file).
 */
public class ForecastManager extends ModelBase implements ForecastSource
{
    /**
     * An alternative is identified by its model directory under the DataPaths collator. Adding and
     * replacing keep at most one entry per such name.
     */
    private final List<ForecastAlternative> alternatives;
    /**
     * The alternative chosen for execution, or null. Changes go through setSelected and
     * clearSelected so that observers are told.
     */
    private ForecastAlternative selected;

    private final Project project;
    private final String defaultPath;

    /** The constructor.
     *
     * The forecast manager maintains alternatives within a given project.
     *
     * @param project the project with which the manager is associated */
    public ForecastManager(Project project, HashMap<String,String> paths)
    {
        super("");
        this.project = project;
        defaultPath = "";
        selected = null;
        alternatives = new ArrayList<ForecastAlternative>();
        // Loading runs inside the constructor, so the list must already exist when this is called.
        loadAll(paths);
    }

    /**
     * Releases internal references in the forecast manager.
     */
    @Override
    public void releaseReferences()
    {
        // Drops the selection without notifying observers, unlike clearSelected.
        this.selected = null;
        super.releaseReferences();
    }
    
    
    /** Releases all forecast alternatives so that memory may be freed. */
    public void releaseAll()
    {
        // Each alternative is released, but the list keeps its entries.
        for (ForecastAlternative alt : getAlternatives())
            alt.dispose();
        releaseReferences();
    }
    
    //------------------------------------------------------------
	// queries, getters
	//------------------------------------------------------------

    /** Returns the number of defined forecasts. */
    public int size() { return getAlternatives().size(); }

    /** Returns a list of forecast alternatives, in internal order. */
    public List<ForecastAlternative> getAlternatives()
    {
        return alternatives;
    }
    
    /** A copy of the list of forecast alternatives, sorted with a
     * RecordComparator. */
    public List<ForecastAlternative> getSortedAlternatives()
    {
        // Sorting a copy leaves the manager's own order unchanged.
        List<ForecastAlternative> sorted = new ArrayList<ForecastAlternative>();
        
        for (ForecastAlternative alt : getAlternatives())
            sorted.add(alt);
        
        Collections.sort(sorted, new RecordComparator());
        
        return sorted;
    }
    
	/** Creates a new forecast alternative.
	 *
	 * The returned alternative is not added to the manager.
	 *
	 * @param name the name of the forecast
	 * @return the new forecast alternative, or null if the name is not available **/
    public ForecastAlternative createAlternative(String name, 
            HashMap<String,String> paths)
	{
		// Trimmed before the availability check so that surrounding spaces cannot make a name look
		// distinct. A null name throws here.
		name = name.trim();
        if (!isNameAvailable(null, name))
        {
        	// The suggested free name goes into the message only. The request still fails and
        	// returns null.
        	String newName = uniqueName("");
			Object dat[] =
				new Object[]
					{name, newName };
			ErrorProcessor.notifyError(
				14864,
				dat,
				ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
            return null;
        }

		// Not added to the list. The caller decides whether to add or replace it.
		ForecastAlternative a =
            new ForecastAlternative(name, paths);
		
        return a;		
	}

    /** Adds a forecast alternative to the list.
     *
     * @param alternative the alternative which is added
     * @return true if a new alternative was added, false otherwise **/
    public boolean addAlternative(ForecastAlternative alternative)
    {
        boolean result = false;
        List<ForecastAlternative> list = getAlternatives();
        // Duplicates are detected by model directory under the DataPaths collator, not by object
        // identity. A second object with an equal name is refused, and no notification is sent.
        Collator coll = DataPaths.getCollator();
        
        // do not add if already in the list
        for (ForecastAlternative a : list)
        {
            if (coll.equals(a.getModelDirectory(), 
            		alternative.getModelDirectory()))
                return result;
        }

        // Observers are told only after the alternative is in the list.
        result = list.add(alternative);
        notifyAdded(alternative);
        return result;
    }

    /** Replaces a forecast alternative existing within the manager.
     *
     * @param alternative the alternative which replaces the existing
     * @return true if a new alternative was replaced; false otherwise **/
    public boolean replaceAlternative(ForecastAlternative alternative)
    {
        boolean result = false;
        List<ForecastAlternative> list = getAlternatives();

        Collator coll = DataPaths.getCollator();
        for (ForecastAlternative a : list)
        {
        	// Only the first match is removed. If nothing matches, the alternative is simply
        	// appended, and notifyReplaced is still sent.
        	if(coll.equals(a.getModelDirectory(),alternative.getModelDirectory()))
        	{         
        		list.remove(a);
        		break;
        	}
        }

        result = list.add(alternative);
        notifyReplaced(alternative);
        return result;
    }
    
    /** Creates a new forecast alternative copied from an existing one
     * and adds it to the manager.
     * 
	 * @param alternative the forecast from which the new forecast should 
	 * be copied
	 * @param newName the name of the new alternative
	 * @return the new forecast alternative **/    
    public ForecastAlternative copyAlternative(ForecastAlternative alternative,
    		String newName)
    {
        ForecastAlternative newAlt = null;
        if (!isNameAvailable(null, newName))
        {
        	String newFcstName = uniqueName("");
			Object dat[] =
				new Object[]
				{newName, newFcstName };
			ErrorProcessor.notifyError(
				14864,
				dat,
				ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
            return null;
        }

		newAlt = new ForecastAlternative(alternative, newName);
		
		// The result of adding is not checked. If another alternative already has this model
		// directory, the returned copy is not in the list.
		this.addAlternative(newAlt);		

        return newAlt;		
	}    

    /** Removes a forecast alternative from the list.
     *
     * The alternative is searched for by name rather than by identity.
     * If the current compute specification is this forecast, it is cleared.
     *
     * @param alternative the alternative which is removed
     * @return true if an alternative to be removed was found and removed;
     * 			false otherwise **/
    public boolean removeAlternative(ForecastAlternative alternative)
    {
        boolean result = false;
        List<ForecastAlternative> list = getAlternatives();

        Collator coll = DataPaths.getCollator();
        ComputeSpecification x = DataStore.getComputeSpecification();
        
        // A forecast compute specification that names this alternative is cleared first, so the
        // current compute never points at an alternative that is being removed.
        if (x != null)
        {
        	if (x.getComputeType().equals(ComputeType.FORECAST)  &&
        			DataPaths.getCollator().equals(x.getModelDirectory(), alternative.getModelDirectory()))
        		DataStore.setComputeSpecification((ComputeSpecification)null, ForecastManager.class);
        }
        
        for (ForecastAlternative a : list)
        {
        	if (coll.equals(a.getModelDirectory(), alternative.getModelDirectory()))
        	{
        		// The selection is cleared, with its notification, before observers hear of the
        		// removal.
        		if (a.equals(selected))
        			clearSelected();
        		
        		// Order matters here. Observers first see the alternative intact. Then its DSS
        		// records and output files are cleared, it leaves the list and it is released. The
        		// name is read before release because notifyRemoved receives only the name.
        		notifyRemoving(a);
        		
        		a.deleteResultRecords();
        		a.deleteForecastFiles();
            	// Removing inside the loop is followed at once by break, so the iterator is never
            	// advanced after the list has changed.
            	result = list.remove(a);
            	String foundName = a.getModelDirectory();
            	a.dispose();

        		notifyRemoved(foundName);
        		break;
        	}
        }
            
        return result;
    }
    
    /** Remove a forecast alternative by name.
     *
     * The alternative is searched for; if not found in the manager, does nothing.
     *
     * @param altName the name of the alternative to be removed
     * @return an error code; 0 if the alternative was removed, -1 if not; */
    public int removeAlternativeByName(String altName)
    {
    	// Returns -1 both when no alternative has the name and when removal fails.
    	int rc = -1;
    	ForecastAlternative a = findAlternative(altName);
    	if (a != null)  
    		if (removeAlternative(a)) rc = 0;
    	return rc;
    }
    
    /** Rename the forecast alternative with given name to a new name.
     *
     * It is an error to rename an alternative which does not exist.
     *
     * @param oldName the name of the old alternative
     * @param newName the new name of the alternative **/
    public boolean renameAlternative(String oldName, String newName)
    {
        boolean result = false;

        // A null or empty name is not rejected. It becomes the next free "Forecast N" name.
        if ((newName == null) || (newName.length() < 1))
            newName = uniqueName("");
        else if (newName.length() > TextSize.NAME.getMaxLength())
        {
            Object dat[] = new Object[2];
            dat[0] = newName;
            dat[1] = Integer.toString(TextSize.NAME.getMaxLength());
            ErrorProcessor.notifyError(
                14865,
                dat,
                ErrorLevel.WARNING,
                ErrorDestination.DISPLAYLIST);

            // The name keeps as many characters as the limit allows, and it is trimmed below.
            newName = newName.substring(0, TextSize.NAME.getMaxLength());
        }

        newName = newName.trim();

        ForecastAlternative alt = findAlternative(oldName);
        if (alt == null)
        {
        	// this is an error; does nothing
        	Object dat[] = new Object[1];
            dat[0] = oldName;
            ErrorProcessor.notifyError(
                14866,
                dat,
                ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST);       		
        }
        else
        {
            // Passing alt lets its own file and log names be skipped, but an exact name match
            // against any alternative still refuses.
            if (!isNameAvailable(alt, newName))
            {
            	String newFcstName = uniqueName("");
    			Object dat[] =
    				new Object[]
					{newName, newFcstName };
    			ErrorProcessor.notifyError(
    				14864,
    				dat,
    				ErrorLevel.ERROR,
    				ErrorDestination.DISPLAYLIST);
                return result;
            }
            
            // Observers get the renaming notice while the old name is still in place. The name
            // then changes and the last-executed state is cleared. Finally the renamed notice is
            // sent with the old name.
            notifyRenaming(alt, newName);
            alt.setName(newName);
            alt.clearLastExecuted();
            result = true;
            
            notifyRenamed(alt, oldName);
        }
        return result;
    }
    
    /** Finds a forecast alternative with the given name.
     * 
     * @return null if none found. **/
    public ForecastAlternative findAlternative(String name)
    {
        Collator coll = DataPaths.getCollator();
        ForecastAlternative result = null;
        
        List<ForecastAlternative> alternatives = getAlternatives();
        for (ForecastAlternative alt: alternatives)
        {
            if (coll.equals(alt.getModelDirectory(), name))
            {
                result = alt;
                break;
            }
        }
        
        return result;
    }

    /** Generates a unique name given the existing names in the model.
     *
     * @param baseName the base name
     * @return a unique name with that base **/
    public String uniqueName(String baseName)
    {
        String result;
    	// With a base name this tries the base itself, then "base - Copy", then "base - Copy (2)"
    	// up to "(998)". Without one it tries "Forecast 1" up to "Forecast 998". If every
    	// candidate is taken the result is an empty string. Each probe goes through
    	// isNameAvailable, so a reserved base name also posts its error.
    	if (baseName != null && baseName.length() > 0)
        {
            if (isNameAvailable(null, baseName))
                return baseName;
            
            result = baseName + " - Copy";
        	if (isNameAvailable(null, result))
                return result;

            for(int i = 2; i < 999; ++i)
            {
                result = baseName + " - Copy (" + i + ")";
                if (isNameAvailable(null, result))
                    return result;
            }
        }
        else
        {
        	for(int i = 1; i < 999; ++i)
        	{
        		result = "Forecast " + i;
        		if (isNameAvailable(null, result))
        			return result;		
        	}
        }
        return "";
    }

    /** Indicates if a forecast with the given name can be added.
     *
     * The reserved names "gage", "table" and "grid" are refused. If an
     * existing alternative is given, it is skipped when comparing file names
     * and log names, but an exact name match always makes the name unavailable.
     * 
     * @param newAlt existing alternative being renamed, null for new
     * @param name the name to be checked for availability 
     * @return true if the given forecast can be added, meaning no other
     * 	alternative has that name 
     */
    public boolean isNameAvailable(ForecastAlternative newAlt, String name) 
    {
    	// Reserved names are compared ignoring case and each one posts its own error. A null name
    	// throws here.
    	if (name.compareToIgnoreCase("gage") == 0)
    	{
    		ErrorProcessor.notifyError(14861, null, ErrorLevel.ERROR,
    				ErrorDestination.DISPLAYLIST);
    		return false;
    	}
    	else if (name.compareToIgnoreCase("table") == 0)
    	{
    		ErrorProcessor.notifyError(14862, null, ErrorLevel.ERROR,
    				ErrorDestination.DISPLAYLIST);
    		return false;
    	}
    	else if (name.compareToIgnoreCase("grid") == 0)
    	{
    		ErrorProcessor.notifyError(14863, null, ErrorLevel.ERROR,
    				ErrorDestination.DISPLAYLIST);
    		return false;
    	}
    	
    	// Scans a snapshot, so changes to the manager's list during the scan do not affect it.
    	List<ForecastAlternative> list =
            new ArrayList<ForecastAlternative>(getAlternatives());

        for (ForecastAlternative alt : list)
        {
            // This exact-name test comes before newAlt is skipped. An alternative therefore cannot
            // be renamed to a name equal to its own under the collator.
            if (DataPaths.getCollator().equals(alt.getModelDirectory(), name))
                return false;

            if (newAlt != null  &&  newAlt.equals(alt))
               continue;

            // compare the names in the form used for file names
        	if (StringUtil.legalName(name).compareTo(
        			StringUtil.legalName(alt.getModelDirectory())) == 0)
        		return false;
        	
        	// The name is also refused if its log file name equals another alternative's log name.
        	// The check is skipped when withExtension returns null.
        	String logName = StringUtil.withExtension(name, ".log");
            if (logName != null)
            {
                if ((alt.getLogFileName() != null)
                    && DataPaths.getCollator().equals(alt.getLogFileName(), logName))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /** Indicates if a forecast alternative with the given name should be added.
     *
     * @param name the name of the forecast to be added
     * @return true if the name is not a duplicate within the forecast
     * alternatives and can be added cleanly; false if it cannot be added **/
    public boolean isNameUnused(String name)
    {
        // Only an exact collator match counts here. Reserved names and file-name clashes are not
        // checked, unlike isNameAvailable.
        ForecastAlternative alt = findAlternative(name);
        return (alt == null);
    }

    //--------------------------------------------------------------
	// selection of Alternative
    //--------------------------------------------------------------
    
    /** Returns the alternative that is selected for execution. 
     * 
     * Null is returned if nothing is selected. */
    public synchronized ForecastAlternative getSelected()
    {
        return selected;
    }

    /** Selects the alternative for execution.
     * 
     * The previously selected alternative is removed from the selection.
     * Observers receive onAlternativeSelected() notifications, or
     * onSelectionRefreshed() if the alternative is already selected.
     * If passed a null alternative, any and all selections are cleared. 
     * 
     * @param alternative the alternative which is selected **/
    public synchronized void setSelected(ForecastAlternative alternative)
    {
    	// Selecting the current alternative again only sends a refresh. Switching first clears the
    	// old selection with a null notification and then notifies the new one. Passing null when
    	// nothing is selected falls through and notifies observers of null.
    	if (selected != null && alternative != null)
    	{
    		if (selected.equals(alternative))
    		{
    			notifySelectionRefreshed(selected);
    			return;
    		}
    		// clear the old selection before setting new selection
    		clearSelected();
    	}
    	else if (selected != null && alternative == null)
    	{
    		clearSelected();
    		return;	// done, clearing selection
    	}

    	this.selected = alternative;
        notifySelected(selected);

    }

    /** A helper function for deselecting the selected alternative,
     * if any. */
    private void clearSelected()
    {
    	// Notifies only when something was selected, so repeated clears send nothing.
    	if (selected != null)
    	{
    		selected = null;
    		notifySelected(selected);
    	}
    }
    
    //------------------------------------------------------------------
    // Date Support (overrides)
    //------------------------------------------------------------------

    /** The time of the last change to any forecast alternative.
     *  
     *  @return the ZonedDateTime of last change, DateTimes.minDateTime if none **/
    @Override
    public ZonedDateTime getLastComponentModifiedTime()
    {
    	ZonedDateTime lastModified = DateTimes.minDateTime; 
    	for (ForecastAlternative alt : getAlternatives())
    	{
    		ZonedDateTime dt = alt.getLastModified();
    		if (dt.isAfter(lastModified))
    			lastModified = dt;
    	}
    	return lastModified;
    }

    
    /** For Forecasts, this returns a minimum time.
     * 
     * @return DateTimes.minDateTime */
    @Override
    public ZonedDateTime getLastDependentModifiedTime()
    {
        return DateTimes.minDateTime;
    }

    //------------------------------------------------------------------
    // Files
    //------------------------------------------------------------------
    
    private Project getProject() { return project; }
    
    public String getListFilePath()
    {
    	String result;
    	String path;
    	
    	// The list file is named after the project with the .fcstList extension and lives in the
    	// forecast directory.
    	if (getProject() != null) 
    	{
    		String name = StringUtil.withExtension(getProject().name(), ".fcstList");
    		path = StringUtil.joinPath(DataPaths.getForecastDirectory(), name);
    		result = path;
    	}
    	else 
    		result = defaultPath;
    	
    	return result;
    }
    
    
    /** Returns the full path of the alternative's log file, or null if
     * the alternative is null.  */
    private String getLogFile(ForecastAlternative a)
    {
    	String result = null;
    	
    	if (a != null)
    	{
    		String path;

    		path = StringUtil.joinPath(DataPaths.getForecastDirectory(), a.getLogFileName());
    		File f = new File(path);

    		// report a file that exists but cannot be read or written
    		if (f.exists() && !(f.canRead() && f.canWrite()))
    		{
    			Object dat[] = new Object[1];
    			dat[0] = path;
    			ErrorProcessor.notifyError(
    					14856,
    					dat,
    					ErrorLevel.ERROR,
    					ErrorDestination.DISPLAYLIST);
    		}
    		// The path is returned even after an access error is reported, so callers still list
    		// the file.
    		result = path;
    	}
    	return result;    	
    }
    

    
    /** Returns the full path of the alternative's datastore file, or null if
     * the alternative is null.  */
    private String getDataStoreFile(ForecastAlternative a)
    {
    	String result = null;
    	
    	if (a != null)
    	{
    		String path;
    		path = StringUtil.joinPath(DataPaths.getDataStoreDirectory(), a.getElementStore().getFileName());
    		File f = new File(path);

    		// report a file that exists but cannot be read or written
    		if (f.exists() && !(f.canRead() && f.canWrite()))
    		{
    			Object dat[] = new Object[1];
    			dat[0] = path;
    			ErrorProcessor.notifyError(
    					14856,
    					dat,
    					ErrorLevel.ERROR,
    					ErrorDestination.DISPLAYLIST);
    		}
    		result = path;
    	}
    	return result;
    }

    /** Returns the full path of the alternative's forecast file, or null if
     * the alternative is null. */
    private String getForecastFile(ForecastAlternative a)
    {
    	String result = null;
    	
    	if (a != null)
    	{
    		String path;
    		path = StringUtil.joinPath(DataPaths.getForecastDirectory(), a.getForecastFilePath());
    		File f = new File(path);

    		// report a file that exists but cannot be read or written
    		if (f.exists() && !(f.canRead() && f.canWrite()))
    		{
    			Object dat[] = new Object[1];
    			dat[0] = path;
    			ErrorProcessor.notifyError(
    					14856,
    					dat,
    					ErrorLevel.ERROR,
    					ErrorDestination.DISPLAYLIST);
    		}
    		result = path;
    	}
    	return result;
    }
    
    private String getDssFile(ForecastAlternative a)
    {
    	String result = null;
    	
    	if (a != null)
    	{
    		String path;
    		
    		// DSS files resolve against the project directory, while the other files resolve
    		// against the forecast or datastore directory.
    		path = StringUtil.joinPath(DataPaths.getProjectDirectory(), a.getDssFileName());
    		File f = new File(path);

    		// report a file that exists but cannot be read or written
    		if (f.exists() && !(f.canRead() && f.canWrite()))
    		{
    			Object dat[] = new Object[1];
    			dat[0] = path;
    			ErrorProcessor.notifyError(
    					14856,
    					dat,
    					ErrorLevel.ERROR,
    					ErrorDestination.DISPLAYLIST);
    		}
    		result = path;
    	}
    	return result;    	
    }

    /** Provides a list of all files written by the forecast manager,
     * including the .fcstList file.
     * 
     * @return the list of full path names **/
    public List<String> getFilePaths()
    {
    	// we use an arbitrary size for the list of forecast files
		List<String> paths = new ArrayList<String>(10);
        // Each alternative contributes its forecast, log and datastore paths. A DSS path that is
        // already listed is not added again.
        for (ForecastAlternative alt : getAlternatives())
        {
        	String name = getForecastFile(alt);        	
    		paths.add(name);

    		name = getLogFile(alt);
    		paths.add(name);

    		name = getDataStoreFile(alt);
			paths.add(name);
    		
    		// several alternatives may share a DSS file
    		name = getDssFile(alt);
    		if (!StringUtil.containsString(paths, name, false))
    			paths.add(name);
        }
    	
    	// The list file comes last and is added even when there are no alternatives.
    	paths.add(getListFilePath());

    	return paths;
    }

    /** Copies files from project output to target files
     * 
     * The .fcstList file is copied under the given alias; the other files
     * keep their paths relative to the project directory.
     * A limited number of failures will be allowed before terminating the
     * copy; the limit is arbitrary.
     * 
     * @param alias the name given to the copied .fcstList file
     * @param target the full path name to which files are copied
     * @return the number of failures and/or an negative value on no success **/
    public synchronized int copyFilesTo(String alias, String target)
    {
    	int failures = 0;
    	
    	// With no alternatives nothing is copied, not even the list file.
    	if (getAlternatives().isEmpty())
    		return 0;

    	List<String> paths = getFilePaths();
    	
        // first, create the destination directory/ies
    	String newPath = StringUtil.joinPath(target, "forecast");
    	try 
    	{
    		File newDir = new File(newPath);
    		// Only a SecurityException ends the copy here with -1. A false result from mkdirs does
    		// not.
    		newDir.mkdirs();
    	}
    	catch (SecurityException e) 
    	{
    		Object dat[] = new Object[1];
    		dat[0] = newPath;
    		ErrorProcessor.notifyError(14857, dat,
    				ErrorLevel.ERROR,
    				ErrorDestination.DISPLAYLIST);
    		return -1;
    	}
    	
    	for (String srcPath : paths) 
    	{	
    		// Paths that do not exist are skipped and do not count as failures.
    		if (!(new File(srcPath)).exists())
    			continue;
    		
			// Paths are taken relative to the project directory, so the target mirrors the project
			// layout.
			String fName = StringUtil.relativePath(DataPaths.getProjectDirectory(), srcPath);
			// The list file is copied into target/forecast under the alias rather than its
			// relative path. Any path containing .dss anywhere, not only as its extension, takes
			// the binary copy below.
			if (srcPath.toLowerCase().indexOf(".fcstlist") > 0)
			{
				String destPath = StringUtil.joinPath(newPath, StringUtil.withExtension(alias,".fcstList"));
				try 
				{
					StringUtil.copyFile(srcPath, destPath);
				} 
				catch (FileNotFoundException e) 
				{
					failures++;
                    Object dat[] = new Object[1];
                    dat[0] = srcPath;
                    ErrorProcessor.notifyError(10848, dat,
                    		ErrorLevel.NOTE,
                    		ErrorDestination.DISPLAYLIST);
				} 
				catch (IOException e) 
				{
					failures++;
                    Object dat[] = new Object[1];
                    dat[0] = srcPath;
                    ErrorProcessor.notifyError(10848, dat,
                    		ErrorLevel.NOTE,
                    		ErrorDestination.DISPLAYLIST);
				}
			} 
			else if (srcPath.toLowerCase().indexOf(".dss") > 0)	// DSS files
			{
				String dstPath = StringUtil.joinPath(target, fName);
				File srcFile = new File(srcPath);
				File dstFile = new File(dstPath);

				if (!StringUtil.copyBinaryFile(srcFile, dstFile))
				{
					failures++;
                    Object dat[] = new Object[2];
                    dat[0] = srcPath;
                    dat[1] = dstPath;
                    ErrorProcessor.notifyError(14860, dat,
                    		ErrorLevel.NOTE,
                    		ErrorDestination.DISPLAYLIST);
				}
			} 
			else
			{
				String dstPath = StringUtil.joinPath(target, fName);
				try 
				{
					StringUtil.copyFile(srcPath, dstPath);
				} 
				catch (FileNotFoundException e) 
				{
					failures++;
                    Object dat[] = new Object[1];
                    dat[0] = srcPath;
                    ErrorProcessor.notifyError(14858, dat,
							ErrorLevel.NOTE,
                    		ErrorDestination.DISPLAYLIST);
				} 
				catch (IOException e) 
				{
					failures++;
                    Object dat[] = new Object[1];
                    dat[0] = srcPath;
                    ErrorProcessor.notifyError(14858, dat,
							ErrorLevel.NOTE,
                    		ErrorDestination.DISPLAYLIST);
				}
			} 
            
			// Stops after the eleventh failure. Each pass adds at most one, so the count returned
			// is at most 11.
			if (failures > 10)
				break;
		}
        
        paths.clear();
        return failures;
    }

    /** Removes all files relating to forecast alternatives in the
     * forecast manager list and the .fcstList file, and then the
     * forecast directory.
     * 
     * @return a count of the number of files that are not deleted */
    public int deleteFiles()
    {
        int failures = 0;
        List<String> paths = getFilePaths();
        String path;

        int rc = 1;
        for (String name : paths)
        {
            path = StringUtil.joinPath(project.projectDirectory(), name);
        	File f = new File(path);

        	if (!f.exists())
        		continue;

        	if (!f.delete())
        	{
        		failures++;
                Object dat[] = new Object[1];
                dat[0] = name;
                
                ErrorProcessor.notifyError(
                		14859, 
                		dat,
                		ErrorLevel.NOTE,
                		ErrorDestination.DISPLAYLIST);
        	}
        }
        paths.clear();        

        // The directory is removed last. File.delete fails on a non-empty directory, and that
        // failure is neither reported nor counted.
        path = DataPaths.getForecastDirectory();
        File file = new File(path);
        file.delete();

        return failures;
    }
    
    //------------------------------------------------------------------
    // I/O - saving
    //------------------------------------------------------------------
    
    /** Saves all changed forecasts; queries each one to see if
     *  it has been modified, or if error checking was forced.
     * @param forceErrorChecking true to force checking
     * @return always 0. */
	public synchronized int saveAll(boolean forceErrorChecking)
	{
		int changed = 0;
		
		// Nothing is saved once saving has been turned off, for example after a read-only file was
		// met while loading.
		if(!savePermitted())
			return changed;
		
		for (ForecastAlternative alt : getAlternatives())
			alt.saveIfNeeded(forceErrorChecking);		
		return changed;
	}    

    
    /** Sets the DSS file of every forecast to a file of the same name
     * within the given directory.
     * 
     * @param path the directory of the DSS files
     */
    
    public void setDssDirectory(String path)
    {
    	
    	List<ForecastAlternative> fList =
            new ArrayList<ForecastAlternative>(alternatives);

        for (ForecastAlternative a : fList)
        {
        	// The file name is kept and only the directory changes. For example, old/run.dss with
        	// path new becomes new/run.dss.
        	a.setDssFilePath(StringUtil.joinPath(path, StringUtil.fileNameOf(a.getDssFileName())));
        }   	
    }
    
    //------------------------------------------------------------------
    // I/O - loading
    //------------------------------------------------------------------
    
    /** Loads the forecast alternatives from the files ending in .forecast
     * within the forecast directory.  */
    private void loadAll(HashMap<String,String> paths)
    {
        // Each file loads on its own. An IOException from one file is logged and the remaining
        // files still load.
        File path = new File(DataPaths.getForecastDirectory());
        FileFilter filter = new ForecastFileFilter();
        
        File[] list = path.listFiles(filter);
        if (list == null)
            return;
        for (File f : list)
        {
            try 
            {
                loadFile(f, paths);
            } 
            catch (IOException e) 
            {
                Logger.getAnonymousLogger()
                    .log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    /** Loads a forecast alternative from a file ending in .forecast.  */
    private void loadFile(File file, HashMap<String,String> paths) 
            throws IOException
    {
        if (!file.canRead())
        {
        	// file is not readable; this is an error (user permissions problem)
        	Object dat[] = new Object[1];
        	dat[0] = file.getPath();
        	ErrorProcessor.notifyError(
                    14852,
                    dat,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        	throw new IOException();
        }
        
        else if (!file.canWrite())
        {
        	// file is not writable; turn off the ability of this project to write to it
        	setSavePermitted(false);

        	Object dat[] = new Object[1];
        	dat[0] = file.getPath();
        	ErrorProcessor.notifyError(
                    14850,
                    dat,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        	throw new IOException();
        }

        BufferedReader reader = null;
        try 
        {
        	reader = HmsTextFiles.openReader(file);
		} 
        catch (FileNotFoundException e1) 
        {
			System.out.println("File Not Found Exception: " + file.getName());
			System.out.println(e1.getMessage());
			e1.printStackTrace();        	
			
			throw e1;
		}

        // Reading a file changes the model, and this keeps those changes from marking the project
        // modified. The finally block turns tracking back on.
        setAcceptModelModified(false);	// don't mark it changed here
        
        List<ParameterLine> list = new ArrayList<ParameterLine>(25);
        boolean deleteFile = false;
        
        try
        {
            // A file that yields no parameter lines is deleted from disk before the exception is
            // thrown.
            long count = StringUtil.readParameterLines(reader, list, false, false);
            if (count == 0)
            {
            	Object dat[] = new Object[1];
            	dat[0] = file.getName();
            	ErrorProcessor.notifyError(
                        14853,
                        dat,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            	reader.close();
            	
            	// invalid file information; remove it
            	file.delete();
                throw new IOException();
            }

            ParameterLine line = list.get(0);
            // Only a file whose first line has the ForecastAlternative key is loaded. Any other
            // file is left on disk without an error.
            if (line.key.compareToIgnoreCase("ForecastAlternative") != 0)
                return;
            
            String name = line.value;
            line.done = true;
            if (name.length() == 0)
                return;
            
            // Skip any alternatives which are scheduled to be deleted.
            if (DataPaths.getCollator().equals(name, "-deleted-"))
            {
            	// remove the file
            	deleteFile = true;
                return;
            }
            
            String fileName = StringUtil.fileNameOf(file.getCanonicalPath());
            // The name as the alternative's file is named, blanks and all made file-safe.
            String fileCompare = StringUtil.toFileName(name, "forecast");
            // A file whose name does not match the alternative name it declares is ignored.
            if (fileName.equals(fileCompare))
            {
                ForecastAlternative alt = (findAlternative(name.trim()) != null)
                    ? new ForecastAlternative(name.trim(), paths)
                    : createAlternative(name, paths);
                alt.readAlternativeFile(
                    project.savedFilepathSeparator(), paths);

                if (alt.getModelDirectory().length() > TextSize.NAME.getMaxLength())
                {
                    String newName = alt.getModelDirectory()
                        .substring(0, TextSize.NAME.getMaxLength()).trim();
                    if (!isNameUnused(newName))
                        newName = uniqueName("");
                    Object dat[] = new Object[3];
                    dat[0] = alt.getModelDirectory();
                    dat[1] = Integer.toString(TextSize.NAME.getMaxLength());
                    dat[2] = newName;
                    ErrorProcessor.notifyError(
                        14854,
                        dat,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
                    
                    // rename to the shorter name
                    alt.setName(newName);
                }
                // Replace rather than add, so loading a file for an alternative that is already
                // present swaps it out instead of being refused as a duplicate.
                replaceAlternative(alt);
            }
        }
        finally
        {
            // This runs on every path through the try, including the early returns, so the reader
            // is always closed and modification tracking is restored.
            reader.close();
            if (deleteFile)
            	file.delete();
            setAcceptModelModified(true);	// now listen for dirtiness
        }

    }
    
    /** Reloads an alternative from its forecast file. 
     * 
     * @param altName the name of the forecast alternative to be reloaded
     * @return -1 if the file could not be read, 0 otherwise. */
    public int reloadAlternative(String altName)
    {
    	int rc = 0;
    	// first, find the alternative to be reloaded
    	ForecastAlternative fa = findAlternative(altName);
    	if (fa != null)
    	{
    		String path = fa.getForecastFilePath();
        	File file = new File(path);
	        
            // A missing file leaves the alternative unchanged and still returns 0. The reload uses
            // an empty path map.
            if (file.exists())
            {
            	try
            	{
            		loadFile(file, new HashMap<>());
            	}
            	catch (IOException ex)
            	{
            		rc = -1;
            	}
            }
    	}
    	
    	return rc;
    }

    //-----------------------------------------------------------------------
    // hooks for finding dependent alternatives
    //-----------------------------------------------------------------------
    
    
    /** Removes all alternatives from the manager that belong to a particular run. 
     * 
     * @param key the name of the run
     * @return the count of alternatives removed */
    public int removeByRunName(String key)
    {
        int count = 0;
    	
        List<ForecastAlternative> list =
            new ArrayList<ForecastAlternative>(getAlternatives());

        // The loop runs over a copy because removal changes the manager's list. The count includes
        // every match, even one whose removal fails.
        for (ForecastAlternative alt : list)
        {
        	if (DataPaths.getCollator().equals(alt.getRunName(), key)) 
        	{
        		removeAlternativeByName(alt.getModelDirectory());
        		++count;
        	}
        }
        return count;
    }
    
    public void setBasinModelByRunName(String name, String newBasinName)
    {
    	for (ForecastAlternative alt : getAlternatives())
        	if (DataPaths.getCollator().equals(alt.getRunName(), name)) 
        		alt.setBasinModelName(newBasinName);
    }
    
    /** When a meteorological model is removed, this method may be called
     * to have the name removed also from any forecasts that may refer to it.
     *
     * @param metModelName the (old) name of the met model removed
     * @return the number of forecast alternatives whose met model was cleared */
    public int clearMetModelFor(String metModelName)
    {
    	int count = 0;
    	
        List<ForecastAlternative> list =
            new ArrayList<ForecastAlternative>(getAlternatives());

        for (ForecastAlternative alt : list)
        {
        	if (DataPaths.getCollator().equals(alt.getRunDescription(), metModelName)) 
        	{
        		// Matching alternatives have their met model name cleared but stay in the manager.
        		alt.setMetModelName("");
        		++count;
        	}
        }
        return count;
    }
    
    /** When a meteorological model is renamed this method is
     * called to update any forecast alternatives that are using it.  This 
     * updates those dependent alternatives to use the new name;
     * however, it does not run the corresponding forecasts.
     *
     * @param oldName the name of the met model that has changed
     * @param newName the new name of the met model
     * @return the number of forecast alternatives changed to new met model */
    public int setMetModelFor(String oldName, String newName)
    {
        int count = 0;

        for (ForecastAlternative alt : getAlternatives())
        {
        	if (DataPaths.getCollator().equals(alt.getRunDescription(), oldName)) 
        	{
        		alt.setMetModelName(newName);
        		++count;
        	}
        }
        return count;
    }
    
    /** Renames an element in the forecast alternatives of a given run.
     * 
     * @param runKey the name of the run
     * @param oldElement the name of the element that has changed
     * @param newElement the new name */
    public void renameElementsForRun(String runKey, String oldElement, String newElement)
    {
        for (ForecastAlternative alt : getAlternatives())
        {
    		if (DataPaths.getCollator().equals(alt.getRunName(), runKey))
        	{
    			alt.renameElement(oldElement, newElement);
        	}
        }

        return;    	
    }
    
    //------------------------------------------------------------------
    // Notifications
    //------------------------------------------------------------------
    
    private void notifyAdded(ForecastAlternative alternative)
    {
        // Add, replace, removing and renaming call modelModified before observers run. The other
        // notifications do not. Observers that are not ForecastObservers are skipped by catching
        // ClassCastException, which also swallows one thrown inside a callback. Iterating a copy
        // lets observers change the observer list during a callback.
        modelModified();
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).onAlternativeAdded(alternative); }
            catch (ClassCastException ex) { }
        }
    }

    /** Performs notification for replaceAlternative. **/
    private void notifyReplaced(ForecastAlternative alternative)
    {
        modelModified();
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).onAlternativeReplaced(alternative); }
            catch (ClassCastException ex) { }
        }
    }

    private void notifyRemoving(ForecastAlternative alternative)
    {
        modelModified();
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).onAlternativeRemoving(alternative); }
            catch (ClassCastException ex) { }
        }
    }

    private void notifyRemoved(String name)
    {
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).onAlternativeRemoved(name); }
            catch (ClassCastException ex) { }
        }
    }
    
    /** Notification that a forecast alternative has been updated.
     * 
     * @param alternative the updated forecast alternative
     * @param message a message describing the change(s) or event that resulted
     * 		in an update */
    protected void notifyUpdated(ForecastAlternative alternative, 
    		String message)
    {
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).
            	onAlternativeUpdated(alternative, message); }
            catch (ClassCastException ex) { }
        }
    }

    private void notifySelected(ForecastAlternative alternative)
    {
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).onAlternativeSelected(alternative); }
            catch (ClassCastException ex) { }
        }
    }
    
    private void notifyRenaming(ForecastAlternative alternative, String newName)
    {
        modelModified();
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).onAlternativeRenaming(alternative, newName); }
            catch (ClassCastException ex) { }
        }
    }
    
    private void notifyRenamed(ForecastAlternative alternative, String oldName)
    {
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).onAlternativeRenamed(alternative, oldName); }
            catch (ClassCastException ex) { }
        }
    }

    private void notifySelectionRefreshed(ForecastAlternative alternative)
    {
        for (ModelObserver observer : getObserversCopy())
        {
            try { ((ForecastObserver)observer).onSelectionRefreshed(alternative); }
            catch (ClassCastException ex) { }
        }
    }

    
    /** A static method for listing the names of the basin and 
     * meteorological models associated with each forecast alternative
     * of a project.
     * 
     * @return a set of ModelNames */
    public static Set<ModelNames> listModelNames()
    {
    	Set<ModelNames> result = new HashSet<>();
    	
    	String path = DataPaths.getForecastDirectory();
        File dir = new File(path);
        FileFilter filter = new ForecastFileFilter();

        File[] list = dir.listFiles(filter);
        // Reads the files directly, without a manager. Unreadable or empty files add nothing.
        for (File f : list)
        {
            try 
            {
            	ModelNames names = readModelNames(f);
            	if (names != null)
            		result.add(names);
            } 
            catch (IOException e) 
            {
            }
        }
    	return result;
    }
    
    
    /** Reads (only) the basin and meteorological model names from a forecast
     * alternative file, and returns the model names. */
    private static ModelNames readModelNames(File file) throws IOException
	{
    	ModelNames names = null;

        if (file.canRead())
        {
            BufferedReader reader = null;
            try 
            {
            	reader = HmsTextFiles.openReader(file);
    		} 
            catch (FileNotFoundException e1) 
            {
				System.out.println("File Not Found Exception: " + file.getName());
				System.out.println(e1.getMessage());
				e1.printStackTrace();        	
    			
				throw e1;
    		}
            
            List<ParameterLine> parameters = new ArrayList<ParameterLine>(30);
            try
            {
                long count = StringUtil.readParameterLines(reader, parameters, false, false);
                if (count == 0)
                {
                	Object dat[] = new Object[1];
                	dat[0] = file.getName();
                	ErrorProcessor.notifyError(
                            14853,
                            dat,
                            ErrorLevel.WARNING,
                            ErrorDestination.DISPLAYLIST);
                    // The warning is posted, but unlike loadFile the file is not deleted.
                    throw new IOException();
                }

                String bMN = "";
                String mMN = "";
                for (ParameterLine pair : parameters) 
                {
					if (pair.key.equalsIgnoreCase("BasinModelName"))
						bMN = pair.value;
					else if (pair.key.equalsIgnoreCase("MetModelName"))
						mMN = pair.value;
					else 
						// do nothing
						continue;
					
					// Stops as soon as both names are non-blank, so later lines with the same keys
					// are not read.
					if (!bMN.isBlank() && !mMN.isBlank())
					{
						names = new ModelNames(bMN, mMN);
						break;
					}
				}
            }
            finally
            {
            	reader.close();
            }
        }
        
        return names;	// null unless both names were found
	}

	@Override
	public List<? extends ComputeSpecification> getComputeSpecifications() 
	{
		// Returns the manager's own list, not a copy.
		return alternatives;
	}

    /**
     * @param name the name of an alternative
     * @return the alternative, or null when none has the name; see findAlternative
     */
    public ForecastAlternative getAlternative(String name)
    {
        return findAlternative(name);
    }

    /**
     * @param name the name of an alternative
     * @return the alternative, or null when none has the name; see findAlternative
     */
    public ForecastAlternative getForecast(String name)
    {
        return findAlternative(name);
    }

    /**
     * @return the alternative selected for execution, or null; see getSelected
     */
    public ForecastAlternative getSelectedAlternative()
    {
        return getSelected();
    }

    /**
     * Creates an alternative that is not yet added to the manager.
     *
     * @param name the name of the forecast
     * @param options the paths the alternative reads its files from
     * @return the new alternative, or null if the name is not available; see createAlternative
     */
    public ForecastAlternative createForecast(String name, Map<String,String> options)
    {
        return createAlternative(name, new HashMap<>(options));
    }

    /**
     * @param alternative the alternative to add; see addAlternative
     */
    public void addForecast(ForecastAlternative alternative)
    {
        addAlternative(alternative);
    }

    /**
     * Removes the alternative of the given name, so a forecast made anew under that name does not
     * meet the old one.
     *
     * @param name the name of the alternative
     * @return 0 if the alternative was removed, -1 if not; see removeAlternativeByName
     */
    public int removeForecasts(String name)
    {
        return removeAlternativeByName(name);
    }

    /**
     * @param name the name of an alternative
     * @return true when no alternative has the name (any more); see isNameUnused
     */
    public boolean isRemoved(String name)
    {
        return isNameUnused(name);
    }

    /**
     * @param name the name of the alternative to remove; see removeAlternativeByName
     */
    public void remove(String name)
    {
        removeAlternativeByName(name);
    }

    /**
     * Copies the files of all alternatives into an archive directory.
     *
     * @param prefix the name prefix of the copies
     * @param destination the directory of the archive
     * @return the number of errors; see copyFilesTo
     */
    public int archiveFiles(String prefix, String destination)
    {
        return copyFilesTo(prefix, destination);
    }
}
