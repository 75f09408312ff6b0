package hms.gui.usgs;

import java.util.List;

import javax.swing.JComboBox;

import mil.army.usace.hec.usgs.io.UsgsTimeZoneCode;

/**
 * Edit control for the time zone column in the gage list table.
 * <p>
 * {@link UsgsTimeZoneCode#UTC} is always the first item. The given
 * time zones follow, in the order of the list.
 * </p>
 */
@SuppressWarnings("serial")
class TimeZoneComboBox extends JComboBox<UsgsTimeZoneCode>
{
    TimeZoneComboBox(List<UsgsTimeZoneCode> choices)
    {
        // UTC is always added first. If choices also holds UTC, it appears twice in the list.
        addItem(UsgsTimeZoneCode.UTC);
        for (UsgsTimeZoneCode tz : choices)
        {
            addItem(tz);
        }
    }
}
