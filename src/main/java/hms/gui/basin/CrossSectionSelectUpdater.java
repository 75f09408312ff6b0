/*
 * Runnable that selects a named cross section in a ChannelRoutePanel's combo, falling back to the
 * localized none entry; it returns at once if the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class CrossSectionSelectUpdater implements Runnable {

    final ChannelRoutePanel owner;
    final String name;

    CrossSectionSelectUpdater(ChannelRoutePanel ownerIn, String nameIn)
    {
        this.owner=ownerIn;
        this.name=nameIn;
    }

    @Override
    public void run()
    {
        if (owner.disposed)
            return;

        // A null or empty name selects none, both as selection and as current item.
        if (name == null || name.length() <= 0)
        {
            owner.crossSectionCombo.setSelectedItem(Messages.getString("HND_Xsect_None"));
            owner.crossSectionCombo.setCurrentItem(Messages.getString("HND_Xsect_None"));
        }
        else
        {
            owner.crossSectionCombo.setSelectedItem(name);
            owner.crossSectionCombo.setCurrentItem(name);
            // If no item ends up selected after trying the name, none replaces it as selection and
            // current item.
            if (owner.crossSectionCombo.getSelectedItem() == null)
            {
                owner.crossSectionCombo.setSelectedItem(Messages.getString("HND_Xsect_None"));
                owner.crossSectionCombo.setCurrentItem(Messages.getString("HND_Xsect_None"));
            }
        }
    }
}
