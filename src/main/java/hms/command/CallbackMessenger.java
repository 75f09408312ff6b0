package hms.command;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Implemented by the host that drives the command interface and handed in through
 * {@link HmsCommand#setCallbackMessenger(CallbackMessenger)}: it receives the notifications,
 * compute messages and compute progress that the program sends while it works, each as the text
 * of an XML document.
 */
public interface CallbackMessenger extends Remote {

    /**
     * Receives one message.
     *
     * @param message the text of the message document
     * @throws RemoteException when the host cannot be reached
     */
    void send(String message) throws RemoteException;
}
