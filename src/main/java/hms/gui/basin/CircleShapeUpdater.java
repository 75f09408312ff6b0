/*
 * Runnable that makes a ChannelRoutePanel's shape combo show the localized label for a
 * ChannelShape, then asks the panel to update which fields are enabled. It returns at once if the
 * panel is disposed. For each of the five recognized shapes, it selects the label only when the
 * combo shows a different one, but always sets it as the current item. Any other shape changes no
 * selection and still reaches the enabled-state update.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.routing.ChannelShape;

class CircleShapeUpdater implements Runnable
{

    final ChannelShape shape;
    final ChannelRoutePanel owner;

    CircleShapeUpdater(ChannelRoutePanel ownerIn,final ChannelShape shapeIn )
    {
        this.owner=ownerIn;
        this.shape=shapeIn;
    }

    @Override
    public void run()
    {

        // only update view if still active to avoid null pointer exception
        if (owner.disposed)
        {
            return;
        }

        // The combo must have a selected item here, since compareTo is called on it in every
        // matching branch.
        String current = (String) owner.shapeCombo.getSelectedItem();

        if (shape.equals(ChannelShape.CIRCULAR))
        {
            // Example: for CIRCULAR while the combo already shows the circle label,
            // setSelectedItem is skipped and only setCurrentItem runs.
            if (current.compareTo(Messages.getString("HND_Circle_L")) != 0)
            {
                owner.shapeCombo.setSelectedItem(Messages.getString("HND_Circle_L"));
            }
            owner.shapeCombo.setCurrentItem(Messages.getString("HND_Circle_L"));
        }
        else if (shape.equals(ChannelShape.RECTANGULAR))
        {
            if (current.compareTo(Messages.getString("HND_Rect_L")) != 0)
            {
                owner.shapeCombo.setSelectedItem(Messages.getString("HND_Rect_L"));
            }
            owner.shapeCombo.setCurrentItem(Messages.getString("HND_Rect_L"));
        }
        else if (shape.equals(ChannelShape.TRIANGULAR))
        {
            if (current.compareTo(Messages.getString("HND_Trian_L")) != 0)
            {
                owner.shapeCombo.setSelectedItem(Messages.getString("HND_Trian_L"));
            }
            owner.shapeCombo.setCurrentItem(Messages.getString("HND_Trian_L"));
        }
        else if (shape.equals(ChannelShape.TRAPEZOID))
        {
            if (current.compareTo(Messages.getString("HND_Trap_L")) != 0)
            {
                owner.shapeCombo.setSelectedItem(Messages.getString("HND_Trap_L"));
            }
            owner.shapeCombo.setCurrentItem(Messages.getString("HND_Trap_L"));
        }
        else if (shape.equals(ChannelShape.EIGHT_POINT))
        {
            if (current.compareTo(Messages.getString("HND_8pt_L")) != 0)
            {
                owner.shapeCombo.setSelectedItem(Messages.getString("HND_8pt_L"));
            }
            owner.shapeCombo.setCurrentItem(Messages.getString("HND_8pt_L"));
        }

        // now enable or disable fields as appropriate
        owner.updateEnabledState(true);
    }
}
