/*
 * Generic parameter whose public constructor starts in the NON applying state and whose copy
 * method builds this same class, so copies made with a new source or state keep their kind along
 * with the id and constraint.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConditionalTypeGenericParameterImpl extends JSGenericParameterImpl {
  public TypeScriptConditionalTypeGenericParameterImpl(@NotNull JSTypeGenericId id,
                                                       @NotNull JSTypeSource source,
                                                       @Nullable JSType constraintType) {
    this(id, source, JSGenericParameterType.JSGenericState.NON, constraintType);
  }

  private TypeScriptConditionalTypeGenericParameterImpl(@NotNull JSTypeGenericId id,
                                                        @NotNull JSTypeSource source,
                                                        @NotNull JSGenericState isApplying,
                                                        @Nullable JSType constraintType) {
    super(id, source, isApplying, constraintType);
  }

  TypeScriptConditionalTypeGenericParameterImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull JSGenericParameterImpl copyWithSourceAndApplying(@NotNull JSTypeSource source, @NotNull JSGenericState state) {
    // Keeps the generic id and constraint; only the source and applying state change.
    return new TypeScriptConditionalTypeGenericParameterImpl(getGenericId(), source, state, myConstraintType);
  }
}
