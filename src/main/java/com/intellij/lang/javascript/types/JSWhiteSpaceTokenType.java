package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A token type that the parser treats as white space.
 */
public class JSWhiteSpaceTokenType extends IElementType {
  /**
   * The language is always the base JavaScript language, whatever dialect the file has.
   */
  public JSWhiteSpaceTokenType(@NonNls @NotNull String debugName) {
    super(debugName, JavascriptLanguage.INSTANCE);
  }
}
