/*
 * Works out the type of a JavaScript or TypeScript reference expression lazily, as evaluation
 * tasks rather than a finished type. evaluate first checks three special forms (a `prototype`
 * access outside TypeScript, a JavaScript `constructor` access, and a CommonJS export reference).
 * Otherwise it resolves the reference, feeds each kept result to a sub-evaluator, and passes the
 * sub-evaluator's result elements to addTasksForResolveResults. That method narrows concrete types
 * with type guards and bundles evaluable-only types into an inner JSApplyResolveResultsType. When
 * that inner type is evaluated it loops back into addTasksForResolveResults, so evaluation unfolds
 * in rounds until no evaluable-only types remain.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationLogger;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluationResultProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeGuardEvaluator;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.util.NotNullFunction;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Special type for reference expressions.
 */
public final class JSReferenceExpressionType extends JSTypeOfPsiElementBase<JSReferenceExpression> implements JSEvaluableOnlyType {

  /**
   * Limit on resolve results for deep evaluation in JavaScript; with 4 JavaScript results
   * evaluateDeeply is false, while outside JavaScript it is always true whatever the count.
   */
  private static final int MAX_RESOLVE_RESULT_COUNT_TO_EVALUATE_DEEPLY = 3;

  public JSReferenceExpressionType(@NotNull JSReferenceExpression referenceExpression) {
    super(referenceExpression);
  }

  /**
   * Used only by copyWithNewSource, so a copy keeps the same reference expression and changes only
   * the type source.
   */
  private JSReferenceExpressionType(@NotNull JSReferenceExpression referenceExpression, @NotNull JSTypeSource typeSource) {
    super(referenceExpression, typeSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSReferenceExpressionType(getElement(), source);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext context) {
    JSReferenceExpression expression = getElement();
    String referenceName = expression.getReferenceName();

    // For `Foo.prototype` outside TypeScript with a reference qualifier, the result is the type of
    // `new Foo` plus an unknown element for `Foo`; any other qualifier falls through to ordinary
    // resolution below.
    if ("prototype".equals(referenceName) && !DialectDetector.isTypeScript(expression)) {
      JSExpression exprQualifier = expression.getQualifier();
      if (exprQualifier instanceof JSReferenceExpression) {
        JSType qualifierType = JSCodeBasedTypeFactory.getPsiBasedType(exprQualifier, context);
        JSApplyNewType type = new JSApplyNewType(qualifierType, JSTypeSourceFactory.createTypeSource(expression, true));

        JSEvaluationResultElement typeTask = JSEvaluationResultElement.fromType(type, context);
        JSEvaluationResultElement anyTask = getTaskForUnknownElement(exprQualifier, context);

        return JSEvaluationTasks.fromList(Arrays.asList(typeTask, anyTask));
      }
    }

    // In JavaScript, `x.constructor` where x has a named type not yet in static context gives that
    // same named type switched to static context, with strictness dropped; in any other case
    // evaluation continues below.
    if ("constructor".equals(referenceName) && DialectDetector.isJavaScript(expression)) {
      JSExpression qualifier = expression.getQualifier();
      if (qualifier != null) {
        JSType type = JSResolveUtil.getExpressionJSType(qualifier, context.isContextualOverloadEvaluation());
        if (type instanceof JSNamedType && ((JSNamedType)type).getJSContext() != JSContext.STATIC) {
          JSEvaluationResultElement constructorElement =
            JSEvaluationResultElement.fromType(((JSNamedType)type).copyWithJSContext(JSContext.STATIC),
                                               context.withCombinedStrictness(false));
          return constructorElement;
        }
      }
    }

    // An explicit export reference in JavaScript returns only the simulated `module.exports` and
    // `exports` namespaces and never resolves the reference.
    if (JSSymbolUtil.isExplicitExportReference(expression) && DialectDetector.isJavaScript(expression)) {
      return addDefaultExportNamespaces(expression, context);
    }

    ResolveResult[] resolveResults = getResolveResultsFromQualifier(expression);

    // Skipped results are not processed, but the full array still decides strictness, the
    // deep-evaluation count and the unknown-element check below.
    ResolveResult[] resultsToProcess = shouldSkipProcessing(resolveResults) ? ResolveResult.EMPTY_ARRAY : resolveResults;
    boolean isResolveStrict = JSResolveUtil.isResolveStrict(expression, resolveResults);

    JSEvaluateContext referenceContext = context.withCombinedStrictness(isResolveStrict).withProcessedExpression(expression);

    JSTypeEvaluator subEvaluator = JSTypeEvaluator.createEvaluator(expression, referenceContext);

    for (ResolveResult resolveResult : resultsToProcess) {
      // Each resolve result becomes zero or more result elements inside the sub-evaluator; the
      // collected elements are then turned into tasks together.
      subEvaluator.addTypeFromResolveResult(referenceName, resolveResult);
    }

    List<JSEvaluationTask> tasks = new ArrayList<>(3);

    // Counts the resolve results before any skipping, so a skipped set of 25 JavaScript results
    // still makes evaluateDeeply false.
    boolean evaluateDeeply = !DialectDetector.isJavaScript(expression) || resolveResults.length <= MAX_RESOLVE_RESULT_COUNT_TO_EVALUATE_DEEPLY;
    addTasksForResolveResults(subEvaluator.getResult().getResults(), evaluateDeeply, true, getSource(), referenceContext, tasks);

    // Additional types for the expression are added whatever the resolve results were.
    tasks.add(JSTypeEvaluator.getAdditionalTypes(expression, expression, referenceContext));

    // An unknown element is added when nothing was processed (no results, or a skipped set), or
    // when JSReferenceType asks for one based on the resolved elements; results with no element
    // are left out of that check.
    boolean addUnknownElement = resultsToProcess.length == 0 ||
                                JSReferenceType
                                  .addUnknownElementFromResolveResults(expression, ContainerUtil.mapNotNull(resolveResults, result -> result.getElement()));
    if (addUnknownElement) {
      tasks.add(getTaskForUnknownElement(expression, referenceContext));
    }
    return JSEvaluationTasks.fromList(tasks);
  }

  /**
   * Skips when there are several results and none is valid, or when there are 20 or more and they
   * are not a TypeScript declaration merge. For example, one invalid result is processed, while 25
   * valid results without merging are skipped.
   */
  private static boolean shouldSkipProcessing(ResolveResult @NotNull [] resolveResults) {
    if (resolveResults.length > 1 && !ContainerUtil.exists(resolveResults, result -> result.isValidResult())) {
      return true;
    }
    if (resolveResults.length < 20) {
      return false;
    }
    if (JSResolveUtil.isTypeScriptDeclarationMerging(resolveResults)) {
      return false;
    }
    return true;
  }

  /**
   * The two namespaces are built in static context for the containing file and given as additional
   * types rather than primary types.
   */
  private static @NotNull JSEvaluationTask addDefaultExportNamespaces(@NotNull JSReferenceExpression exportReference,
                                                                      @NotNull JSEvaluateContext context) {
    // module.exports = ... ; | exports.prop = ...
    // simulate types
    PsiFile file = exportReference.getContainingFile();

    JSQualifiedNameImpl moduleExportsName = JSQualifiedNameImpl.fromComponents("module", "exports");
    JSNamespace moduleExports = JSNamedTypeFactory.createNamespace(moduleExportsName, JSContext.STATIC, file, true, true, true);
    JSEvaluationResultElement moduleExportsType = JSEvaluationResultElement.fromAdditionalType(moduleExports, context);

    JSNamespace exports = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create("exports", null), JSContext.STATIC, file, true, true, true);
    JSEvaluationResultElement exportsType = JSEvaluationResultElement.fromAdditionalType(exports, context);

    return JSEvaluationTasks.fromList(List.of(moduleExportsType, exportsType));
  }

  /**
   * Trims module results only when at least one result is a TypeScript module and there is more
   * than one result.
   */
  private static ResolveResult @NotNull [] getResolveResultsFromQualifier(@NotNull JSReferenceExpression qualifier) {
    ResolveResult[] resolveResult = qualifier.multiResolve(false);

    boolean hasModules = false;
    for (ResolveResult result : resolveResult) {
      if (result.getElement() instanceof TypeScriptModule) {
        hasModules = true;
        break;
      }
    }

    if (hasModules && resolveResult.length > 1) {
      List<ResolveResult> newResults = new ArrayList<>(resolveResult.length);
      Set<String> visitedQualifiers = new HashSet<>();
      for (ResolveResult result : resolveResult) {
        PsiElement element = result.getElement();
        if (element instanceof TypeScriptModule module) {
          // Augmentations are dropped, and only the first module per qualified name is kept;
          // results that are not modules keep their place. For example, [module A, module A,
          // variable] becomes [module A, variable].
          if (!module.isAugmentation() && visitedQualifiers.add(module.getQualifiedName())) {
            newResults.add(result);
          }
        }
        else {
          newResults.add(result);
        }
      }
      // When nothing was dropped the original array is returned rather than a copy.
      ResolveResult[] results = newResults.size() == resolveResult.length ? resolveResult : newResults.toArray(ResolveResult.EMPTY_ARRAY);
      return results;
    }

    return resolveResult;
  }

  /**
   * @param evaluateDeeply              when set, ReferenceTypes are evaluated deeply
   * @param addGuardedTypeFromEmpty     when set, type guard will be applied to an empty result set if no non-empty evaluable elements were found
   */
  private void addTasksForResolveResults(@NotNull Collection<JSEvaluationResultElement> results,
                                         boolean evaluateDeeply,
                                         boolean addGuardedTypeFromEmpty,
                                         @NotNull JSTypeSource source,
                                         @NotNull JSEvaluateContext context,
                                         List<JSEvaluationTask> tasks) {
    // Set for each element whose own type is non-null, even when that type is later deferred; it
    // decides whether a guard is later applied to an empty result.
    boolean typeGuardAppliedAtLeastOnce = false;
    List<JSEvaluationTask> elementsFromResults = new ArrayList<>();
    List<JSEvaluationResultElement> evaluableElements = new ArrayList<>();
    for (JSEvaluationResultElement resultElement : results) {
      JSType type = resultElement.getType();
      // Evaluable-only types that are not property owners are deferred unchanged to the inner type
      // and get no guard here.
      if (isEvaluableType(type)) {
        evaluableElements.add(resultElement);
        continue;
      }
      JSEvaluateContext contextForResultElement = context.combineWith(resultElement.getEvaluateContext());

      JSType typeOrAdditionalType = resultElement.getTypeOrAdditionalType();
      // Elements with only an additional type skip generic substitution and guards and are passed
      // on as they are.
      if (type != null) {
        typeGuardAppliedAtLeastOnce = true;
        PsiElement resolvedElement = contextForResultElement.getSource();
        // Foreign generic parameters are substituted for this reference; if the context is not
        // strict but the substituted type is, strictness is removed throughout so a lax evaluation
        // does not yield a strict type.
        if (JSTypeUtils.hasForeignGenericParameter(type)) {
          type = JSGenericTypesEvaluator.getEvaluator(type.getSourceElement()).evaluateGenerics(type, myElement, null);
          if (!context.isStrict() && type.isSourceStrict()) {
            type = JSTypeUtils.copyWithStrictRecursive(type, false);
          }
        }

        // Substitution can produce an evaluable-only type; it is then deferred with the right
        // primary or additional flag, and nothing is emitted for it now.
        if (isEvaluableType(type)) {
          typeOrAdditionalType = null; // set incomplete result
          evaluableElements.add(resultElement.isAdditionalType()
                                ? JSEvaluationResultElement.fromAdditionalType(type, context)
                                : JSEvaluationResultElement.fromType(type, context));

        } else {
          // A concrete type is narrowed by type guards at this reference, using the element the
          // combined context came from.
          typeOrAdditionalType = JSTypeGuardEvaluator.applyToExpressionType(type, myElement, resolvedElement, contextForResultElement);
        }
      }
      if (typeOrAdditionalType != null) {
        elementsFromResults.add(new JSEvaluationResultElement(typeOrAdditionalType, resultElement.isAdditionalType(), contextForResultElement));
      }
    }

    // Every deferred element goes into one JSApplyResolveResultsType, whose constructor rejects an
    // empty collection. Its flag asks the next round to apply a guard to an empty result only if
    // no guard was applied at this level.
    if (!evaluableElements.isEmpty()) {
      boolean z = addGuardedTypeFromEmpty && !typeGuardAppliedAtLeastOnce;
      elementsFromResults.add(JSEvaluationResultElement.fromType(new JSApplyResolveResultsType(evaluableElements, evaluateDeeply, z, source), context));
    }

    tasks.add(JSEvaluationTasks.fromSet(elementsFromResults, isJavaScript()));

    // When no element had a primary type and none was deferred, a guard is applied with no
    // starting type to the single resolved element, and any result is added as non-strict.
    if (evaluableElements.isEmpty() && addGuardedTypeFromEmpty && !typeGuardAppliedAtLeastOnce) {
      JSReferenceExpression expression = getElement();
      JSEvaluateContext referenceContext = context.withProcessedExpression(expression);
      JSType typeFromGuard = JSTypeGuardEvaluator.applyToExpressionType(null, expression, expression.resolve(), referenceContext);
      if (typeFromGuard != null) {
        tasks.add(JSEvaluationResultElement.fromType(typeFromGuard, context.withCombinedStrictness(false)));
      }
    }
  }

  /**
   * A null type is not evaluable, and a property-owner type counts as concrete even when it is
   * evaluable-only.
   */
  private static boolean isEvaluableType(@Nullable JSType type) {
    return type instanceof JSEvaluableOnlyType && !(type instanceof JSPropertiesOwnerType);
  }

  /**
   * An inner, non-static class: each instance keeps its outer JSReferenceExpressionType, which it
   * uses for equality, hashing and detecting self-reference.
   */
  final class JSApplyResolveResultsType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType {

    @NotNull private final Collection<JSEvaluationResultElement> myResults;
    private final boolean myEvaluateDeeply;
    private final boolean myAddGuardedTypeFromEmpty;

    /**
     * Requires a non-empty collection whose elements each hold an evaluable-only primary or
     * additional type; anything else throws IllegalArgumentException.
     */
    JSApplyResolveResultsType(@NotNull Collection<JSEvaluationResultElement> results,
                              boolean evaluateDeeply,
                              boolean addGuardedTypeFromEmpty,
                              @NotNull JSTypeSource source) {
      super(source);
      if (results.isEmpty()) {
        throw new IllegalArgumentException("Can't be empty");
      }
      for (JSEvaluationResultElement result : results) {
        JSType type = result.getTypeOrAdditionalType();
        if (!isEvaluableType(type)) {
          throw new IllegalArgumentException("Only evaluable types are allowed");
        }
      }
      myResults = results;
      myEvaluateDeeply = evaluateDeeply;
      myAddGuardedTypeFromEmpty = addGuardedTypeFromEmpty;
    }

    @Override
    protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
      return new JSApplyResolveResultsType(myResults, myEvaluateDeeply, myAddGuardedTypeFromEmpty, source);
    }

    @Override
    protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
      JSApplyResolveResultsType other = (JSApplyResolveResultsType) type;
      // Two instances match only if their outer reference types are equivalent and their results
      // and both flags are equal.
      if (!getReferenceExpressionType().isEquivalentTo(other.getReferenceExpressionType(), context, allowResolve)) return false;

      return myResults.equals(other.myResults) &&
             myEvaluateDeeply == other.myEvaluateDeeply &&
             myAddGuardedTypeFromEmpty == other.myAddGuardedTypeFromEmpty;
    }

    @NotNull
    JSReferenceExpressionType getReferenceExpressionType() {
      return JSReferenceExpressionType.this;
    }

    @Override
    protected int hashCodeImpl() {
      // Includes the outer type so the hash agrees with isEquivalentToWithSameClass.
      return Objects.hash(JSTypeHashCodeUtil.getHashCode(myResults),
                          getReferenceExpressionType(),
                          myEvaluateDeeply,
                          myAddGuardedTypeFromEmpty);
    }

    @Override
    public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
      // Visits both the primary and the additional type of every element, so visitors such as
      // hasSameReference see nested types.
      for (JSEvaluationResultElement result : myResults) {
        JSType type = result.getType();
        if (type != null) {
          type.accept(visitor);
        }
        JSType additionalType = result.getAdditionalType();
        if (additionalType != null) {
          additionalType.accept(visitor);
        }
      }
    }

    /**
     * Each stored element is either replaced by an unknown element (shallow mode and not a
     * resolve-result type) or evaluated into the shared processor. The processed results then
     * re-enter addTasksForResolveResults, which may build another inner type for whatever is still
     * evaluable.
     */
    @Override
    public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext context) {
      List<JSEvaluationTask> newTasks = new ArrayList<>();

      JSTypeEvaluationResultProcessor resultProcessor = new JSTypeEvaluationResultProcessor();

      JSReferenceExpression expression = getElement();
      JSEvaluateContext referenceContext = context.withProcessedExpression(expression);
      for (JSEvaluationResultElement resultElement : this.myResults) {
        JSType type = resultElement.getType();
        assert type != null;

        JSEvaluateContext resultElementContext = referenceContext.combineWith(resultElement.getEvaluateContext());

        if (!myEvaluateDeeply && !isResolveResultType(type)) {
          // add unknown element instead of evaluating
          newTasks.add(getTaskForUnknownElement(expression, resultElementContext));
        } else {
          // recurse
          JSEvaluableOnlyType evaluableType = (JSEvaluableOnlyType) type;
          JSEvaluationTask task = evaluableType.evaluate(resultElementContext);
          task.applyWithContext(resultProcessor, resultElementContext);
        }
      }

      // Results that contain an inner type of the same outer reference are dropped, which stops a
      // reference from feeding itself into endless rounds.
      Collection<JSEvaluationResultElement> newResults = ContainerUtil.filter(resultProcessor.getResult().getResults(), er -> isNotSameReference(er));
      addTasksForResolveResults(newResults, myEvaluateDeeply, myAddGuardedTypeFromEmpty, getSource(), referenceContext, newTasks);

      return JSEvaluationTasks.fromSet(newTasks, isJavaScript());
    }

    /**
     * Searches the whole type tree and stops descending once a match is found; it compares outer
     * reference types with equals.
     */
    private boolean hasSameReference(@NotNull JSType type) {
      Ref<Boolean> found = Ref.create(false);

      type.accept(new JSRecursiveTypeVisitor() {
        @Override
        public void visitJSType(@NotNull JSType o) {
          if (found.get()) return;

          if (o instanceof JSApplyResolveResultsType && ((JSApplyResolveResultsType)o).getReferenceExpressionType().equals(getReferenceExpressionType())) {
            found.set(true);
          }
          else {
            super.visitJSType(o);
          }
        }
      });

      return found.get();
    }

    /**
     * A resolve-result type is a PSI-based type-of type whose element is not an expression that is
     * evaluated as an expression.
     */
    private static boolean isResolveResultType(@NotNull JSType type) {
      if (!(type instanceof JSPsiBasedTypeOfType)) return false;

      PsiElement element = ((JSPsiBasedTypeOfType)type).getElement();
      if (element instanceof JSExpression && JSTypeEvaluator.isEvaluatedAsExpression((JSExpression)element)) return false;

      return true;
    }

    /**
     * Changed types become an unknown element in shallow mode unless they are resolve-result
     * types; otherwise they keep their flag and context, and unchanged elements are kept as they
     * are.
     */
    public @NotNull List<JSEvaluationResultElement> transformResults(@NotNull NotNullFunction<? super JSType, ? extends JSType> converter) {
      if (myResults.isEmpty()) return Collections.emptyList();

      final JSTypeEvaluationResult newTypeEvaluationResult = new JSTypeEvaluationResult();
      for (JSEvaluationResultElement result : myResults) {
        JSType type = result.getTypeOrAdditionalType();
        JSType transformedType = converter.fun(type);

        if (transformedType != type) {
          result = (!myEvaluateDeeply && !isResolveResultType(transformedType))
                   ? getTaskForUnknownElement(myElement, result.getEvaluateContext())
                   : new JSEvaluationResultElement(transformedType, result.isAdditionalType(), result.getEvaluateContext());
        }
        newTypeEvaluationResult.addResultElement(result);
      }

      return newTypeEvaluationResult.getResults();
    }

    public boolean isEmpty() {
      return myResults.isEmpty();
    }

    @Override
    public String toString() {
      // Names the reference expression in evaluation logs.
      return "JSApplyResolveResultsType[" + JSEvaluationLogger.toPresentable(getElement()) + "]";
    }

    /**
     * Negated form of hasSameReference, used as the filter predicate in evaluate.
     */
    private boolean isNotSameReference(JSEvaluationResultElement er) {
      JSType type = er.getTypeOrAdditionalType();
      return !hasSameReference(type);
    }
  }
}
