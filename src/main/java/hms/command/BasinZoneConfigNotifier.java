/*
 * Turns zone configuration add and remove events from a basin model into XML callback messages.
 * Each handler builds a NotificationType element. Its text names the action, and its BasinName and
 * ZoneConfigurationName children name the basin and the zone configuration. The handler then has
 * the owner's HmsCommand wrap the element as a notification, serialize it to a string and send it.
 */
package hms.command;

import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

import org.jdom.Element;

/**
 * BasinZoneConfigNotifier notifies on Basin Model ZoneConfig events.
 */
class BasinZoneConfigNotifier extends BasinModelAdapter {
    /**
     * Supplies the HmsCommand used to send each message; clear() sets it to null.
     */
    CommandApplication owner;

    BasinZoneConfigNotifier(BasinModel model, CommandApplication commandHolder) {
        super(model);
        owner = commandHolder;
    }

    @Override
    public void clear() {
        // Dropped before super.clear() so the notifier no longer holds the command application.
        owner = null;
        super.clear();
    }

    @Override
    public void onZoneConfigAdded(final ElementIdentifier zoneConfig) {
        // The result mixes text and child elements, as in
        // <NotificationType>AddZoneConfiguration<BasinName>b</BasinName><ZoneConfigurationName>z</ZoneConfigurationName></NotificationType>.
        Element notificationType = new Element("NotificationType");
        notificationType.addContent("AddZoneConfiguration");
        Element basinName = new Element("BasinName");
        basinName.addContent(getBasinName());
        notificationType.addContent(basinName);
        Element zoneConfigurationName = new Element("ZoneConfigurationName");
        zoneConfigurationName.addContent(zoneConfig.getName());
        notificationType.addContent(zoneConfigurationName);
        // The command is fetched from the owner on each event rather than cached, so it is
        // whatever HmsCommand the owner holds at that moment.
        HmsCommand hmsCommand = owner.hmsCommand;
        String message = hmsCommand.documentToString(hmsCommand.createNotification(notificationType));
        hmsCommand.sendCallbackMessage(message);
    }

    @Override
    public void onZoneConfigRemoved(final ElementIdentifier zoneConfig) {
        // Same layout as onZoneConfigAdded; only the RemoveZoneConfiguration text differs.
        Element notificationType = new Element("NotificationType");
        notificationType.addContent("RemoveZoneConfiguration");
        Element basinName = new Element("BasinName");
        basinName.addContent(getBasinName());
        notificationType.addContent(basinName);
        Element zoneConfigurationName = new Element("ZoneConfigurationName");
        zoneConfigurationName.addContent(zoneConfig.getName());
        notificationType.addContent(zoneConfigurationName);
        HmsCommand hmsCommand = owner.hmsCommand;
        String message = hmsCommand.documentToString(hmsCommand.createNotification(notificationType));
        hmsCommand.sendCallbackMessage(message);
    }

    /**
     * Read from the adapted model on every call, so each message carries the model's name at that
     * time.
     */
    final String getBasinName() {
        return getModel().getName();
    }

}
