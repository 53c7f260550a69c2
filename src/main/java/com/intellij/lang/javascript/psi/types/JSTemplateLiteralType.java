package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A template literal type: texts between placeholder types, texts.size() == types.size() + 1.
 */
public interface JSTemplateLiteralType extends JSTypeWithWidening {
  /**
   * For a${T}b the texts are "a" and "b", with the single type T.
   */
  @NotNull List<String> getTexts();

  @NotNull List<JSType> getTypes();
}
