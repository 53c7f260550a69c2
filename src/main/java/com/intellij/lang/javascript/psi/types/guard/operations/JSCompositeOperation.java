/*
 * Combines several type operations that are each applied to the same input type.
 * getTypeFromOperations runs every member and collects the results, short-circuiting to the
 * declared type in the cases noted below. addFlat builds member lists by splicing in one nested
 * level of the same composite class and dropping NO_OPERATION.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class JSCompositeOperation extends JSCacheableTypeOperation {
  private static boolean shouldUseDeclaredType(@NotNull Collection<JSTypeOperation> operations) {
    for (JSTypeOperation op : operations) {
      if (JSDeclaredTypeOperation.isDeclaredTypeOperation(op)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public static List<JSType> getTypeFromOperations(@NotNull JSApplyTypeOperationContext context,
                                                   @NotNull Collection<JSTypeOperation> operations,
                                                   @NotNull JSType type) {
    // An auto-typed variable with no real type is the one case where declared-type results are
    // skipped rather than taking over.
    boolean autoVariableWithoutRealType = context.isAutoVariableType() && context.getRealType() == null;

    // Outside that case, a declared-type member, even under a decorators wrapper, makes the
    // declared type the whole answer without applying anything.
    if (!autoVariableWithoutRealType && shouldUseDeclaredType(operations)) {
      return Collections.singletonList(context.getDeclaredType());
    }

    List<JSType> types = new ArrayList<>(operations.size());

    boolean declaredWasSkipped = false;
    boolean addExplicitOptionality = false;

    boolean requiresTypesDefinedAtEachBranch = context.isAutoVariableType() &&
                                               JSTypeGuardUtil.isPossibleAutoTypeDeclaration(context.getContextElement()) &&
                                               context.strictNullChecks();

    for (JSTypeOperation op : operations) {
      JSType result = op.apply(context, type);
      // Identity comparison: only the exact declared-type object counts.
      if (result == context.getDeclaredType()) {
        if (autoVariableWithoutRealType) {
          declaredWasSkipped = true;
          if (requiresTypesDefinedAtEachBranch) {
            addExplicitOptionality = true;
          }
        } else {
          return Collections.singletonList(context.getDeclaredType());
        }
      } else {
        types.add(result);
      }
    }

    // Empty operations give an empty list; if every result was skipped, the declared type stands
    // alone.
    if (types.isEmpty() && declaredWasSkipped) {
      return Collections.singletonList(context.getDeclaredType());
    }

    // For example, with strict null checks the results [declared, A, B] become [A, B, undefined].
    if (!types.isEmpty() && addExplicitOptionality) {
      types.add(JSNamedTypeFactory.createUndefinedType(context.getDefaultTypeSource()));
    }

    return types;
  }

  @NotNull
  abstract Collection<JSTypeOperation> getOperations();

  public static <T extends JSCompositeOperation> void addFlat(@NotNull Collection<JSTypeOperation> results,
                                                              @NotNull JSTypeOperation currentOp,
                                                              @NotNull Class<T> compositeClass) {
    if (compositeClass.isInstance(currentOp)) {
      // Only one level is flattened, and the unchecked cast rests on the isInstance test.
      results.addAll(((T)currentOp).getOperations());
    } else if (currentOp != JSEmptyOperation.NO_OPERATION) {
      results.add(currentOp);
    }
  }

  @Override
  public String toString() {
    return getName() + "(" + StringUtil.join(getOperations(), ", ") + ")";
  }
}
