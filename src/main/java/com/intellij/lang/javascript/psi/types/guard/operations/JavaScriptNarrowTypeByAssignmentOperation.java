/*
 * Adjusts the initializer type found by TypeScript narrowing by assignment for JavaScript. It
 * reuses the parent's evaluation, turns fresh object literal and literal types into their apparent
 * type, and, when the parent yields null or any, returns a non-strict union of any with the
 * context's declared type.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralType;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JavaScriptNarrowTypeByAssignmentOperation extends TypeScriptNarrowTypeByAssignmentOperation {
  public JavaScriptNarrowTypeByAssignmentOperation(@NotNull JSTypeOperation prev,
                                                   @NotNull PsiElement element,
                                                   @NotNull ReadWriteAccessDetector.Access access,
                                                   boolean isDeclarationPlace,
                                                   boolean hasCircularThisPropertyAssignments,
                                                   boolean isInConstructor) {
    super(prev, element, access, isDeclarationPlace, hasCircularThisPropertyAssignments, isInConstructor);
  }

  @Override
  protected JSType evaluateInitializerType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expressionType) {
    JSType evaluated = super.evaluateInitializerType(context, expressionType);
    JSTypeSource source = context.getDefaultTypeSource();
    if (evaluated != null && !(evaluated instanceof JSAnyType)) {
      // A literal or fresh object literal type is replaced by its apparent type, so the narrowed
      // type is not that single literal.
      if (evaluated instanceof JSFreshObjectLiteralType || evaluated instanceof JSLiteralType) {
        return JSTypeUtils.getApparentType(evaluated);
      }
      return evaluated;
    }
    // Fallback for a null or any result: any is united with the declared type, and both the
    // declared part and the union are made non-strict.
    JSAnyType anyType = JSAnyType.get(source.getSourceElement());
    JSType declaredType = context.getDeclaredType().copyWithStrict(false);
    return JSTypeGuardUtil.getUnionType(List.of(anyType, declaredType), source).copyWithStrict(false);
  }
}
