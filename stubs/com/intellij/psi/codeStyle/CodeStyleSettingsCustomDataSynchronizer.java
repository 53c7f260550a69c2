// Stand-in for the host platform: hands the custom code style options of one language over as plain name/value
// data (to store or send them) and takes them back.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public abstract class CodeStyleSettingsCustomDataSynchronizer<T extends CustomCodeStyleSettings> {
  public static final ExtensionPointName<CodeStyleSettingsCustomDataSynchronizer<?>> EP_NAME =
    ExtensionPointName.create("com.intellij.codeStyleSettingsCustomDataSynchronizer");

  public abstract @NotNull Language getLanguage();

  public abstract @NotNull Class<T> getCustomCodeStyleSettingsClass();

  /** The custom options of the settings, by field name. */
  public @NotNull Map<String, String> getCustomData(@NotNull CodeStyleSettings settings) {
    T custom = settings.getCustomSettings(getCustomCodeStyleSettingsClass());
    Properties properties = new Properties();
    custom.writeExternal(properties);
    String prefix = custom.getTagName() + ".";
    Map<String, String> result = new TreeMap<>();
    for (String name : properties.stringPropertyNames()) result.put(name.substring(prefix.length()), properties.getProperty(name));
    return result;
  }

  public void applyCustomData(@NotNull CodeStyleSettings settings, @NotNull Map<String, String> data) {
    T custom = settings.getCustomSettings(getCustomCodeStyleSettingsClass());
    Properties properties = new Properties();
    for (Map.Entry<String, String> entry : data.entrySet()) properties.setProperty(custom.getTagName() + "." + entry.getKey(), entry.getValue());
    custom.readExternal(properties);
  }
}
