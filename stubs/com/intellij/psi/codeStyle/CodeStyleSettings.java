// Stand-in for the host platform: the whole code style of a project: the common options of each language, the
// custom options of each provider, and the right margin. They are read from and written to a properties file.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class CodeStyleSettings {
  public enum QuoteStyle {
    Single("'"), Double("\""), None("");

    public final String quote;

    QuoteStyle(String quote) {
      this.quote = quote;
    }
  }

  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new LinkedHashMap<>();
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new LinkedHashMap<>();
  private int myDefaultRightMargin = 120;

  public int getDefaultRightMargin() {
    return myDefaultRightMargin;
  }

  public void setDefaultRightMargin(int rightMargin) {
    myDefaultRightMargin = rightMargin;
  }

  /**
   * The common options of the language whose code style provider serves this language (the language itself or
   * the nearest base language that has one), made from the provider's defaults on first use.
   */
  public synchronized @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(language);
    Language key = provider != null ? provider.getLanguage() : language;
    return myCommonSettings.computeIfAbsent(key, l -> provider != null ? provider.getDefaultCommonSettings() : new CommonCodeStyleSettings(l));
  }

  /** The right margin the language's options give, else the default one. */
  public int getRightMargin(@NotNull Language language) {
    int margin = getCommonSettings(language).RIGHT_MARGIN;
    return margin >= 0 ? margin : myDefaultRightMargin;
  }

  /** The custom options of this class: made by the code style provider that makes them, else by their constructor. */
  @SuppressWarnings("unchecked")
  public synchronized <T extends CustomCodeStyleSettings> @NotNull T getCustomSettings(@NotNull Class<T> settingsClass) {
    CustomCodeStyleSettings settings = myCustomSettings.get(settingsClass);
    if (settings == null) {
      for (LanguageCodeStyleSettingsProvider provider : LanguageCodeStyleSettingsProvider.EP_NAME.getExtensionList()) {
        CustomCodeStyleSettings created = provider.createCustomSettings(this);
        if (created != null && created.getClass() == settingsClass) {
          settings = created;
          break;
        }
      }
      if (settings == null) settings = instantiate(settingsClass);
      myCustomSettings.put(settingsClass, settings);
    }
    return (T)settings;
  }

  private <T extends CustomCodeStyleSettings> T instantiate(Class<T> settingsClass) {
    try {
      Constructor<T> constructor = settingsClass.getDeclaredConstructor(CodeStyleSettings.class);
      constructor.setAccessible(true);
      return constructor.newInstance(this);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + settingsClass.getName(), e);
    }
  }

  /** A deep copy, for a settings page to edit before its changes are applied. */
  public synchronized @NotNull CodeStyleSettings clone() {
    CodeStyleSettings copy = new CodeStyleSettings();
    copy.copyFrom(this);
    return copy;
  }

  public synchronized void copyFrom(@NotNull CodeStyleSettings source) {
    if (source == this) return;
    myDefaultRightMargin = source.myDefaultRightMargin;
    myCommonSettings.clear();
    for (Map.Entry<Language, CommonCodeStyleSettings> entry : source.myCommonSettings.entrySet()) {
      myCommonSettings.put(entry.getKey(), entry.getValue().clone(entry.getKey()));
    }
    myCustomSettings.clear();
    for (Map.Entry<Class<?>, CustomCodeStyleSettings> entry : source.myCustomSettings.entrySet()) {
      myCustomSettings.put(entry.getKey(), entry.getValue().copyFor(this));
    }
  }

  /** Reads the options stored by writeExternal; languages and custom options are made as they are met. */
  public synchronized void readExternal(@NotNull Properties source) {
    // Options are read here from a flat properties file; the IntelliJ Platform reads and writes
    // code style as XML elements.
    String margin = source.getProperty("RIGHT_MARGIN");
    if (margin != null) myDefaultRightMargin = Integer.parseInt(margin.trim());
    for (Language language : Language.getRegisteredLanguages()) {
      String prefix = language.getID() + ".";
      if (source.stringPropertyNames().stream().anyMatch(name -> name.startsWith(prefix))) {
        getCommonSettings(language).readExternal(source);
      }
    }
    for (LanguageCodeStyleSettingsProvider provider : LanguageCodeStyleSettingsProvider.EP_NAME.getExtensionList()) {
      CustomCodeStyleSettings created = provider.createCustomSettings(this);
      if (created != null) getCustomSettings(created.getClass()).readExternal(source);
    }
    for (CustomCodeStyleSettings custom : myCustomSettings.values()) custom.readExternal(source);
  }

  /**
   * Every option is written here, defaults included; the platform leaves out options equal to
   * their defaults.
   */
  public synchronized void writeExternal(@NotNull Properties target) {
    target.setProperty("RIGHT_MARGIN", Integer.toString(myDefaultRightMargin));
    for (CommonCodeStyleSettings common : myCommonSettings.values()) common.writeExternal(target);
    for (CustomCodeStyleSettings custom : myCustomSettings.values()) custom.writeExternal(target);
  }
}
