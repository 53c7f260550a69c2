/*
 * Lazily stands for the type of a PSI element: it stores the element and a JSEvaluateContext and
 * computes the real type only when substituted or evaluated. substituteOrNull takes one of two
 * routes. When AST access is forbidden in the current file and no TypeScript compiler evaluation
 * is enabled, it runs a complete evaluation processor. Otherwise it calls
 * JSResolveUtil.getElementJSType under the complexity tracker, and substituteCompletely falls back
 * to any. evaluate builds evaluation tasks from a JSTypeEvaluator, using stub-safe evaluation
 * where it can. Two static factories wrap argument expressions in such types, with or without
 * contextual overloads.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.javascript.evaluation.JSExpressionTypeFactory;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.resolve.JSCompleteTypeEvaluationProcessor;
import com.intellij.lang.javascript.psi.resolve.JSComplexityAwareRecursionGuard;
import com.intellij.lang.javascript.psi.resolve.JSEvaluableTypeResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationLogger;
import com.intellij.lang.javascript.psi.resolve.JSEvaluatorComplexityTracker;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSSimpleTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeOfPsiElementBase;
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.Collections;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSPsiBasedTypeOfType extends JSTypeOfPsiElementBase<PsiElement> implements JSEvaluableOnlyType,
                                                                                             JSTypeWithIncompleteSubstitution {
  /**
   * Context the element is evaluated in; also tells whether contextual overloads are used.
   *
   * @see #isWithContextualOverloads()
   */
  @NotNull
  private final JSEvaluateContext myContext;

  public JSPsiBasedTypeOfType(@NotNull PsiElement element, boolean useContextualOverloads) {
    // Builds a new context for the element's containing file that carries the contextual-overload
    // flag.
    this(element, new JSEvaluateContext(element.getContainingFile(), useContextualOverloads));
  }

  public JSPsiBasedTypeOfType(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    this(JSTypeSourceFactory.createTypeSource(element, true), element, context);
  }

  private JSPsiBasedTypeOfType(@NotNull JSTypeSource source, @NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    super(element, source);
    myContext = context;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Keeps the element and context and swaps only the source.
    return new JSPsiBasedTypeOfType(source, myElement, myContext);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolution) {
    // The cast assumes type is a JSPsiBasedTypeOfType; equality needs the identical PSI element
    // object and an equal context, the same two fields that hashCodeImpl hashes.
    return ((JSPsiBasedTypeOfType)type).myElement == myElement && ((JSPsiBasedTypeOfType)type).myContext.equals(myContext);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSType substitute = substituteCompletely();
    // Assignability is delegated to the fully substituted type; the self check guards against
    // recursing into this same instance.
    return substitute == this ? false : substitute.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myElement, myContext);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (format == TypeTextFormat.SIMPLE) {
      // The simple format prints a placeholder from the element's presentable form without
      // evaluating; every other format substitutes first, so printing it can run type evaluation.
      builder.append("#elementType("+ JSEvaluationLogger.toPresentable(myElement) + ")");
      return;
    }

    JSType el = substituteCompletely();
    el.buildTypeText(format, builder);
  }

  @NotNull
  @Override
  public JSType substituteCompletely() {
    JSType substitute = substitute();
    // If substitute hands back this same instance, an any type with the same source is returned in
    // its place.
    return substitute == this ? JSAnyType.get(getSource()) : substitute;
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // The substitution context is unused; the result depends only on the stored element and
    // context.
    return substituteOrNull();
  }

  /**
   * @return null if no type could be evaluated for the element
   */
  public @Nullable JSType substituteOrNull() {
    // Taken only when AST access is forbidden here and no TypeScript compiler evaluation is
    // enabled for the project. This type is then run through a complete processor under a fresh
    // AST-forbidden context for the element's file, and the simple processor's collected type is
    // returned.
    if (!myContext.isAstAccessAllowedInCurrentFile() &&
        !myElement.getProject().getService(TypeScriptCompilerEvaluationFacade.class).isAnyEnabled()) {
      JSSimpleTypeProcessor processor = new JSSimpleTypeProcessor();
      JSEvaluateContext context = new JSEvaluateContext(myElement.getContainingFile()).withAstAccessForbidden();

      new JSCompleteTypeEvaluationProcessor(processor, JSEvaluableTypeResolver.complete(false))
        .process(this, context);

      return processor.getType();
    }

    JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<JSType> result =
      JSEvaluatorComplexityTracker.getDefaultInstance().runTask(1, () -> {
        return JSResolveUtil.getElementJSType(myElement, myContext.isContextualOverloadEvaluation());
      });

    return result != null ? result.getValue() : null;
  }

  @NotNull
  @Override
  public JSEvaluationTask evaluate(@NotNull JSEvaluateContext ignored) {
    // The parameter is ignored: the stored context is used, its strictness combined with that of
    // the source.
    JSTypeEvaluator evaluator = JSTypeEvaluator.createEvaluator(myElement, myContext.withCombinedStrictness(isSourceStrict()));

    // Stub-safe evaluation is chosen only when AST access is forbidden, the element is an
    // expression evaluated as an expression, and it is stub-based with a stub present; every other
    // case evaluates the element normally.
    if (!myContext.isAstAccessAllowedInCurrentFile() && myElement instanceof JSExpression &&
        JSTypeEvaluator.isEvaluatedAsExpression(((JSExpression)myElement)) &&
        myElement instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)myElement).getStub() != null) {

      evaluator.doEvaluateTypesStubSafely((JSExpression)myElement);
    }
    else {
      evaluator.doEvaluateExpressionOrElementTypes(myElement);
    }

    // The evaluator's results are wrapped in an unmodifiable list before becoming a task.
    return JSEvaluationTasks.fromList(Collections.unmodifiableList(evaluator.getResult().getResults()));
  }

  public @NotNull JSEvaluateContext getEvaluateContext() {
    return myContext;
  }

  public boolean isWithContextualOverloads() {
    return myContext.isContextualOverloadEvaluation();
  }

  /**
   * Visits nothing: this type holds only an element and a context, no nested types.
   */
  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {

  }

  public static @NotNull JSExpressionTypeFactory getArgumentTypeFactory(boolean contextual) {
    // True selects the factory whose types evaluate with contextual overloads.
    return contextual ? CONTEXTUAL_TYPE_FACTORY : TYPE_FACTORY;
  }

  private static final JSExpressionTypeFactory TYPE_FACTORY = new JSExpressionTypeFactory() {

    @Override
    public @Nullable JSType evaluate(@Nullable JSExpression expression) {
      // A null expression gives null; each call creates a new lazy type with contextual overloads
      // off.
      return expression != null ? new JSPsiBasedTypeOfType(expression, false) : null;
    }

    @Override
    public String toString() {
      return "TYPE_FACTORY";
    }
  };

  private static final JSExpressionTypeFactory CONTEXTUAL_TYPE_FACTORY = new JSExpressionTypeFactory() {
    @Override
    public @Nullable JSType evaluate(@Nullable JSExpression expression) {
      // Same as TYPE_FACTORY but with contextual overloads on.
      return expression != null ? new JSPsiBasedTypeOfType(expression, true) : null;
    }

    @Override
    public String toString() {
      return "CONTEXTUAL_TYPE_FACTORY";
    }
  };
}
