/*
 * Concrete property factory that reads the mode (0 none, 1 value, 2 colon) from
 * ALIGN_OBJECT_PROPERTIES. It returns the alignment supplied at construction for literal braces
 * and brackets.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSPropertyAlignmentFactory extends JSAbstractPropertyAlignmentFactory {
  private final JSCodeStyleSettings myJsCodeStyleSettings;
  private final Alignment myParentLiteralAlignment;

  public JSPropertyAlignmentFactory(@NotNull JSCodeStyleSettings jsCodeStyleSettings,
                                    @Nullable Alignment parentLiteralAlignment) {
    myJsCodeStyleSettings = jsCodeStyleSettings;
    myParentLiteralAlignment = parentLiteralAlignment;
    // Creates the first property alignment so that a property queried before any restart has a
    // non-null alignment.
    createPropertyAlignment();
  }

  @Override
  protected Alignment getParentLiteralAlignment() {
    return myParentLiteralAlignment;
  }

  @Override
  protected int getAlignObjectProperties() {
    return myJsCodeStyleSettings.ALIGN_OBJECT_PROPERTIES;
  }
}
