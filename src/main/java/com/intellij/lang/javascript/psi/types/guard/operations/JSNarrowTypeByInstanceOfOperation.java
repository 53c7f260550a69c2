/*
 * Narrows a type by an instanceof test, keeping or dropping the parts of the previous type that
 * derive from the right operand's type, depending on whether the true or the false branch is
 * assumed. The right operand's type is computed once at construction and expanded at apply time.
 * Members are compared through TypeScriptTypeRelations.isTypeDerivedFrom. On the true branch,
 * not-null and not-undefined decorations are also added.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSNarrowTypeByInstanceOfOperation extends JSConditionalTypeOperationBase {
  @NotNull private final JSType myInstanceType;

  public JSNarrowTypeByInstanceOfOperation(@NotNull JSTypeOperation prev,
                                           @NotNull JSExpression instanceOfRightExpression,
                                           boolean assumeTrue) {
    super(prev, assumeTrue);
    JSType type = getInstanceOfType(instanceOfRightExpression);
    // A right operand that is not a reference expression yields no type, so any is stored in its
    // place and the field is never null.
    myInstanceType = type == null ? JSAnyType.get(JSTypeSource.EMPTY) : type;
  }

  @Nullable
  private static JSType getInstanceOfType(@NotNull JSExpression expression) {
    if (expression instanceof JSReferenceExpression) {
      // Builds the named type in instance context from the reference, rather than the type of the
      // reference expression itself.
      return JSSymbolUtil.createNamespaceFromReferenceExpression((JSReferenceExpression)expression, JSContext.INSTANCE, false, false);
    }
    return null;
  }

  @Override
  @NotNull
  public JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    JSType instanceOfType = context.expandOperationType(myInstanceType);
    // If expansion yields nothing, the previous type passes through unchanged.
    if (instanceOfType == null) {
      return type;
    }

    // Strictness follows the context's default type source, not the source the instance type was
    // created with.
    instanceOfType = instanceOfType.copyWithStrict(context.getDefaultTypeSource().isStrict());


    // On either branch, a JavaScript null or undefined type is replaced outright by the instanceof
    // type rather than narrowed.
    if (JSTypeUtils.isNullOrUndefinedType(type) && type.isJavaScript()) {
      return instanceOfType;
    }

    // Checked before the any case below: when the helper reports an any source against a Function
    // or Object target, even the true branch keeps the original type.
    if (JSTypeGuardUtil.isSourceTypeAnyAndTargetTypeFunctionOrObject(type, instanceOfType)) {
      return type;
    }

    if (JSTypeUtils.isAnyType(type)) {
      // For any, only the true branch narrows; the false branch has nothing it could exclude from
      // any.
      return myAssumeTrue ? instanceOfType : type;
    }

    // The derivation check decides which members of the previous type survive for the assumed
    // branch.
    JSType filteredTypes = context.getNarrowedType(type, instanceOfType, myAssumeTrue,
                                                   (el, el2) -> {
                                                     return TypeScriptTypeRelations.isTypeDerivedFrom(el, el2, context.getContextElement());
                                                   });

    //typescript behavior (::Check for never type::)
    return context.processNeverType(type, filteredTypes);
  }

  @Override
  @NotNull
  protected Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    Set<JSDecoratedType.TypeDecoration> prevDecorators = super.inferTypeDecoratorsImpl(context);
    // The false branch proves nothing about null or undefined, so inherited decorations are
    // returned as they are.
    if (!myAssumeTrue) {
      return prevDecorators;
    }
    return mergeSimilarDecorators(JSTypeGuardChecker.NOTNULL_NOTUNDEFINED, prevDecorators);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // Two instanceof operations compare equal here when their right-operand types are equivalent;
    // the branch flag is not compared in this method.
    return myInstanceType.isEquivalentTo(((JSNarrowTypeByInstanceOfOperation)sameTypeOperation).myInstanceType, null, false);
  }
}
