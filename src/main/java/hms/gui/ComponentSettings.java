package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.widgets.PersistentComboBox;
import hms.gui.widgets.PersistentTextField;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

/**
 * Saves and loads Swing component selection values using Java
 * {@link java.util.Properties}. Each bound component maps to a
 * property key; conditional bindings are only persisted or restored when the
 * associated {@link BooleanSupplier} evaluates to {@code true}. Additional
 * hooks allow panels to refresh dependent data after selections are loaded.
 */
public final class ComponentSettings {
	private static final Logger log = Logger.getLogger(ComponentSettings.class
			.getName());
	private final Path path;
	private final List<PropertyBinding> bindings = new ArrayList<>();
	private final List<Runnable> hooks = new ArrayList<>();

	public ComponentSettings(final Path pathToProperties) {
		// The path must be non-null when the object is built. Both load and save use it.
		this.path = Objects.requireNonNull(pathToProperties, "pathToProperties");
	}

	/**
	 * Bind a persistent text field using its key for the property entry.
	 */
	public ComponentSettings bindText(final String key,
			final PersistentTextField field) {
		// Unconditional bindings delegate to the conditional form with a condition that is always
		// true.
		return bindConditionalText(() -> true, key, field);
	}

	/**
	 * Bind a persistent combo box using its selection key/value.
	 */
	public ComponentSettings bindCombo(final String key,
			final PersistentComboBox field) {
		return bindConditionalCombo(() -> true, key, field);
	}

	/**
	 * Bind a check box using its property key and selected state.
	 */
	public ComponentSettings bindCheckBox(final String key, final JCheckBox box) {
		return bindConditionalCheckBox(() -> true, key, box);
	}

	/**
	 * Bind a component using custom getter/setter lambdas.
	 */
	public ComponentSettings bindCustom(final String key,
			final Supplier<String> getter, final Consumer<String> setter) {
		return bindConditional(() -> true, key, getter, setter);
	}

	/**
	 * Bind a component using custom getter/setter lambdas that are activated
	 * only when the supplied condition is {@code true}.
	 */
	public ComponentSettings bindConditional(final BooleanSupplier shouldApply,
			final String key, final Supplier<String> getter,
			final Consumer<String> setter) {
		// getter and setter are checked when bound. shouldApply is not checked, so a null
		// condition fails only when load or save runs.
		Objects.requireNonNull(getter, "getter");
		Objects.requireNonNull(setter, "setter");
		bindings.add(new PropertyBinding(shouldApply, key, props -> {
			final String value = getter.get();
			// Null or blank values are not written. On load, an absent key means the setter is not
			// called.
			if (value != null && !value.isBlank()) {
				props.setProperty(key, value);
			}
		}, props -> {
			final String value = props.getProperty(key);
			if (value != null) {
				setter.accept(value);
			}
		}));
		return this;
	}

	/**
	 * Bind a persistent text field when the supplied condition evaluates to
	 * {@code true}.
	 */
	public ComponentSettings bindConditionalText(
			final BooleanSupplier shouldApply, final String key,
			final PersistentTextField field) {
		bindings.add(new PropertyBinding(shouldApply, key, props -> {
			final String value = field.getText();
			if (value != null && !value.isBlank()) {
				props.setProperty(key, value);
			}
		}, props -> field.setSavedText(props.getProperty(key))));
		return this;
	}

	/**
	 * Bind a persistent combo box when the supplied condition evaluates to
	 * {@code true}.
	 */
	public ComponentSettings bindConditionalCombo(
			final BooleanSupplier shouldApply, final String key,
			final PersistentComboBox field) {
		bindings.add(new PropertyBinding(shouldApply, key, props -> {
			final Object selected = field.getSelectedItem();
			// The selection is stored through toString(). On load, the stored text goes back
			// through setSavedValue, possibly null.
			final String value = selected != null ? selected.toString() : null;
			if (value != null && !value.isBlank()) {
				props.setProperty(key, value);
			}
		}, props -> field.setSavedValue(props.getProperty(key))));
		return this;
	}

	/**
	 * Bind a check box when the supplied condition evaluates to {@code true}.
	 */
	public ComponentSettings bindConditionalCheckBox(
			final BooleanSupplier shouldApply, final String key,
			final JCheckBox box) {
		// A check box always writes "true" or "false", so its key is present whenever the
		// condition holds at save.
		bindings.add(new PropertyBinding(shouldApply, key, props -> props.setProperty(key,
				Boolean.toString(box.isSelected())), props -> {
			final String raw = props.getProperty(key);
			if (raw != null) {
				// Boolean.parseBoolean treats any text other than "true", ignoring case, as false.
				box.setSelected(Boolean.parseBoolean(raw));
			}
		}));
		return this;
	}

	/**
	 * Register a hook to execute after all conditional bindings are loaded.
	 */
	public ComponentSettings addHook(final Runnable hook) {
		hooks.add(Objects.requireNonNull(hook, "hook"));
		return this;
	}

	/**
	 * Load all conditional bindings from disk and invoke registered hooks. When
	 * no properties are available, hooks are still invoked so panels can
	 * populate defaults.
	 */
	public void load() {
		Properties props;
		try {
			final Optional<Properties> existing = PropertiesFile
					.loadProperties(path);
			// With no stored properties, no loader runs, but hooks still run so panels can fill
			// defaults.
			if (existing.isEmpty()) {
				runHooks();
				return;
			}
			props = existing.get();
		} catch (final IOException ioe) {
			log.log(Level.WARNING, ioe, ioe::getMessage);
			ErrorProcessor
					.notifyError(Messages.getString("ComponentSelections_LoadFailed"),
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			// A read failure returns before the hooks run, unlike the missing-file case above.
			return;
		}

		// Loaders run in binding order. Each condition is evaluated now, not when it was bound.
		bindings.forEach(binding -> {
			if (binding.condition.getAsBoolean()) {
				binding.loader.accept(props);
			}
		});
		runHooks();
	}

	/**
	 * Loads the stored values into the bound components; the same as {@link #load()}.
	 */
	public void apply() {
		load();
	}

	/**
	 * Persist all conditional bindings to disk.
	 */
	public void save() {
		// Only bindings whose condition holds at save time contribute entries to the properties
		// written.
		final Properties props = new Properties();
		bindings.forEach(binding -> {
			if (binding.condition.getAsBoolean()) {
				binding.saver.accept(props);
			}
		});

		try {
			PropertiesFile.saveProperties(path, props,
					"Saved component selections");
		} catch (final IOException ioe) {
			log.log(Level.WARNING, ioe, ioe::getMessage);
			ErrorProcessor
					.notifyError(Messages.getString("ComponentSelections_SaveFailed"),
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}

	private void runHooks() {
		for (final Runnable hook : hooks) {
			hook.run();
		}
	}
}
