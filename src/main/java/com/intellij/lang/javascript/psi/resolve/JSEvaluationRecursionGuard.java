package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/**
 * Stops type evaluation from going round in circles: evaluating a type (or processing an element) again while it
 * is being evaluated in the same context gives nothing instead of recursing forever.
 */
public final class JSEvaluationRecursionGuard {
  private JSEvaluationRecursionGuard() {
  }

  /**
   * The value computed for the type in the context, or null when the same evaluation is already running.
   */
  public static <T> @Nullable T compute(@NotNull JSType type, @NotNull JSEvaluateContext context, @NotNull Supplier<? extends T> computation) {
    // The key pairs the type with the context, so the same type evaluated in another context is
    // not blocked.
    return RecursionManager.doPreventingRecursion(Pair.create(type, context), false, computation::get);
  }

  /**
   * Runs the evaluation of the type unless the same evaluation is already running.
   */
  public static void evaluateWithGuard(@NotNull JSType type, @NotNull JSEvaluateContext context, @NotNull Runnable evaluation) {
    // The computation returns null only to fit the recursion manager's call. When the evaluation
    // is already running, the runnable is skipped without notice.
    RecursionManager.doPreventingRecursion(Pair.create(type, context), false, () -> {
      evaluation.run();
      return null;
    });
  }

  /**
   * Processes the element unless it is being processed already in the same context.
   */
  public static <T> @Nullable T processWithEvaluationGuard(@NotNull PsiElement element,
                                                          @NotNull JSEvaluateContext context,
                                                          @NotNull Supplier<? extends T> processing) {
    // The key is the element paired with the context, so it never matches a key made from a type.
    return RecursionManager.doPreventingRecursion(Pair.create(element, context), false, processing::get);
  }
}
