package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type parameter of a generic declaration or of a mapped type.
 */
public interface TypeScriptGenericOrMappedTypeParameter extends JSNamedElement {
  @Nullable JSElement getOwner();

  @NotNull JSTypeGenericId getGenericId();
}
