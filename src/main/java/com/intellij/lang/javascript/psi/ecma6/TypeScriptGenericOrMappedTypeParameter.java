package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSNamedElementBase;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type parameter of a generic declaration or of a mapped type.
 */
public interface TypeScriptGenericOrMappedTypeParameter extends JSNamedElementBase {
  /**
   * Null when the parameter has no owning element.
   */
  @Nullable JSElement getOwner();

  /**
   * Never null; the id the parameter is known by in generic types.
   */
  @NotNull JSTypeGenericId getGenericId();
}
