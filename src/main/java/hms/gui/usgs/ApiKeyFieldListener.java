/*
 * Clears the shared USGS API key cache after any insert, removal or attribute change in the
 * watched document, but only when the frame's API key field is empty.
 */
package hms.gui.usgs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mil.army.usace.hec.usgs.io.UsgsApiKeyCache;

/**
 * Clears the cached API key whenever the API key field is emptied.
 */
class ApiKeyFieldListener implements DocumentListener
{
    final UsgsGageDataQueryFrame panel;
    ApiKeyFieldListener(UsgsGageDataQueryFrame panel)
    {
        this.panel = panel;
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        clearIfEmpty();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        clearIfEmpty();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        clearIfEmpty();
    }

    private void clearIfEmpty()
    {
        // trim() makes a field of only spaces count as empty, while any other text leaves the
        // cache untouched.
        if (panel.apiKeyField.getText()
                             .trim()
                             .isEmpty())
        {
            UsgsApiKeyCache.clear();
        }
    }
}
