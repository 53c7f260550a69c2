/*
 * Element that may own a type parameter list, with a default accessor flattening that list into an
 * array.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptTypeParameterListOwner extends JSElement {
  @Nullable TypeScriptTypeParameterList getTypeParameterList();

  default TypeScriptTypeParameter @NotNull [] getTypeParameters() {
    TypeScriptTypeParameterList list = getTypeParameterList();
    // A missing list yields the shared empty array rather than null, so callers can iterate
    // directly.
    return list != null ? list.getTypeParameters() : TypeScriptTypeParameter.EMPTY_ARRAY;
  }
}
