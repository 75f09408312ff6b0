package hms.results;

import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.data.DataPaths;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.model.project.RunVariant;

import java.text.Collator;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Forwards project events to registered listeners.
 */
public abstract class ProjectEventSource
{
    /**
     * Set to null by dispose, so getProject returns null after that.
     */
    protected Project project;
    /**
     * Atomic so that isDisposed can be read without the lock.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * Held while listeners are broadcast to and while dispose unregisters them. Subclasses share
     * it.
     */
    protected ReentrantLock lock = new ReentrantLock();
    /**
     * add and remove act on this list under its monitor. Iteration always runs over a copy taken
     * under the list's monitor.
     */
    private final List<ProjectListener> eventListeners;
    /**
     * Set to null by dispose, so addProjectListener and removeProjectListener must not be called
     * afterwards.
     */
    protected List<hms.model.project.ProjectListener> projectListeners;

    public ProjectEventSource(Project project)
    {
        this.project = project;
        eventListeners = new ArrayList<>();
        projectListeners = new ArrayList<>();

    }

    /**
     * The disposed flag is set first. Each unregister calls back into removeListener, so the loop
     * runs over a snapshot and the list is cleared at the end. The null checks let a second call
     * return quietly.
     */
    public void dispose()
    {
        disposed.set(true);
        project = null;
        if (eventListeners != null && eventListeners.size() > 0)
        {
            lock.lock();
            try
            {
                for (ProjectListener pl : listenerSnapshot())
                {
                    pl.unregister();
                }
                eventListeners.clear();
            }
            finally
            {
                lock.unlock();
            }
        }
        if (projectListeners != null && projectListeners.size() > 0)
        {
            // Copied because detaching may act on the listener while this list is being walked.
            ArrayList<hms.model.project.ProjectListener> listeners = new ArrayList<>(projectListeners);
            for (hms.model.project.ProjectListener listener : listeners)
            {
                listener.detach();
            }
            projectListeners.clear();
            projectListeners = null;
        }
    }

    /**
     * Determine if the container is being disposed.
     */
    protected boolean isDisposed()
    {
        return disposed.get();
    }

    /**
     * The forwarder gets this source as its owner, so project events come back through the notify
     * methods here.
     */
    protected void addProjectListener(ProjectBase project)
    {
        ProjectEventForwarder pl = new ProjectEventForwarder(this, project, this);
        projectListeners.add(pl);
    }

    /**
     * Remove an instance of ProjectListener.
     * This method should be called within the lock.
     *
     * @param state indicates the type of ProjectBase
     * @param name the name of the instance
     */
    protected void removeProjectListener(ComputeType state, final String name)
    {
        // Iterates a copy because the match is removed from projectListeners inside the loop. Only
        // the first forwarder that matches both state and name is removed and detached.
        ArrayList<hms.model.project.ProjectListener> listeners =
                new ArrayList<>(projectListeners);
        for (hms.model.project.ProjectListener listener : listeners)
        {
            if (listener.getState().equals(state))
            {
                // Names are compared by the name collator, so a match follows its rules rather
                // than String.equals.
                if (DataPaths.getNameCollator().equals(listener.getName(),name))
                {
                    projectListeners.remove(listener);
                    listener.detach();
                    listener = null;
                    break;
                }
            }
        }
    }

    /**
     * Arrange elements by alphanumeric name.
     *
     * @param elements the list of basin elements
     * @param names the list of names in proper order
     * @return an ordered list
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    protected List<BasinElement> orderByName(Collection<BasinElement> elements, List<String> names)
    {
        // Elements are taken from a work copy, so each is used at most once. A name with no
        // element is skipped, and an unnamed element is left out. Example: names [B, A, C] with
        // elements {A, B} give [B, A].
        List<BasinElement> ordered = new ArrayList<>(elements.size());
        List<BasinElement> work = new ArrayList<>(elements);
        Collator collator = DataPaths.getCollator();

        for (String name : names)
        {
            // A collection of elements is not implicitly sorted. Therefore, we must loop to find an item.
            for (BasinElement element : work)
            {
                if (collator.equals(name, element.getName()))
                {
                    ordered.add(element);
                    // The break right after the removal keeps the for-each from iterating over the
                    // changed list.
                    work.remove(element);
                    break;
                }
            }
        }
        return ordered;
    }

    /**
     * Broadcast a change to all listeners.
     *
     * @param project provides data
     * @param success indicates that the value is valid
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public void notifyChanged(ProjectBase project, boolean success)
    {
        lock.lock();
        try
        {
            for (ProjectListener lstnr : listenerSnapshot())
            {
                lstnr.onTimeChange(project, success);
            }
        }
        finally // guarantee the same number of lock/unlock
        {
            lock.unlock();
        }
    }

    /**
     * Forward a modified event.
     *
     * @param project the ProjectBase instance
     * @param startTime the modification time
     */
    protected void notifyModified(ProjectBase project, ZonedDateTime startTime)
    {
        // Listeners get true only when the project is both executed and up to date. The time
        // argument is ignored.
        if (project.isExecuted() && project.isUpToDate())
        {
            notifyChanged(project, true);
        }
        else
        {
            notifyChanged(project, false);
        }
    }

    /**
     * The only information implied here is valid/invalid.
     *
     * @param project the base
     */
    protected void notifyStatus(ProjectBase project)
    {
        if (project.isExecuted() && project.isUpToDate())
        {
            notifyChanged(project, true);
        }
        else
        {
            notifyChanged(project, false);
        }
    }

    /*
     * Forward to listeners.
     */
    protected void notifyVariantChanged(ProjectBase project, RunVariant variant, ZonedDateTime when)
    {
        // The variant is dropped. Listeners receive the same valid/invalid flag as for an
        // execution.
        notifyExecuted(project, when);
    }

    /**
     * This happens when the model is executed.
     * The start time is not used.
     *
     * @param project the ProjectBase instance
     * @param startTime when the model was executed
     */
    protected void notifyExecuted(ProjectBase project, ZonedDateTime startTime)
    {
        if (project.isExecuted() && project.isUpToDate())
        {
            notifyChanged(project, true);
        }
        else
        {
            notifyChanged(project, false);
        }
    }

    /**
     * Forward notification when a run is changed.
     *
     * @param project the changed run
     * @param success passed on to the listeners
     */
    protected void notifyRunChanged(ProjectBase project, String propertyName, String projectName, boolean success)
    {
        lock.lock();
        try
        {
            for (ProjectListener lstnr : listenerSnapshot())
            {
                lstnr.onRunChange(project, propertyName, projectName, success);
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Notify listeners of a project change.
     * @param project the project that changed
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    protected void notifyProjectChange(ProjectBase project)
    {
        lock.lock();
        try
        {
            for (ProjectListener lstnr : listenerSnapshot())
            {
                lstnr.onProjectChange(project);
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Add a listener.
     * The client must remove the listener before discarding it.
     */
    public void addListener(ProjectListener listener)
    {
        // ProjectListener calls this from its own constructor.
        synchronized (eventListeners)
        {
            eventListeners.add(listener);
        }
    }

    /**
     * Remove a listener.
     */
    public void removeListener(ProjectListener listener)
    {
        synchronized (eventListeners)
        {
            eventListeners.remove(listener);
        }
    }

    /*
     * Create a container to protect the client from simultaneous add/remove operations.
     */
    protected List<ProjectListener> listenerSnapshot()
    {
        //The synchronized operation locks the collection @ the start and
        // unlocks the collection @ the end of the operation.
        synchronized (eventListeners)
        {
            // Copied under the list's monitor, so a callback may add or remove listeners while a
            // broadcast runs over the copy.
            return new ArrayList<>(eventListeners);
        }
    }

    protected Project getProject()
    {
        return project;
    }
}
