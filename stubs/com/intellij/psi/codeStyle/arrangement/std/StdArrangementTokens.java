// Stand-in for the host platform: the standard tokens of the arrangement rules.
package com.intellij.psi.codeStyle.arrangement.std;

import org.jetbrains.annotations.NotNull;

public final class StdArrangementTokens {
  private StdArrangementTokens() {
  }

  private static @NotNull ArrangementSettingsToken token(@NotNull String id, @NotNull String text) {
    return new ArrangementSettingsToken(id, text);
  }

  /**
   * Only six entry types here and six modifiers below, while the platform's token classes hold
   * more, such as ENUM among the types and FINAL among the modifiers.
   */
  public static final class EntryType {
    public static final ArrangementSettingsToken CLASS = token("CLASS", "class");
    public static final ArrangementSettingsToken INTERFACE = token("INTERFACE", "interface");
    public static final ArrangementSettingsToken CONSTRUCTOR = token("CONSTRUCTOR", "constructor");
    public static final ArrangementSettingsToken FIELD = token("FIELD", "field");
    public static final ArrangementSettingsToken PROPERTY = token("PROPERTY", "property");
    public static final ArrangementSettingsToken METHOD = token("METHOD", "method");

    private EntryType() {
    }
  }

  public static final class Modifier {
    public static final ArrangementSettingsToken PUBLIC = token("PUBLIC", "public");
    public static final ArrangementSettingsToken PROTECTED = token("PROTECTED", "protected");
    public static final ArrangementSettingsToken PRIVATE = token("PRIVATE", "private");
    public static final ArrangementSettingsToken STATIC = token("STATIC", "static");
    public static final ArrangementSettingsToken ABSTRACT = token("ABSTRACT", "abstract");
    public static final ArrangementSettingsToken READONLY = token("READONLY", "readonly");

    private Modifier() {
    }
  }

  public static final class Order {
    public static final ArrangementSettingsToken KEEP = token("KEEP", "keep order");
    public static final ArrangementSettingsToken BY_NAME = token("BY_NAME", "order by name");

    private Order() {
    }
  }
}
