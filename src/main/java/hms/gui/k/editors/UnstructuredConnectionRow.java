/*
 * Represents one subbasin as a read-only table row showing its unstructured discretization file
 * and connection count. Both values are copied once from the discretization in the constructor,
 * while the name is read live from the subbasin. ConnectionRowNameBinding listens to the subbasin
 * until refresh detaches it.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.model.ElementListener;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.UnstructuredDiscretization;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

public class UnstructuredConnectionRow implements Disposable, ElementView {

	private static final Logger LOGGER = Logger.getLogger(UnstructuredConnectionRow.class.getName());
	
	private final Subbasin basinElement;

	private String pathToFile;
	private int numberOfConnections;
	
	final PropertyChangeSupport changeSupport;
	
	private final ElementListener elementBinding;

	public UnstructuredConnectionRow(Subbasin basinElement) {
		super();
		this.basinElement = basinElement;
		
		// The cast needs the subbasin's discretization to be an UnstructuredDiscretization; any
		// other kind throws ClassCastException here.
		UnstructuredDiscretization model = (UnstructuredDiscretization) basinElement.getDiscretization();
		pathToFile = model.getFilePath();
		numberOfConnections = model.getConnectionCount();
		
		changeSupport = new PropertyChangeSupport(this);
		
		elementBinding = new ConnectionRowNameBinding(this, basinElement);
		
	}

	@Override
	public String getName() {
		return basinElement.getName();
	}

	@Override
	public ElementIdentifier getModel() {
		// The identifier follows the subbasin's current name.
		return ReachKeys.forName(basinElement.getName());
	}

	public String getPathToFile() {
		return pathToFile;
	}
	
	private void setPathToFile(String s) {
		
		// A path that does not exist on disk is ignored: the old path stays and no event fires.
		if (Files.notExists(Paths.get(s))) {
			return;
		}
		
		String old = pathToFile;
		pathToFile = s;
		changeSupport.firePropertyChange("pathToFile", old, pathToFile);
	}

	public String getNumberOfConnectionsText() {
		// The count is returned as plain decimal text for the String-typed column; for example, 12
		// becomes "12".
		return String.valueOf(numberOfConnections);
	}
	
	private void setNumberOfConnections(int i) {
		int old = numberOfConnections;
		numberOfConnections = i;
		changeSupport.firePropertyChange("numberOfConnections", old, numberOfConnections);
	}

	@Override
	public void addPropertyListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}

	@Override
	public void compute() {
		
	}
	
	@Override
	public void removePropertyListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

	@Override
	public void refresh() {
		elementBinding.detach();
	}
	
}
