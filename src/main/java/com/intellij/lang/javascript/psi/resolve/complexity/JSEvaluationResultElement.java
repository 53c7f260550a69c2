/*
 * Holds one evaluated type as a leaf of an evaluation task tree, flagged as main or additional and
 * paired with the context it was found in. The two factories set the flag. getType and
 * getAdditionalType each expose the type only under their own flag, while getTypeOrAdditionalType
 * ignores the flag. When applied, the stored context is combined with the caller's, and the flag
 * chooses which processor method receives the type. Equality covers type, flag and context
 * together.
 */
package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;

import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One type found by evaluation, with the context it was found in. An additional type is a guess that complements the
 * main types, such as a type inferred from usages.
 */
public final class JSEvaluationResultElement implements JSEvaluationTask {
  private final @NotNull JSType myType;
  private final boolean myIsAdditionalType;
  private final @NotNull JSEvaluateContext myEvaluateContext;

  public JSEvaluationResultElement(@NotNull JSType type, boolean isAdditionalType, @NotNull JSEvaluateContext evaluateContext) {
    myType = type;
    myIsAdditionalType = isAdditionalType;
    myEvaluateContext = evaluateContext;
  }

  public static @NotNull JSEvaluationResultElement fromType(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    return new JSEvaluationResultElement(type, false, evaluateContext);
  }

  public static @NotNull JSEvaluationResultElement fromAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    return new JSEvaluationResultElement(type, true, evaluateContext);
  }

  /**
   * The main type, or null for an additional one.
   */
  public @Nullable JSType getType() {
    return myIsAdditionalType ? null : myType;
  }

  /**
   * Null for a main type, mirroring getType, so exactly one of the two getters is non-null for any
   * element.
   */
  public @Nullable JSType getAdditionalType() {
    return myIsAdditionalType ? myType : null;
  }

  public @NotNull JSType getTypeOrAdditionalType() {
    return myType;
  }

  public boolean isAdditionalType() {
    return myIsAdditionalType;
  }

  public @NotNull JSEvaluateContext getEvaluateContext() {
    return myEvaluateContext;
  }

  @Override
  public void applyWithContext(@NotNull JSTypeProcessor processor, @NotNull JSEvaluateContext evaluateContext) {
    // The context is combined again on each call, so the same element applied under two outer
    // contexts hands the processor two different contexts.
    JSEvaluateContext context = evaluateContext.combineWith(myEvaluateContext);
    if (myIsAdditionalType) {
      processor.processAdditionalType(myType, context);
    }
    else {
      processor.process(myType, context);
    }
  }

  @Override
  public @NotNull JSEvaluationTask transform(@NotNull Function<? super JSEvaluationResultElement, ? extends @NotNull JSEvaluationTask> leafTransformer) {
    // As a leaf, the element is replaced outright by what the transformer returns, which can be
    // any task, a list included.
    return leafTransformer.apply(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSEvaluationResultElement other)) return false;
    // A main and an additional element with the same type and context are unequal, so both can be
    // kept side by side in a set.
    return myIsAdditionalType == other.myIsAdditionalType && myType.equals(other.myType) && myEvaluateContext.equals(other.myEvaluateContext);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myType, myIsAdditionalType, myEvaluateContext);
  }

  @Override
  public String toString() {
    // The context is left out, so two unequal elements can print the same text.
    return (myIsAdditionalType ? "additional " : "") + myType;
  }
}
