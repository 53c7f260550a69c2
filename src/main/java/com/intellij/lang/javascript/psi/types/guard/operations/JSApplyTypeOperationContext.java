/*
 * Services and state that a type operation queries while it is applied. These include the declared
 * and real types of the guarded value, the context element, two processing contexts and the strict
 * null checks setting. There are also helpers for narrowing, never types, evolving arrays and
 * discriminants, plus a result cache.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSApplyTypeOperationContext {

  @NotNull JSType getDeclaredType();

  /**
   * Unlike the declared type, the real type may be null.
   */
  @Nullable JSType getRealType();

  @NotNull ProcessingContext getProcessingContext();

  ProcessingContext getSubtypingProcessingContext();

  @NotNull PsiElement getContextElement();

  JSType processNeverType(@Nullable JSType declaredType, @Nullable JSType newType);

  boolean strictNullChecks();

  @NotNull JSType getNarrowedType(@NotNull JSType anchorType,
                                  @NotNull JSType typeToSubtract,
                                  boolean mandatoryNarrowingApplied,
                                  @NotNull JSTypeGuardChecker.TypeRelation relation);

  @NotNull JSTypeSource getDefaultTypeSource();

  @NotNull JSType getEvolvingArrayType(@NotNull JSType type);

  boolean isEvolvingArrayType(@NotNull JSType type);

  @NotNull JSType finalizeEvolvingArrayType(@NotNull JSType declaredType);

  boolean isAutoArrayType();

  boolean isAutoVariableType();

  @NotNull JSType narrowTypeByDiscriminant(@NotNull JSType type,
                                                  @NotNull String fieldName,
                                                  @NotNull Function<? super JSType, ? extends JSType> narrowingFunction);

  @Nullable JSType expandOperationType(@NotNull JSType operationType);

  /**
   * Works as a pair with putCacheResult: results are keyed by both the operation and the input
   * type, so the same operation applied to a different type is a separate entry.
   */
  @Nullable JSType getCachedResult(@NotNull JSTypeOperation operation, @NotNull JSType type);

  void putCacheResult(@NotNull JSTypeOperation operation, @NotNull JSType type, @NotNull JSType result);
}
