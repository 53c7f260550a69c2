/*
 * Defines the service that infers generic type arguments in call return types, plus helpers that
 * read generic-inference state stored in a ProcessingContext under the Key constants below.
 * getEvaluator picks the implementation from the dialect-specific handlers of a PSI element, and
 * callers then use evaluateGenerics, evaluateGenericsFromQualifier or getEvaluationFunction.
 * GenericEvaluationContext carries the per-call options; its fields are final, and new variants
 * are made through copy constructors that replace one or two fields of an existing context. NO_OP
 * is an evaluator that hands back its input type unchanged.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeEvaluationFunction;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Service to evaluate generic types
 */
public interface JSGenericTypesEvaluator {
  /**
   * Generic mappings stored in a ProcessingContext under this key; their presence is what
   * isGenericProcessingInProgress tests.
   */
  public static final Key<JSGenericMappings> ourGenericArgumentsMapKey = Key.create("generic.arguments");
  public static final Key<Boolean> ourHadContravariantGenerics = Key.create("generic.had.contravariant");
  /**
   * A generic id paired with an arity, read back by getImpliedArity to match a specific generic
   * parameter type.
   */
  public static final Key<Pair<JSTypeGenericId, Integer>> impliedArity = Key.create("generic.implied.arity");
  public static final Key<Set<JSTypeGenericId>> nonWideningLiterals = Key.create("generic.non.widening.literals");
  public static final Key<Supplier<List<JSType>>> genericParametersProvider = Key.create("generic.parameters.provider");

  /**
   * A null context yields null from getGenericMappings, so the result is false, as the contract
   * states.
   */
  @Contract("null -> false")
  static boolean isGenericProcessingInProgress(@Nullable ProcessingContext context) {
    return getGenericMappings(context) != null;
  }

  @Nullable
  static JSGenericMappings getGenericMappings(@Nullable ProcessingContext context) {
    return context != null ? context.get(ourGenericArgumentsMapKey) : null;
  }

  @NotNull
  static JSGenericTypesEvaluator getEvaluator(@Nullable PsiElement context) {
    return JSDialectSpecificHandlersFactory.forElement(context).getGenericTypeEvaluator();
  }

  /**
   * Options for a single evaluation; since every field is final, a changed option needs a new
   * instance built from an existing one.
   */
  final class GenericEvaluationContext {
    /**
     * Both short constructors set this to -1.
     */
    public final int paramToSkip;
    public final JSExpectedTypeKind expectedTypeKind;
    public final Pair<JSTypeGenericId, Integer> impliedArity;
    /**
     * The basic constructors use a predicate that accepts every type, so no generic argument is
     * filtered out unless a copy constructor supplies one.
     */
    public final @NotNull Predicate<? super JSType> acceptableGenericArguments;
    public final @Nullable Supplier<List<JSType>> genericParametersProvider;
    public final @Nullable GenericErrorReporter reporter;

    public GenericEvaluationContext(@Nullable GenericErrorReporter reporter) {
      this(reporter, -1, JSExpectedTypeKind.EXPECTED);
    }

    public GenericEvaluationContext() {
      this(null, -1, JSExpectedTypeKind.EXPECTED);
    }
    /**
     * Starts with no implied arity and no generic parameters provider; only the reporter,
     * paramToSkip and expected kind come from the arguments.
     */
    public GenericEvaluationContext(@Nullable GenericErrorReporter reporter,
                                    int paramToSkip,
                                    JSExpectedTypeKind expectedTypeKind) {
      this.paramToSkip = paramToSkip;
      this.reporter = reporter;
      this.expectedTypeKind = expectedTypeKind;
      this.acceptableGenericArguments = (__)->true;
      this.impliedArity = null;
      this.genericParametersProvider = null;
    }

    /**
     * Passes null as the provider, so the new context drops any genericParametersProvider that
     * prev had while keeping its implied arity.
     */
    public GenericEvaluationContext(@NotNull GenericEvaluationContext prev,
                                    @NotNull Predicate<? super JSType> acceptableGenericArguments) {
      this(prev, acceptableGenericArguments, null);
    }

    /**
     * Copies paramToSkip, expected kind, reporter and implied arity from prev; only the predicate
     * and provider come from the arguments.
     */
    public GenericEvaluationContext(@NotNull GenericEvaluationContext prev,
                                    @NotNull Predicate<? super JSType> acceptableGenericArguments,
                                    @Nullable Supplier<List<JSType>> genericParametersProvider) {
      this.paramToSkip = prev.paramToSkip;
      this.expectedTypeKind = prev.expectedTypeKind;
      this.reporter = prev.reporter;
      this.impliedArity = prev.impliedArity;
      this.acceptableGenericArguments = acceptableGenericArguments;
      this.genericParametersProvider = genericParametersProvider;
    }

    /**
     * Copies everything from prev except the implied arity; passing null clears it.
     */
    public GenericEvaluationContext(@NotNull GenericEvaluationContext prev,
                                     @Nullable Pair<JSTypeGenericId, Integer> arity) {
      this.paramToSkip = prev.paramToSkip;
      this.expectedTypeKind = prev.expectedTypeKind;
      this.reporter = prev.reporter;
      this.acceptableGenericArguments = prev.acceptableGenericArguments;
      this.genericParametersProvider = prev.genericParametersProvider;
      this.impliedArity = arity;
    }
  }

  /**
   * Uses DEFAULT_CONTEXT, which has no reporter, paramToSkip -1 and the EXPECTED kind.
   */
  @Contract("!null,_,_->!null")
  default JSType evaluateGenerics(@Nullable JSType type,
                                  @Nullable JSExpression methodExpression,
                                  @Nullable PsiElement resolvedFunction) {
    return evaluateGenerics(type, methodExpression, resolvedFunction, DEFAULT_CONTEXT);
  }

  /**
   * Generic parameters in function call return type inferred based on runtime type of arguments and resolved function signature.
   */
  @Contract("!null, _, _, _ -> !null")
  JSType evaluateGenerics(@Nullable JSType type,
                          @Nullable JSExpression methodExpression,
                          @Nullable PsiElement resolvedFunction,
                          @NotNull GenericEvaluationContext context);

  /**
   * Generic parameters in function call return type inferred based on runtime type of arguments and resolved function signature.
   */
  @Contract("!null, _, _, _ -> !null")
  JSType evaluateGenerics(@Nullable JSType type,
                          @NotNull JSCallItem methodExpression,
                          @Nullable PsiElement resolvedFunction,
                          @NotNull GenericEvaluationContext context);

  @NotNull
  JSType evaluateGenericsFromQualifier(@NotNull JSType type, @NotNull JSExpression qualifier, @NotNull JSExpression methodExpression);

  @NotNull
  JSGenericTypeEvaluationFunction getEvaluationFunction(@NotNull JSCallLikeExpression callLikeExpression,
                                                        @NotNull PsiElement resolvedFunction,
                                                        @NotNull GenericEvaluationContext context);


  /**
   * Returns an arity only when the type is a generic parameter whose id equals the id stored under
   * impliedArity; otherwise -1. Example: with (T, 2) stored, type T yields 2, a generic parameter
   * U yields -1, and a non-generic type yields -1 before the context is read.
   */
  public static int getImpliedArity(@NotNull JSType type, @NotNull ProcessingContext context) {
    if (!(type instanceof JSGenericParameterType)) return -1;

    Pair<JSTypeGenericId, Integer> pair = context.get(impliedArity);
    if (pair == null) return -1;

    return pair.getFirst().equals(((JSGenericParameterType)type).getGenericId()) ? pair.getSecond() : -1;
  }

  /**
   * Shared by every call to the three-argument evaluateGenerics; its final fields cannot be
   * changed after construction.
   */
  GenericEvaluationContext DEFAULT_CONTEXT = new GenericEvaluationContext();

  /**
   * Every method returns the given type unchanged, and getEvaluationFunction returns SELF, so no
   * generic substitution takes place.
   */
  JSGenericTypesEvaluator NO_OP = new JSGenericTypesEvaluator(){

    @Override
    public JSType evaluateGenerics(@Nullable JSType type,
                                   @Nullable JSExpression methodExpression,
                                   @Nullable PsiElement resolvedFunction,
                                   @NotNull GenericEvaluationContext context) {
      return type;
    }

    @Override
    public @NotNull JSType evaluateGenericsFromQualifier(@NotNull JSType type,
                                                         @NotNull JSExpression qualifier,
                                                         @NotNull JSExpression methodExpression) {
      return type;
    }

    @Override
    public @NotNull JSGenericTypeEvaluationFunction getEvaluationFunction(@NotNull JSCallLikeExpression callLikeExpression,
                                                                          @NotNull PsiElement resolvedFunction,
                                                                          @NotNull GenericEvaluationContext context) {
      return JSGenericTypeEvaluationFunction.SELF;
    }

    @Override
    public JSType evaluateGenerics(@Nullable JSType type,
                                   @NotNull JSCallItem methodExpression,
                                   @Nullable PsiElement resolvedFunction,
                                   @NotNull GenericEvaluationContext context) {
      return type;
    }
  };

  /**
   * Receives user-facing inspection messages about generic evaluation errors when a context
   * carries a reporter.
   */
  public interface GenericErrorReporter {
    void error(@NotNull @InspectionMessage String message);
  }
}
