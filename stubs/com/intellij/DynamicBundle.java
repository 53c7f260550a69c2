// Stand-in for the host platform: a message bundle read from a properties resource beside the class that owns it.
package com.intellij;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class DynamicBundle {
  private final Class<?> myBundleClass;
  private final String myPathToBundle;
  private volatile ResourceBundle myBundle;

  public DynamicBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
    myBundleClass = bundleClass;
    myPathToBundle = pathToBundle;
  }

  private ResourceBundle bundle() {
    ResourceBundle bundle = myBundle;
    if (bundle == null) {
      myBundle = bundle = ResourceBundle.getBundle(myPathToBundle, java.util.Locale.getDefault(), myBundleClass.getClassLoader());
    }
    return bundle;
  }

  /** The text under the key, with {0}, {1}, ... filled from the parameters when there are any. */
  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    String value = bundle().getString(key);
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }

  public @NotNull Supplier<String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
    return () -> getMessage(key, params);
  }
}
