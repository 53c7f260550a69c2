package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMergedTypeImplicitElement;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.JavaScriptTypeGuard;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class gets a type of some "place" and applies some typeGuard logic to it.
 * It may return input type or some other type by its own logic
 */
public class JSTypeGuardEvaluator {

  public static final JSTypeGuardEvaluator DEFAULT = new JSTypeGuardEvaluator();

  @NotNull
  private static JSTypeGuardEvaluator forElement(@Nullable PsiElement element) {
    // The evaluator is picked per dialect of the element, so subclasses can override the protected
    // hooks below.
    return JSDialectSpecificHandlersFactory.forElement(element).getTypeGuardEvaluator();
  }

  /**
   * Applies type guard logic to expression
   * @return expression type after type guard processing
   * */
  @Contract("!null,_,_,_ -> !null")
  @Nullable
  public static JSType applyToExpressionType(@Nullable JSType type,
                                             @NotNull JSExpression expression,
                                             @Nullable PsiElement resolvedElement,
                                             @NotNull JSEvaluateContext context) {
    return forElement(expression).getGuardedTypeByEvaluateContext(type, context, resolvedElement, expression);
  }

  /**
   * Applies type guard to some already resolved element and its type
   * @return resolved element type type after type guard processing
   * */
  @Contract("!null,_,_ -> !null")
  @Nullable
  public static JSType applyToResolveResultType(@Nullable JSType type,
                                                @NotNull PsiElement resolveResult,
                                                @NotNull JSEvaluateContext context) {
    return forElement(resolveResult).getGuardedTypeByEvaluateContext(type, context, resolveResult, resolveResult);
  }

  @Contract("!null,_,_,_ -> !null")
  @Nullable
  private JSType getGuardedTypeByEvaluateContext(@Nullable JSType type,
                                                 @NotNull JSEvaluateContext context,
                                                 @Nullable PsiElement resolvedElement,
                                                 @Nullable PsiElement place) {
    // With no resolved element there is nothing to guard, so the input type is returned unchanged;
    // a null place also ends here unless the resolved element itself is acceptable for type
    // guards.
    if (resolvedElement == null || place == null && !JSTypeGuardUtil.isAcceptableForTypeGuard(resolvedElement)) {
      return type;
    }

    // Type guards need the AST of the current file; when the context forbids AST access the
    // unguarded type is kept.
    if (!shouldGetTypeFromTypeGuard(context)) return type;

    PsiElement namedCandidate;
    // A merged implicit element is checked through its explicit element when it has one, and
    // otherwise through itself.
    if (resolvedElement instanceof TypeScriptMergedTypeImplicitElement) {
      TypeScriptMergedTypeImplicitElement element = (TypeScriptMergedTypeImplicitElement)resolvedElement;
      namedCandidate = ObjectUtils.chooseNotNull(element.getExplicitElement(), resolvedElement);
    }
    else {
      namedCandidate = resolvedElement;
    }

    JSType guardType = getTypeFromTypeGuard(namedCandidate, place, type, resolvedElement);
    // A null guard result never replaces the input, which keeps the contract that a non-null type
    // yields a non-null result.
    return guardType == null ? type : guardType;
  }

  protected boolean shouldGetTypeFromTypeGuard(@NotNull JSEvaluateContext context) {
    return context.isAstAccessAllowedInCurrentFile();
  }

  /**
   * @param namedElement example of variable declaration element like function parameter
   * @param place who is using our element
   * @param preprocessedType type of element before type guard processing
   * @return new type after type guard processing. if type was not changed preprocessedType will be returned
   */
  @Nullable
  protected JSType getTypeFromTypeGuard(@NotNull PsiElement namedElement,
                                        @Nullable PsiElement place,
                                        @Nullable JSType preprocessedType,
                                        @Nullable PsiElement resolvedElement) {
    // Without a place there is no flow position to narrow at, so the preprocessed type comes back
    // as is.
    if (place == null || !JSTypeGuardChecker.isAvailable(place, namedElement)) {
      return preprocessedType;
    }

    return createGuard(place, preprocessedType, resolvedElement).getNarrowedType();
  }

  @NotNull
  protected JSTypeGuardChecker createGuard(@NotNull PsiElement place,
                                           @Nullable JSType startType,
                                           @Nullable PsiElement resolveElement) {
    // Whether the checker starts from the variable's auto type depends on both the place and the
    // resolved element.
    return new JSTypeGuardChecker(place, startType, false, JavaScriptTypeGuard.useAutoVariableType(place, resolveElement), true);
  }
}
