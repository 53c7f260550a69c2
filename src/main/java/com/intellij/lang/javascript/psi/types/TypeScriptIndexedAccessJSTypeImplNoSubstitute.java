/*
 * An indexed-access type that adds nothing of its own: both constructors pass their arguments
 * straight to the parent, one from owner and index types, one from a serialized stream.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

public class TypeScriptIndexedAccessJSTypeImplNoSubstitute extends TypeScriptIndexedAccessJSTypeImpl {
  public TypeScriptIndexedAccessJSTypeImplNoSubstitute(@NotNull JSType owner, @NotNull JSType parameterType, @NotNull JSTypeSource source) {
    super(owner, parameterType, source);
  }

  TypeScriptIndexedAccessJSTypeImplNoSubstitute(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }
}
