/*
 * Turns the incoming type into never when the call the operation was built from resolves to a
 * function declared to return never, so the type after such a call is never for narrowing. The
 * call's type is captured at construction. At apply time, its source call is resolved to exactly
 * one function and that function's declared return type is checked. Any other outcome keeps the
 * incoming type.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public final class JSNarrowTypeByNeverReturnOperation extends JSChainedTypeOperationBase {
  private final JSType myExpressionType;

  public JSNarrowTypeByNeverReturnOperation(JSTypeOperation prev, JSCallExpression expr) {
    super(prev);
    // Kept as a type so that the call can be found again through its source element when the
    // operation is applied.
    myExpressionType = JSTypeGuardUtil.getOperationType(expr);
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context,
                                    @NotNull JSType expandedType) {
    final PsiElement element = myExpressionType.getSourceElement();
    if (!(element instanceof JSCallExpression)) return expandedType;

    final JSExpression expression = ((JSCallExpression)element).getMethodExpression();
    assert expression instanceof JSReferenceExpression;
    ResolveResult[] results = ((JSReferenceExpression)expression).multiResolve(true);
    // Ambiguous or unresolved callees, for example two overload candidates, leave the type alone.
    if (results.length != 1) return expandedType;

    final PsiElement resolveResult = results[0].getElement();
    if (!(resolveResult instanceof JSFunction)) return expandedType;

    final JSType tp = ((JSFunction)resolveResult).getReturnType();
    return tp instanceof TypeScriptNeverType
           ? JSNamedTypeFactory.createNeverType(context.getDefaultTypeSource())
           : expandedType;
  }
}
