package hms.gui;

import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * One entry of {@link ComponentSettings}: a key, how its value is saved from a component into
 * the properties and loaded back, and the condition under which the entry takes part.
 */
final class PropertyBinding {

   /** Whether the entry takes part in a load or save, asked each time. */
   final BooleanSupplier condition;

   /** The key of the entry. */
   final String key;

   /** Writes the component's value into the properties. */
   final Consumer<Properties> saver;

   /** Reads the value from the properties into the component. */
   final Consumer<Properties> loader;

   /**
    * @param condition whether the entry takes part in a load or save
    * @param key the key of the entry
    * @param saver writes the component's value into the properties
    * @param loader reads the value from the properties into the component
    */
   PropertyBinding(BooleanSupplier condition, String key, Consumer<Properties> saver,
         Consumer<Properties> loader) {
      this.condition = condition;
      this.key = key;
      this.saver = saver;
      this.loader = loader;
   }
}
