/*
 * Works out the final types of a JavaScript element or type and feeds them to a base processor. An
 * evaluable-only type is first unwrapped by the resolver into result elements. Each element is
 * marked either as a main type or as an additional type. Main types first pass through every
 * framework indexing handler; then both kinds go through the same preparation chain before
 * reaching the base processor. The preparation chain does substitution, generics evaluation,
 * strictness relaxing, optimization, freshness removal and repeated substitution. The static
 * evaluateTypes methods are the entry points that build the starting type, the context and the
 * resolver.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSQualifiedExpression;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralType;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSPropertiesOwnerType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Processor which prepares and unwraps {@link JSType}s before passing them to a base processor
 */
public final class JSCompleteTypeEvaluationProcessor implements JSTypeProcessor {
  /**
   * Counts qualifier steps only; call expressions are walked through without being counted, so the
   * chain may be longer than this in total nodes.
   */
  private static final int QUALIFIER_CHAIN_LENGTH_LIMIT = 100;
  private @NotNull final JSEvaluableTypeResolver myEvaluableTypeResolver;
  private @NotNull final JSTypeProcessor myBaseProcessor;

  public JSCompleteTypeEvaluationProcessor(@NotNull JSTypeProcessor baseProcessor, @NotNull JSEvaluableTypeResolver evaluableTypeResolver) {
    myBaseProcessor = baseProcessor;
    myEvaluableTypeResolver = evaluableTypeResolver;
  }

  /**
   * Non-evaluable types skip unwrapping and go straight to doAddType. Each unwrapped element is
   * handled with its own evaluate context rather than the incoming one.
   */
  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    if (type instanceof JSEvaluableOnlyType) {
      JSTypeEvaluationResult result = myEvaluableTypeResolver.unwrapRecursively((JSEvaluableOnlyType)type, false, context);
      for (JSEvaluationResultElement resultElement : result.getResults()) {
        JSType resultType = resultElement.getTypeOrAdditionalType();
        if (resultElement.isAdditionalType()) {
          processAdditionalType(resultType, resultElement.getEvaluateContext());
        }
        else {
          doAddType(resultType, resultElement.getEvaluateContext());
        }
      }
    }
    else {
      doAddType(type, context);
    }
  }

  /**
   * Framework handlers run before preparation, so they see the type before substitution and
   * generics evaluation. Additional types never reach these handlers.
   */
  private void doAddType(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.getIndexingHandlers()) {
      type = handler.adjustTypeBeforeAdd(type, context);
    }

    type = applyContextAndPrepare(type, context);

    passToBaseProcessor(type, false, context);
  }

  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    type = applyContextAndPrepare(type, evaluateContext);
    passToBaseProcessor(type, true, evaluateContext);
  }

  /**
   * Steps run in a fixed order, and the last step runs only after generics and composite
   * optimization may have produced new evaluable-only types. Properties-owner types are never
   * substituted here.
   */
  private static @NotNull JSType applyContextAndPrepare(@NotNull JSType type,
                                                        @NotNull JSEvaluateContext context) {
    if (type instanceof JSEvaluableType && !(type instanceof JSPropertiesOwnerType)) {
      type = type.substitute(context.targetFile);
    }

    type = JSGenericTypesEvaluator.getEvaluator(type.getSourceElement()).evaluateGenerics(type, context.getProcessedExpression(), null);
    // Only a non-strict context relaxes a source-strict type; a strict context keeps the type
    // unchanged.
    if (!context.isStrict() && type.isSourceStrict()) {
      type = JSTypeUtils.copyWithStrictRecursive(type, false);
    }
    type = JSCompositeTypeFactory.optimizeTypeForSubstitute(type, context.getProcessedExpression());

    if (type instanceof JSFreshObjectLiteralType && context.getSource() instanceof JSVariable) {
      // fresh literal type is important only for object literal expression, not for variable
      type = ((JSFreshObjectLiteralType)type).removeFreshness();
    }

    type = substituteEvaluableOnlyType(type, context);

    return type;
  }

  /**
   * Substitutes against the target file until the type is no longer evaluable-only, or is a
   * properties-owner type. If substitution returns a type already seen in the loop, it gives up
   * and returns an any-type built from the type's source, so a self-referencing substitution
   * cannot loop forever.
   */
  private static @NotNull JSType substituteEvaluableOnlyType(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    if (!(type instanceof JSEvaluableOnlyType) || type instanceof JSPropertiesOwnerType) {
      return type;
    }

    type = type.substitute(context.targetFile);
    if (!(type instanceof JSEvaluableOnlyType) || type instanceof JSPropertiesOwnerType) {
      return type;
    }

    // keep substituting until a non-evaluable type is reached or a cycle is detected
    final Set<JSType> visited = new HashSet<>();
    // The loop stops as soon as substitution yields a type already in the set; visited.add returns
    // false for an equal type.
    while (type instanceof JSEvaluableOnlyType && !(type instanceof JSPropertiesOwnerType) && visited.add(type)) {
      type = type.substitute(context.targetFile);
    }

    if (type instanceof JSEvaluableOnlyType && !(type instanceof JSPropertiesOwnerType)) {
      return JSAnyType.get(type.getSource());
    }

    return type;
  }

  /**
   * Still forwards the type even after logging. An evaluable-only type is an error unless it is a
   * properties-owner type and the resolver was built to pass those through.
   */
  private void passToBaseProcessor(@NotNull JSType type, boolean isAdditionalType, @NotNull JSEvaluateContext context) {
    if (type instanceof JSEvaluableOnlyType) {
      if (!(type instanceof JSPropertiesOwnerType) || !myEvaluableTypeResolver.willPassPropertiesOwnerTypes()) {
        Logger.getInstance(JSCompleteTypeEvaluationProcessor.class)
          .error("Unwrapped type: " + JSEvaluationLogger.toPresentable(type));
      }
    }
    if (isAdditionalType) {
      myBaseProcessor.processAdditionalType(type, context);
    }
    else {
      myBaseProcessor.process(type, context);
    }
  }

  /**
   * For a JavaScript expression whose qualifier chain exceeds the limit, the processor receives
   * one simple any-type and no evaluation happens. Otherwise evaluation runs inside the
   * target-file evaluation location, starting from the element's PSI-based type.
   */
  public static void evaluateTypes(@NotNull PsiElement element,
                                   @Nullable PsiFile targetFile,
                                   @NotNull JSTypeProcessor typeProcessor,
                                   boolean passPropertiesOwnerTypes) {
    JSEvaluateContext evaluateContext = new JSEvaluateContext(targetFile);
    if (element instanceof JSExpression expr && DialectDetector.isJavaScript(element) && isTooLongQualifierChain(expr)) {
      // skip qualifier chains with too many elements
      typeProcessor.process(JSAnyType.getSimple(), evaluateContext);
      return;
    }
    JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(targetFile, () -> {
      JSPsiBasedTypeOfType type = JSCodeBasedTypeFactory.getPsiBasedType(element, evaluateContext);
      evaluateTypes(type, evaluateContext, typeProcessor, passPropertiesOwnerTypes);
    });
  }

  /**
   * Builds a fresh processor and a complete resolver on each call. passPropertiesOwnerTypes
   * decides whether properties-owner types may reach typeProcessor without an error being logged.
   */
  public static void evaluateTypes(@NotNull JSType type,
                                   @NotNull JSEvaluateContext evaluateContext,
                                   @NotNull JSTypeProcessor typeProcessor,
                                   boolean passPropertiesOwnerTypes) {
    JSCompleteTypeEvaluationProcessor processor =
      new JSCompleteTypeEvaluationProcessor(typeProcessor, JSEvaluableTypeResolver.complete(passPropertiesOwnerTypes));
    processor.process(type, evaluateContext);
  }

  /**
   * Walks from the expression toward its innermost qualifier. Each step through a qualified
   * expression adds one to the count; a call only swaps in its method expression. Any other node,
   * including a null qualifier, ends the walk with false. The walk returns true on the 101st
   * counted step.
   */
  private static boolean isTooLongQualifierChain(@NotNull JSExpression expression) {
    JSExpression qualifier = expression;
    int count = 0;
    while (true) {
      if (qualifier instanceof JSCallExpression) {
        qualifier = ((JSCallExpression)qualifier).getMethodExpression();
        continue;
      } else if (qualifier instanceof JSQualifiedExpression) {
        qualifier = ((JSQualifiedExpression)qualifier).getQualifier();
      } else {
        return false;
      }
      if (++count > QUALIFIER_CHAIN_LENGTH_LIMIT) {
        return true;
      }
    }
  }

  private static final class JSEvaluationResultElementKey {
    private final @NotNull JSResolvedTypeId myTypeId;
    private final boolean myIsAdditionalType;
    private final @NotNull JSEvaluateContext myContext;

    private JSEvaluationResultElementKey(@NotNull JSType type, boolean isAdditionalType, @NotNull JSEvaluateContext context) {
      myTypeId = type.getResolvedTypeId();
      myIsAdditionalType = isAdditionalType;
      myContext = context;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      JSEvaluationResultElementKey key = (JSEvaluationResultElementKey)o;
      return myIsAdditionalType == key.myIsAdditionalType &&
             myTypeId.equals(key.myTypeId) &&
             myContext.equals(key.myContext);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myTypeId, myIsAdditionalType, myContext);
    }
  }
}
