/*
 * Keeps a reservoir's sediment settling choices: a fall velocity method, which defaults to RUBEY,
 * and a SettlingVelocityBase object for hindered settling, which is built for the reservoir from
 * CLEAR_WATER by default. Setters change state under the model's lock and then tell each
 * registered SettlingListener. They iterate a snapshot of the listener list, so listeners may
 * detach during a callback. readParameters fills both settings from parsed key/value lines,
 * validate counts configuration errors, and detachListeners ends every listener link.
 */
package hms.model.basin.erosion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.basin.ReservoirElement;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class SettlingModel extends ElementSedimentSettings implements SettlingParameters {

  private static final FallVelocityMethod DEFAULT_FALL_VELOCITY_METHOD = FallVelocityMethod.RUBEY;
  private static final SettlingMethod DEFAULT_HINDERED_SETTLING = SettlingMethod.CLEAR_WATER;

  /**
   * Guarded by synchronizing on the list itself, separately from the model's own monitor.
   */
  private final List<SettlingListener> listeners;

  private FallVelocityMethod fallVelocityMethod;
  private SettlingVelocityBase hinderedSettling;

  public SettlingModel(ReservoirElement reservoir) {
    super(reservoir);
    this.fallVelocityMethod = DEFAULT_FALL_VELOCITY_METHOD;
    this.hinderedSettling = SettlingVelocityBase.create(
            DEFAULT_HINDERED_SETTLING,
            reservoir
    );
    listeners = new ArrayList<>();
  }

  /**
   * The fall velocity method is copied, and a new hindered settling object is built from the other
   * model's object for the given reservoir. Listeners are not carried over; the copy starts with
   * none.
   */
  public SettlingModel(SettlingModel other, ReservoirElement reservoir) {
    super(reservoir);
    this.fallVelocityMethod = other.fallVelocityMethod;
    this.hinderedSettling = SettlingVelocityBase.create(
            other.hinderedSettling,
            reservoir
    );
    listeners = new ArrayList<>();
  }

  public void addListener(SettlingListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void removeListener(SettlingListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * Each detach calls back into removeListener, which changes this.listeners; that is why the loop
   * walks a copy, and the final clear empties the list.
   */
  public void detachListeners() {
    if (!listeners.isEmpty()) {
      synchronized (listeners) {
        // Copy the list to avoid ConcurrentModificationExceptions.
        List<SettlingListener> listeners = new ArrayList<>(this.listeners);
        for (SettlingListener listener : listeners) {
          listener.detach();
        }
        this.listeners.clear();
      }
    }
  }

  /**
   * Posts an error when the fall velocity method is UNSPECIFIED, then adds whatever count
   * getSettlingModel reports when it is non-null.
   */
  public int validate(MessagePoster mp) {
    int errorCount = 0;
    Object[] messageArgs = {getBasin().getName()};

    if (getFallVelocityMethod().equals(FallVelocityMethod.UNSPECIFIED)) {
      mp.postMessage(49921,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }

    if (getSettlingModel() != null) {
      errorCount += getSettlingModel().validate(mp, getBasin().getName());
    }

    return errorCount;
  }

  @Override
  public synchronized FallVelocityMethod getFallVelocityMethod() {
    return fallVelocityMethod;
  }

  @Override
  public synchronized void setFallVelocityMethod(FallVelocityMethod method) {
    // An unchanged method returns early, so listeners are not notified.
    if (fallVelocityMethod.equals(method)) {
      // No change.
      return;
    }
    fallVelocityMethod = method;
    notifyFallVelocityMethod(fallVelocityMethod);
  }

  @Override
  public synchronized SettlingVelocityBase getHinderedSettling() {
    return hinderedSettling;
  }

  @Override
  public synchronized SettlingMethod getHinderedSettlingMethod() {
    return hinderedSettling.getMethod();
  }

  @Override
  public synchronized void setHinderedSettlingMethod(SettlingMethod method) {
    // Selecting the current method again keeps the existing object and its parameters; only a
    // different method rebuilds the object and notifies listeners.
    if (hinderedSettling.getMethod().equals(method)) {
      // No change.
      return;
    }
    rebuildHinderedSettling(method);
    notifyHinderedSettling(hinderedSettling);
  }

  /**
   * Replaces the hindered settling object without notifying listeners, unlike
   * setHinderedSettlingMethod.
   */
  public synchronized void setHinderedSettling(SettlingVelocityBase hinderedSettling) {
    if (this.hinderedSettling != null) {
      this.hinderedSettling.dispose();
    }
    // The stored object is built from the argument for this model's basin, not the argument
    // itself, and the old one is disposed first.
    this.hinderedSettling = SettlingVelocityBase.create(hinderedSettling, getBasin());
  }

  /**
   * Disposes the current object before replacing it with a default one for the given method.
   */
  private synchronized void rebuildHinderedSettling(SettlingMethod method) {
    if (hinderedSettling != null) {
      hinderedSettling.dispose();
    }
    hinderedSettling = SettlingVelocityBase.create(method, getBasin());
  }

  private void notifyFallVelocityMethod(FallVelocityMethod method) {
    // Copy the list to avoid ConcurrentModificationExceptions.
    List<SettlingListener> copy;
    synchronized (listeners) {
      copy = new ArrayList<>(listeners);
    }
    // Callbacks run on the snapshot after the list lock is released, although the calling setter
    // still holds the model's monitor.
    copy.forEach(listener -> listener.onFallVelocityMethodChanged(method));
  }

  private void notifyHinderedSettling(SettlingVelocityBase hinderedSettling) {
    // Copy the list to avoid ConcurrentModificationExceptions.
    List<SettlingListener> copy;
    synchronized (listeners) {
      copy = new ArrayList<>(listeners);
    }
    copy.forEach(listener -> listener.onHinderedSettlingChanged(hinderedSettling));
  }

  public void readParameters(List<ParameterLine> parms) {
    for (ParameterLine parmLine : parms) {
      // Lines already marked done are skipped, so keys consumed elsewhere are not read twice; keys
      // match case-insensitively.
      if (!parmLine.done) {
        if (parmLine.key.equalsIgnoreCase("FallVelocityMethod")) {
          setFallVelocityMethod(FallVelocityMethod.fromName(parmLine.value));
          parmLine.done = true;
        } else if (parmLine.key.equalsIgnoreCase("HinderedSettlingVelocity")) {
          // The line is marked done before the hindered settling object reads the list, so that
          // object does not see this key again.
          parmLine.done = true;
          SettlingMethod hindered = SettlingMethod.fromName(parmLine.value);
          // The method is set before its parameters are read, because a method change rebuilds the
          // object and would discard values read into the old one.
          setHinderedSettlingMethod(hindered);
          if (hinderedSettling != null) {
            // The whole list is passed so the hindered settling object can pick out its own keys.
            hinderedSettling.readParameters(parms);
          }
        }
      }
    }
  }

  public void writeSummary(PrintWriter pw) {
    // The fall velocity method is printed through its string form, then the hindered settling
    // object appends its own summary.
    pw.println("     Fall Velocity Method: " + getFallVelocityMethod());
    hinderedSettling.writeSummary(pw);
  }

}
