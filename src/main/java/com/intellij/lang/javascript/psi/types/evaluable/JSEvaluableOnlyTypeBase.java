/*
 * Base for types resolved by running their own evaluation task. Substitution first takes a
 * shortcut: if the type was built from a matching non-stub expression element, that expression's
 * known type is used. Otherwise substituteWithEvaluator creates a fresh evaluator and evaluate
 * context, applies the task, and collects the result with a simple type processor. When nothing is
 * collected, the type itself is returned. JSCodeBasedTypeBase then renders it as the any type and
 * treats it as assignable from every type.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.resolve.JSCompleteTypeEvaluationProcessor;
import com.intellij.lang.javascript.psi.resolve.JSEvaluableTypeResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSSimpleTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSEvaluableOnlyTypeBase extends JSCodeBasedTypeBase implements JSEvaluableOnlyType {

  /**
   * True only when built through the PsiElement constructor; the source-only constructor sets
   * false.
   */
  private final boolean myMatchesSourceElement;

  protected JSEvaluableOnlyTypeBase(@NotNull PsiElement matchingSourceElement) {
    super(JSTypeSourceFactory.createTypeSource(matchingSourceElement, true));
    myMatchesSourceElement = true;
  }

  protected JSEvaluableOnlyTypeBase(@NotNull JSTypeSource source) {
    super(source);
    myMatchesSourceElement = false;
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement element = getSourceElement();
    // The shortcut applies only to expressions that are not stub-based; stub-based ones always go
    // through the evaluator.
    if (matchesSourceElement() && element instanceof JSExpression && !(element instanceof StubBasedPsiElement)) {
      var type = JSResolveUtil.getExpressionJSType((JSExpression)element);
      // A null expression type is not final and falls through to evaluation.
      if (type != null) {
        return type;
      }
    }
    // The lambda feeds the evaluator's own evaluate context into evaluate.
    return substituteWithEvaluator(this, evaluator -> evaluate(evaluator.getEvaluateContext()), context);
  }

  public static @NotNull JSType substituteWithEvaluator(@NotNull JSType jsType,
                                                        @NotNull Function<? super @NotNull JSTypeEvaluator, ? extends JSEvaluationTask> evaluate,
                                                        @Nullable JSTypeSubstitutionContext substitutionContext) {
    PsiElement context = jsType.getSourceElement();
    JSEvaluateContext evaluateContext = new JSEvaluateContext(jsType.getSource().getScope());
    // Boolean.TRUE.equals treats missing user data as false, so contextual overload evaluation is
    // enabled only when the flag is explicitly set.
    if (substitutionContext != null && Boolean.TRUE.equals(substitutionContext.getUserData(JSTypeBaseImpl.IS_CHOOSING_FROM_OVERLOADS))) {
      evaluateContext = evaluateContext.withContextualOverloadEvaluation(true);
    }
    if (!jsType.isTypeScript()) {
      // Types that are not TypeScript are evaluated with AST access forbidden.
      evaluateContext = evaluateContext.withAstAccessForbidden();
    }
    JSSimpleTypeProcessor typeProcessor = new JSSimpleTypeProcessor();
    JSCompleteTypeEvaluationProcessor processor = new JSCompleteTypeEvaluationProcessor(
      typeProcessor,
      JSEvaluableTypeResolver.complete(true)
    );
    JSTypeEvaluator evaluator = JSTypeEvaluator.createEvaluator(context, evaluateContext);
    // The task writes its results into typeProcessor via the complete-evaluation processor, which
    // is read back on the next line.
    evaluate.apply(evaluator).applyWithContext(processor, evaluateContext);
    JSType type = typeProcessor.getType();

    // Returning jsType itself when nothing was found is how callers detect that substitution
    // failed.
    return type != null ? type : jsType;
  }

  /**
   * @return true if this instance was created from a matching source element
   */
  public final boolean matchesSourceElement() {
    return myMatchesSourceElement;
  }

  @Contract(pure = true)
  protected @NotNull JSType getTypeFromResolvedElement(@NotNull PsiElement resolvedElement, @NotNull JSEvaluateContext context) {
    return JSCodeBasedTypeFactory.getPsiBasedType(resolvedElement, context);
  }

  @Contract(pure = true)
  public static @NotNull JSEvaluationResultElement getTaskForUnknownElement(@Nullable PsiElement element,
                                                                            @NotNull JSEvaluateContext context) {
    // Wraps the any type derived from the element, which may be null, with the flag set to false.
    return new JSEvaluationResultElement(JSAnyType.get(element), false, context);
  }

}
