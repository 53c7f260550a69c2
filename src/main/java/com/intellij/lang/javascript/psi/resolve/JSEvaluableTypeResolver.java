/*
 * Unwraps evaluable-only types into one flat JSTypeEvaluationResult. unwrapRecursively creates the
 * result and a fresh visited set. unwrap evaluates a type into a task whose callbacks hand found
 * types back; evaluable-only ones are unwrapped again and the rest are recorded. Cycles are cut in
 * two ways: by the visited set within one call, and by RecursionManager when the same type is
 * already being evaluated further up the stack.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSPropertiesOwnerType;
import com.intellij.openapi.util.RecursionManager;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Evaluates types that exist only to be evaluated, again and again, until the types they give are ordinary ones.
 */
public final class JSEvaluableTypeResolver {
  /**
   * The class holds no state but the flag, so complete hands out one of these two shared instances
   * instead of creating new ones.
   */
  private static final JSEvaluableTypeResolver COMPLETE = new JSEvaluableTypeResolver(false);
  private static final JSEvaluableTypeResolver COMPLETE_PASSING_PROPERTIES_OWNERS = new JSEvaluableTypeResolver(true);

  private final boolean myPassPropertiesOwnerTypes;

  private JSEvaluableTypeResolver(boolean passPropertiesOwnerTypes) {
    myPassPropertiesOwnerTypes = passPropertiesOwnerTypes;
  }

  /**
   * @param passPropertiesOwnerTypes whether types that own properties, such as object literal types, are given back as
   *                                 they are instead of being evaluated
   */
  public static @NotNull JSEvaluableTypeResolver complete(boolean passPropertiesOwnerTypes) {
    return passPropertiesOwnerTypes ? COMPLETE_PASSING_PROPERTIES_OWNERS : COMPLETE;
  }

  /**
   * @param asAdditionalType whether all the types found count as additional ones
   */
  /**
   * Whether properties-owner types are handed on as they are instead of being unwrapped.
   */
  public boolean willPassPropertiesOwnerTypes() {
    return myPassPropertiesOwnerTypes;
  }

  public @NotNull JSTypeEvaluationResult unwrapRecursively(@NotNull JSEvaluableOnlyType type,
                                                          boolean asAdditionalType,
                                                          @NotNull JSEvaluateContext context) {
    JSTypeEvaluationResult result = new JSTypeEvaluationResult();
    // The visited set is shared by the whole recursion of this one call only, so each call starts
    // clean.
    unwrap(type, asAdditionalType, context, result, new HashSet<>());
    return result;
  }

  private void unwrap(@NotNull JSEvaluableOnlyType type,
                      boolean asAdditionalType,
                      @NotNull JSEvaluateContext context,
                      @NotNull JSTypeEvaluationResult result,
                      @NotNull Set<JSType> visited) {
    // A type already seen in this call is skipped. For example, if A evaluates to B and B
    // evaluates back to A, the second visit to A stops here instead of looping.
    if (!visited.add(type)) return;
    // RecursionManager returns null when evaluation of this type is already in progress, and then
    // nothing is added for it.
    JSEvaluationTask task = RecursionManager.doPreventingRecursion(type, false, () -> type.evaluate(context));
    if (task == null) return;
    task.applyWithContext(new JSTypeProcessor() {
      @Override
      public void process(@NotNull JSType found, @NotNull JSEvaluateContext foundContext) {
        // Main-path types keep the flag they inherited. Once a branch is marked additional,
        // everything found beneath it stays additional.
        add(found, asAdditionalType, foundContext);
      }

      @Override
      public void processAdditionalType(@NotNull JSType found, @NotNull JSEvaluateContext foundContext) {
        add(found, true, foundContext);
      }

      private void add(@NotNull JSType found, boolean additional, @NotNull JSEvaluateContext foundContext) {
        // With the flag set, an evaluable-only type that also owns properties is recorded
        // unchanged. Every other evaluable-only type is unwrapped further, using the context it
        // was found with.
        if (found instanceof JSEvaluableOnlyType && !(myPassPropertiesOwnerTypes && found instanceof JSPropertiesOwnerType)) {
          unwrap((JSEvaluableOnlyType)found, additional, foundContext, result, visited);
        }
        else {
          // Records the context that came with the found type, not the context the unwrap started
          // from.
          result.addResultElement(additional ? JSEvaluationResultElement.fromAdditionalType(found, foundContext)
                                             : JSEvaluationResultElement.fromType(found, foundContext));
        }
      }
    }, context);
  }
}
