package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key parameter of a mapped type, such as K in {@code {[K in keyof T]: T[K]}}; it differs from its base only in
 * keeping this class on copy.
 */
public final class TypeScriptMappedTypeGenericParameterImpl extends JSGenericParameterImpl {
  public TypeScriptMappedTypeGenericParameterImpl(@NotNull JSTypeGenericId id, @NotNull JSTypeSource source, @Nullable JSType constraintType) {
    // A newly declared key parameter starts in state NON.
    this(id, source, JSGenericState.NON, constraintType);
  }

  private TypeScriptMappedTypeGenericParameterImpl(@NotNull JSTypeGenericId id,
                                                   @NotNull JSTypeSource source,
                                                   @NotNull JSGenericState state,
                                                   @Nullable JSType constraintType) {
    super(id, source, state, constraintType);
  }

  /**
   * Reading is left entirely to the base; only the class of the result differs.
   */
  TypeScriptMappedTypeGenericParameterImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull JSGenericParameterImpl copyWithSourceAndApplying(@NotNull JSTypeSource source, @NotNull JSGenericState state) {
    // Overridden so copies keep this class instead of becoming a plain generic parameter.
    return new TypeScriptMappedTypeGenericParameterImpl(getGenericId(), source, state, myConstraintType);
  }
}
