/*
 * Wrapper element for a type parameter default, holding one nullable type element.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptTypeParameterDefault extends JSElement {
  @Nullable TypeScriptType getTypeElement();
}
