/*
 * A named type for the global scope: it writes no type text of its own and adds no fields, so it
 * keeps only its source and type context. Its reading constructor consumes only what the
 * JSNamedType reading constructor reads.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

/**
 * The namespace of the global scope; its qualified name is empty.
 */
public final class JSTopLevelNamespace extends JSNamedType {
  public JSTopLevelNamespace(@NotNull JSTypeSource source, @NotNull JSTypeContext context) {
    super(source, context);
  }

  public JSTopLevelNamespace(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // A copy with the new source keeps this type's context.
    return new JSTopLevelNamespace(source, getTypeContext());
  }
}
