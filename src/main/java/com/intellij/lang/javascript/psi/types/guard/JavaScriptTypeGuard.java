/*
 * Adapts the inherited TypeScript type guard to plain JavaScript by swapping in
 * JavaScript-specific narrowing operations that the inherited flow analysis chains together. Each
 * factory method takes the previous operation in the chain and returns either a new operation
 * wrapping it or the previous one unchanged. Returning the previous one unchanged means no
 * narrowing happens at that point. Call expressions first try a hasOwnProperty check on the
 * guarded element and fall back to the inherited handling only when that check yields nothing.
 * Narrowing from return-based calls is switched off.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByDiscriminantEqualityOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByHasOwnPropertyCallOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JavaScriptNarrowTypeByAssignmentOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JavaScriptNarrowTypeByDiscriminantTruthinessOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByDiscriminantEqualityOperation;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JavaScriptTypeGuard extends TypeScriptTypeGuard {

  public JavaScriptTypeGuard(@NotNull PsiElement element) {
    super(element);
  }

  /**
   * True only for an unqualified reference such as `x` (not `a.x`) whose resolved target is not a
   * JSTypeOwner that requires type checking; a null res passes that second test.
   */
  public static boolean useAutoVariableType(@NotNull PsiElement element, @Nullable PsiElement res) {
    return element instanceof JSReferenceExpression &&
           ((JSReferenceExpression)element).getQualifier() == null &&
           !(res instanceof JSTypeOwner && ((JSTypeOwner)res).requiresTypeChecking());
  }

  @NotNull
  @Override
  protected TypeScriptNarrowTypeByDiscriminantEqualityOperation createNarrowTypeByDiscriminatorEqualityOperation(@NotNull JSTypeOperation prev,
                                                                                                                 IElementType sign,
                                                                                                                 JSExpression toCheck,
                                                                                                                 String propertyName,
                                                                                                                 boolean assumeTrue,
                                                                                                                 boolean expression) {
    // Equality discriminant checks are built as the JavaScript operation, with every argument
    // passed through unchanged.
    return new JSNarrowTypeByDiscriminantEqualityOperation(prev, sign, toCheck, propertyName, assumeTrue, expression);
  }

  @NotNull
  @Override
  protected JSTypeOperation createReturnOperation(@NotNull JSTypeOperation prev, @NotNull JSCallExpression expr) {
    // Returning prev unchanged makes this step a no-op, so calls add no narrowing from what they
    // return.
    return prev;
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowByCallExpressionOperation(@NotNull JSTypeOperation prevOp,
                                                                  @NotNull JSCallExpression expr,
                                                                  boolean assumeTrue,
                                                                  boolean isAssertion) {
    JSTypeOperation op2 = createNarrowForHasOwnProperty(prevOp, expr, assumeTrue);
    // The identity comparison works because the helper returns the very same prevOp object
    // whenever the call is not a matching hasOwnProperty check; only then does the inherited
    // handling run.
    if (op2 == prevOp) {
      return super.createNarrowByCallExpressionOperation(prevOp, expr, assumeTrue, isAssertion);
    }
    return op2;
  }

  /**
   * Recognises only the true branch of `target.hasOwnProperty("name")` where target matches the
   * guarded element; for example, `obj.hasOwnProperty("kind")` while guarding `obj` yields an
   * operation for property "kind", and any mismatch yields prevOp.
   */
  @NotNull
  private JSTypeOperation createNarrowForHasOwnProperty(@NotNull JSTypeOperation prevOp,
                                                        @NotNull JSCallExpression expr,
                                                        boolean assumeTrue) {
    // In the false branch the property is not known to be absent from the type, so no narrowing is
    // made.
    if (!assumeTrue) return prevOp;
    var args = expr.getArguments();
    if (args.length != 1) return prevOp;
    var argument = args[0];
    // Only a string literal names the property statically; a variable or computed argument gives
    // nothing to narrow by.
    if (!(argument instanceof JSLiteralExpression) || !((JSLiteralExpression)argument).isStringLiteral()) {
      return prevOp;
    }
    var methodExpr = expr.getMethodExpression();
    if (!(methodExpr instanceof JSReferenceExpression)) {
      return prevOp;
    }
    var name = ((JSReferenceExpression)methodExpr).getReferenceName();
    if (!("hasOwnProperty".equals(name))) {
      return prevOp;
    }
    var qualifier = ((JSReferenceExpression)methodExpr).getQualifier();

    // The receiver of hasOwnProperty must be the same reference this guard tracks in myElement; a
    // check on some other object says nothing about it.
    if (!isMatchingReference(myElement, qualifier)) {
      return prevOp;
    }
    var propName = ((JSLiteralExpression)argument).getStringValue();
    // A blank or whitespace-only name such as "" or " " gives no narrowing.
    if (StringUtil.isEmptyOrSpaces(propName)) {
      return prevOp;
    }
    // The literal argument is passed along as the element the operation is tied to.
    return new JSNarrowTypeByHasOwnPropertyCallOperation(prevOp, propName, argument);
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prevOp,
                                                                              @NotNull JSReferenceExpression expression,
                                                                              boolean assumeTrue) {
    final String name = expression.getReferenceName();
    // A reference with no name cannot identify a discriminant property, so the chain is left
    // unchanged; the last argument tells whether JSPsiImplUtils finds the expression in an elvis
    // or optional chain.
    return name == null ? prevOp : new JavaScriptNarrowTypeByDiscriminantTruthinessOperation(prevOp, name, expression, assumeTrue,
                                                                                             JSPsiImplUtils.isElvisOrInOptChain(expression));
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowTypeByAssigmentOperation(@NotNull JSTypeOperation prev,
                                                                 @NotNull PsiElement element,
                                                                 final @NotNull ReadWriteAccessDetector.Access access,
                                                                 final boolean isDeclarationPlace,
                                                                 final boolean hasCircularThisPropertyAssignments,
                                                                 boolean isInConstructor) {
    // Assignments use the JavaScript assignment operation, with the access kind and all flags
    // passed through unchanged.
    return new JavaScriptNarrowTypeByAssignmentOperation(prev, element, access, isDeclarationPlace, hasCircularThisPropertyAssignments,
                                                         isInConstructor);
  }
}
