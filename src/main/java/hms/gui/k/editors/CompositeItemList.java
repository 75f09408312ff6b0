package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * List of ElementView base class from reading
 * a composite element such as subbasin+loss rate.
 * 
 */
public abstract class CompositeItemList extends ItemList {

   CompositeItemList(BasinTypeContext context) { super(context); }

  /**
   * For the CompositeModelItem list: 
   * Populate with one ElementView per subbasin loss rate.
   */
  @Override
  void populate() {
    // Rebuilds from scratch. Every element of elementType must be a Subbasin or the cast throws.
    // LinkedHashSet drops duplicate subbasins and keeps their order. A subbasin without a loss
    // rate gets no row.
    items.clear();
    context.getElements(elementType).stream()
        .map(m -> (Subbasin) m)
        .collect(Collectors.toCollection(LinkedHashSet::new))
        .forEach(subbasin -> Optional.ofNullable(subbasin.getLossRate()).ifPresent(loss -> {
          items.add(ElementView.createLossView(loss));
        }));
    // Every basin element is observed, including subbasins that got no row.
    context.getBasinElements().forEach(this::observe);
    items.forEach(item -> item.addPropertyListener(this));

  }

  @Override
  void addChild(BasinElement newChild) {
    Subbasin subbasin = (Subbasin) newChild;
    if (subbasin.getLossRate() == null) {
      observe(subbasin);
      return;
    }
    ElementView view = ElementView.createLossView(subbasin.getLossRate());
    view.addPropertyListener(this);
    observe(subbasin);
    items.add(view);
  }

}
