/*
 * Updates DefaultReachSediment's name field when the reach element is renamed and fires a name
 * event, so getModel builds its key from the new name.
 */
package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

class ReachSedimentNameListener
    extends ElementListener {
  final DefaultReachSediment owner;

  ReachSedimentNameListener( DefaultReachSediment owner, ModelElement element ) {
    super( element );
    this.owner = owner;
  }

  @Override
  public void onNameChanged( String oldName, String newName ) {
    owner.name = newName;
    owner.changeSupport.firePropertyChange( "name", oldName, newName );
  }
}
