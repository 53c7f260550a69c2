/*
 * Element holding type arguments, as used by new expressions and single types, returned as an
 * array that is never null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;

public interface TypeScriptTypeArgumentList extends JSElement {
  JSTypeDeclaration @NotNull [] getTypeArguments();
}
