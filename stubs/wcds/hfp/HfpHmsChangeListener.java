/*
 * Stand-in for the outside forecasting program that hosts the command interface: the listener
 * through which this program reports edits of a forecast alternative to that host.
 */
package wcds.hfp;

import java.rmi.Remote;
import java.rmi.RemoteException;

import wcds.hfp.model.HfpAlternativeDataContainer;

/**
 * Implemented by the host; receives the full state of a forecast alternative after each edit.
 */
public interface HfpHmsChangeListener extends Remote
{
    /**
     * Receives the current state of an edited forecast alternative.
     *
     * @param container the alternative's state
     * @throws RemoteException when the host cannot be reached
     */
    void updateHfpAlternative(HfpAlternativeDataContainer container) throws RemoteException;
}
