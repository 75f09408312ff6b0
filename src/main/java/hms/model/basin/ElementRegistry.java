package hms.model.basin;

import hms.model.basin.network.BasinNode;
import hms.model.basin.network.NetworkModel;
import hms.model.basin.network.NodeArea;
import hms.model.basin.network.NodeGroup;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The network of a basin model: its elements by name, in the order they were added. Updates may be
 * batched, so a reader adding many elements tells the listeners once at the end.
 */
public class ElementRegistry {

    private final Map<String, BasinElement> elements = new LinkedHashMap<>();
    private final NetworkModel model = new NetworkModel(this);
    private final BasinModel owner;
    private int updateDepth;
    private boolean changed;

    /**
     * @param owner the model whose elements this holds
     */
    public ElementRegistry(BasinModel owner) {
        this.owner = owner;
    }

    /**
     * Adds an element, replacing any element of the same name.
     */
    synchronized void add(BasinElement element) {
        elements.put(element.getName(), element);
        fireChanged();
    }

    /**
     * Removes an element.
     */
    synchronized void remove(BasinElement element) {
        elements.values().remove(element);
        fireChanged();
    }

    /**
     * Keys an element by its new name.
     */
    synchronized void rename(BasinElement element, String oldName) {
        if (elements.get(oldName) == element) {
            Map<String, BasinElement> copy = new LinkedHashMap<>();
            for (Map.Entry<String, BasinElement> e : elements.entrySet()) {
                copy.put(e.getValue() == element ? element.getName() : e.getKey(), e.getValue());
            }
            elements.clear();
            elements.putAll(copy);
        }
        fireChanged();
    }

    /**
     * @return the element of the name, or null
     */
    public synchronized BasinElement getElement(String name) {
        return name == null ? null : elements.get(name);
    }

    /**
     * @return the element of the name, or null
     */
    public BasinElement findElement(String name) {
        return getElement(name);
    }

    /**
     * @return true when an element of the name is present
     */
    public synchronized boolean contains(String name) {
        return elements.containsKey(name);
    }

    /**
     * @return every element, in the order added
     */
    public synchronized List<BasinElement> getAll() {
        return new ArrayList<>(elements.values());
    }

    /**
     * @return every element in basin order, as a merge of elements takes them: the farther an
     *         element lies from its outlet, the earlier, so each comes before those downstream
     */
    public List<BasinElement> getElements() {
        List<BasinElement> all = getAll();
        all.sort(Comparator.comparingInt(ElementRegistry::stepsToOutlet).reversed());
        return all;
    }

    /**
     * @return the number of elements below an element down to its outlet
     */
    private static int stepsToOutlet(BasinElement element) {
        int steps = 0;
        for (BasinElement next = element.getDownstream(); next != null; next = next.getDownstream()) {
            steps++;
        }
        return steps;
    }

    /**
     * @return the elements sorted by name
     */
    public List<BasinElement> getSortedElements() {
        List<BasinElement> sorted = getAll();
        sorted.sort(new BasinElementComparator());
        return sorted;
    }

    /**
     * @param type a type, or UNSPECIFIED for all
     * @return the elements of the type
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends BasinElement> List<T> ofType(ElementType type) {
        List<T> list = new ArrayList<>();
        for (BasinElement e : elements.values()) {
            if (type == null || type == ElementType.UNSPECIFIED || type.equals(e.getElementType())) {
                list.add((T) e);
            }
        }
        return list;
    }

    /**
     * @return the elements of the type
     */
    public <T extends BasinElement> List<T> getByType(ElementType type) {
        return ofType(type);
    }

    /**
     * @return the elements, in the order added
     */
    public List<BasinElement> all() {
        return getAll();
    }

    /**
     * @return the elements whose result series the output controls list
     */
    public List<BasinElement> getSegments() {
        return getAll();
    }

    /**
     * @return the elements whose result records the output controls list
     */
    public List<BasinElement> getRecordTypes() {
        return getAll();
    }

    /**
     * @return the computation points among the elements
     */
    public List<BasinElement> getPoints() {
        List<BasinElement> points = new ArrayList<>();
        for (BasinElement element : getAll()) {
            if (element.isComputationPoint()) {
                points.add(element);
            }
        }
        return points;
    }

    /**
     * @return the names of the elements, in the order the results follow
     */
    public List<String> getNames() {
        return getElementNames();
    }

    /**
     * @return the elements of the type
     */
    public <T extends BasinElement> List<T> getElements(ElementType type) {
        return ofType(type);
    }

    /**
     * @return the elements of the type
     */
    public <T extends BasinElement> List<T> getElementsOfType(ElementType type) {
        return ofType(type);
    }

    /**
     * @return the subbasins that use a transform method
     */
    public List<Subbasin> getByTransform(TransformMethod method) {
        List<Subbasin> list = new ArrayList<>();
        for (BasinElement e : getAll()) {
            if (e instanceof Subbasin s && method.equals(s.getTransformMethod())) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * @return the names of the elements, in the order added
     */
    public synchronized List<String> getElementNames() {
        return new ArrayList<>(elements.keySet());
    }

    /**
     * @return the nodes of the network that are not elements: for each subbasin, the group of the
     *         areas its results are written for, named by it: its cells, or its outline when it
     *         has no cells
     */
    public synchronized List<BasinNode> getNodes() {
        List<BasinNode> groups = new ArrayList<>();
        for (BasinElement element : elements.values()) {
            if (element instanceof Subbasin subbasin) {
                List<NodeArea> areas = new ArrayList<>();
                subbasin.getCells().forEach(cell -> areas.add(new NodeArea(subbasin.getName(), cell.getGeometry())));
                if (areas.isEmpty() && subbasin.getGeometry() != null) {
                    areas.add(new NodeArea(subbasin.getName(), subbasin.getGeometry()));
                }
                groups.add(new NodeGroup(subbasin.getName(), areas));
            }
        }
        return Collections.unmodifiableList(groups);
    }

    /**
     * @return the network model view of these elements
     */
    public NetworkModel getModel() {
        return model;
    }

    /**
     * @return the elements as a stream
     */
    public Stream<BasinElement> stream() {
        return getAll().stream();
    }

    /**
     * @return the number of elements
     */
    public synchronized int size() {
        return elements.size();
    }

    /**
     * @return true without elements
     */
    public synchronized boolean isEmpty() {
        return elements.isEmpty();
    }

    /**
     * Starts a batch of changes: listeners are told once, at the end of the outermost batch.
     */
    public synchronized void beginUpdate() {
        updateDepth++;
    }

    /**
     * Ends a batch of changes, telling the listeners when anything changed.
     */
    public void endUpdate() {
        boolean notify;
        synchronized (this) {
            updateDepth = Math.max(0, updateDepth - 1);
            notify = updateDepth == 0 && changed;
            if (notify) {
                changed = false;
            }
        }
        if (notify && owner != null) {
            owner.notifyElementsChanged();
        }
    }

    /**
     * Starts a batch of changes, as {@link #beginUpdate()}.
     */
    public void beginChanges() {
        beginUpdate();
    }

    /**
     * Ends a batch of changes, as {@link #endUpdate()}.
     */
    public void endChanges() {
        endUpdate();
    }

    /**
     * Starts a batch of changes.
     */
    public void beginBatch() {
        beginUpdate();
    }

    /**
     * Ends a batch of changes.
     */
    public void endBatch() {
        endUpdate();
    }

    /**
     * Tells the listeners of changes made so far in a batch.
     */
    public void flush() {
        boolean notify;
        synchronized (this) {
            notify = changed;
            changed = false;
        }
        if (notify && owner != null) {
            owner.notifyElementsChanged();
        }
    }

    /**
     * Records a change; outside a batch the listeners are told at once.
     */
    public void fireChanged() {
        boolean notify;
        synchronized (this) {
            changed = true;
            notify = updateDepth == 0;
        }
        if (notify) {
            flush();
        }
    }
}
