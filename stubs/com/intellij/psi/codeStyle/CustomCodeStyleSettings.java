// Stand-in for the host platform: a language's own code style options, held by a CodeStyleSettings container.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

import java.util.Properties;

public abstract class CustomCodeStyleSettings implements Cloneable {
  private final String myTagName;
  private CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(@NotNull String tagName, @NotNull CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }

  public @NotNull String getTagName() {
    return myTagName;
  }

  public @NotNull CodeStyleSettings getContainer() {
    return myContainer;
  }

  /** Reads the public option fields stored under this tag name. */
  public void readExternal(@NotNull Properties source) {
    OptionFields.read(this, myTagName + ".", source);
  }

  /**
   * Writes every option; the platform writes only those differing from defaults.
   */
  public void writeExternal(@NotNull Properties target) {
    OptionFields.write(this, myTagName + ".", target);
  }

  /** A copy of these options that belongs to another container. */
  @NotNull CustomCodeStyleSettings copyFor(@NotNull CodeStyleSettings container) {
    try {
      CustomCodeStyleSettings copy = (CustomCodeStyleSettings)super.clone();
      copy.myContainer = container;
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
