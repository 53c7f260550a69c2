/*
 * Picks which TypeScript overload or call/construct signature a call refers to, and computes arity
 * facts and compatibility between signatures. One path resolves the callee reference, prefers ES6
 * constructors of resolved classes for `new`, and otherwise gathers candidate functions and lets
 * JSTypeSignatureChooser pick one. A second path (resolveFunctions, resolveOverloads,
 * resolveAnyFunction) picks overloads around an arbitrary element and caches the choice on the
 * call expression. calculatePossibleFunctionForVariable follows a variable's type annotation
 * through type references, aliases, object literals and typeof types to collect call signatures,
 * sharing one visited set to stop cycles. The only shared state is the static comparators, the
 * rest-count sentinel and the cache key and provider.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeWithSignature;
import com.intellij.lang.javascript.ecmascript6.types.TypeScriptOverloadContextualType;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitOverloadedAliasElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCacheableTypeTransformerResolvedIdBase;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSRestType;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSpreadType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOfJSTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptSignatureChooser {

  /**
   * Elements that are not TypeScriptCompileTimeType get key -1 and sort before those that are;
   * ties are broken the same way with TypeScriptModule placed last. Since instanceof is false for
   * null, a null element ranks with the non-type elements.
   */
  private static final Comparator<PsiElement> FUNCTIONS_FIRST =
    Comparator.<PsiElement, Integer>comparing(el -> el instanceof TypeScriptCompileTimeType ? 1 : -1)
              .thenComparing(el -> el instanceof TypeScriptModule ? 1 : -1);
  /**
   * Applies FUNCTIONS_FIRST to the elements behind two resolve-result processors, so function-like
   * results come before type and module declarations.
   */
  public static final Comparator<ResolveResultSink.JSResolveResultForSymbolProcessor> FUNCTIONS_FIRST_RESOLVE_RESULT =
    (o1, o2) -> FUNCTIONS_FIRST.compare(o1.getResolveResult().getElement(), o2.getResolveResult().getElement());

  /**
   * Sentinel returned by getMaxArgumentCount for an unbounded trailing rest parameter; because it
   * equals Integer.MAX_VALUE, every real argument count is at most it.
   */
  public static final int HAS_REST_ARG = Integer.MAX_VALUE;

  /**
   * The candidate must be a TypeScriptFunction, since the cast is unconditional. Overloads are
   * chosen by argument types alone, with no call expression; a null argument list counts as empty.
   */
  @NotNull
  public static JSResolveResult getOverloadSignatureForImplementation(@NotNull PsiElement functionCandidate,
                                                                      @Nullable List<JSType> arguments) {
    List<TypeScriptFunction> overloads = ((TypeScriptFunction)functionCandidate).getOverloadDeclarations();
    JSFunctionItem resolved = new JSTypeSignatureChooser(functionCandidate, ContainerUtil.notNullize(arguments), null, JSTypeDeclaration.EMPTY_ARRAY).chooseOverloadFunction(overloads, true);
    if (resolved != null) {
      return new JSResolveResult(resolved);
    }
    // With no matching overload the result still points somewhere useful, at the first overload or
    // at the implementation when it has none, flagged as an argument type mismatch.
    PsiElement element = !overloads.isEmpty() ? overloads.get(0) : functionCandidate;
    return new JSResolveResult(element, null, JSResolveResult.ProblemKind.ARGUMENT_TYPES_MISMATCH);
  }

  /**
   * False for null and for anything that is not a TypeScriptFunction.
   */
  public static boolean isOverloadImplementation(@Nullable PsiElement function) {
    return function instanceof TypeScriptFunction && ((TypeScriptFunction)function).isOverloadImplementation();
  }

  /**
   * Applies only to a reference whose parent is a call expression; all resolve targets are
   * collected and handed to the general overload with forResolve set to true.
   */
  @NotNull
  public static List<JSFunctionWithSubstitutor> resolveConstructorOrCallSignature(@NotNull PsiElement referenceExpression) {
    if (!(referenceExpression instanceof JSReferenceExpression methodExpression) || !(referenceExpression.getParent() instanceof JSCallExpression)) {
      return ContainerUtil.emptyList();
    }

    ResolveResult[] resolveResults = methodExpression.multiResolve(false);
    Collection<PsiElement> elements = JSResolveResult.toElements(resolveResults);

    return resolveConstructorOrCallSignature(methodExpression, (JSCallExpression)referenceExpression.getParent(), elements, true);
  }

  /**
   * Order matters: alias proxies are unwrapped first so that the later instanceof checks see the
   * real declarations. For `new`, class constructors win whenever any are found; otherwise
   * signature choice needs exactly one resolve target, and several targets give an empty list.
   */
  @NotNull
  public static List<JSFunctionWithSubstitutor> resolveConstructorOrCallSignature(@NotNull JSReferenceExpression methodExpression,
                                                                                  @NotNull JSCallExpression callExpression,
                                                                                  @NotNull Collection<PsiElement> _resolveResults,
                                                                                  boolean forResolve) {
    // Checked on the original results, because after unwrapping the proxies are gone but the flag
    // is still needed below.
    boolean hasAliases = ContainerUtil.exists(_resolveResults, r -> r instanceof TypeScriptProxyImplicitElementWithBackingItem);
    if (hasAliases) {
      _resolveResults = TypeScriptImplicitOverloadedAliasElement.unwrapElements(_resolveResults);
    }
    if (callExpression instanceof JSNewExpression) {
      List<JSFunctionItem> resolveElements = getConstructorsForResolveElements(methodExpression, _resolveResults);
      if (!resolveElements.isEmpty()) return ContainerUtil.map(resolveElements, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
    }

    if (_resolveResults.size() == 1) {
      PsiElement functionCandidate = ContainerUtil.getFirstItem(_resolveResults);
      // A plain JSFunction is handled here only when it came through an alias proxy; other
      // candidates must be non-functions such as variables or types, and must belong to a
      // TypeScript dialect.
      if (functionCandidate != null && (!(functionCandidate instanceof JSFunction) || hasAliases) && DialectDetector.isTypeScript(functionCandidate)) {
        return getCallSignatures(functionCandidate, callExpression, forResolve);
      }
    }

    return ContainerUtil.emptyList();
  }

  /**
   * Collects ES6 constructors from every resolved JSClass, ignoring results that are not classes
   * and constructor elements that are not JSFunctionItem. Returns an empty list when nothing is
   * found.
   */
  @NotNull
  private static List<JSFunctionItem> getConstructorsForResolveElements(@NotNull JSReferenceExpression methodExpression, @NotNull Collection<PsiElement> _resolveResults) {
    if (!_resolveResults.isEmpty()) {
      final List<PsiElement> result = new SmartList<>();
      for (PsiElement psiElement : _resolveResults) {
        if (psiElement instanceof JSClass) {
          ResolveResult[] constructors = JSClassUtils.resolveES6Constructor((JSClass)psiElement, methodExpression);
          Collection<PsiElement> ctors = JSResolveResult.toElements(constructors);

          if (!ctors.isEmpty()) {
            result.addAll(ctors);
          }
        }
      }

      if (!result.isEmpty()) {
        return ContainerUtil.mapNotNull(result, el -> el instanceof JSFunctionItem ? (JSFunctionItem)el : null);
      }
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Computes every function/substitutor pair reachable from the candidate at the call's method
   * expression and lets the chooser pick one function item. The pair is then found again by
   * identity, so the substitutor computed with it is kept. Returns empty if nothing is chosen or
   * the chosen item is not among the pairs.
   */
  @NotNull
  private static List<JSFunctionWithSubstitutor> getCallSignatures(@NotNull PsiElement functionCandidate,
                                                                   @NotNull JSCallExpression callExpression, boolean forResolve) {
    Collection<JSFunctionWithSubstitutor> functionWithSubstitutors =
      JSStubBasedPsiTreeUtil.calculatePossibleFunctions(functionCandidate, callExpression.getMethodExpression(), false);
    List<JSFunctionItem> functionItems = ContainerUtil.map(functionWithSubstitutors, el -> el.myFunctionItem);
    JSFunctionItem functionItem = new JSTypeSignatureChooser(callExpression).chooseOverloadFunction(functionItems, forResolve);
    if (functionItem != null) {
      for (JSFunctionWithSubstitutor withSubstitutor : functionWithSubstitutors) {
        if (withSubstitutor.myFunctionItem == functionItem) {
          return ContainerUtil.createMaybeSingletonList(withSubstitutor);
        }
      }
    }

    return ContainerUtil.emptyList();
  }

  /**
   * Counts leading required parameters and stops at the first optional one. A rest parameter also
   * ends the count; it adds one only when typed as a rest of a tuple with at least one non-spread
   * element. Examples: (a, b?, c) gives 1; (a, ...r: [number, ...string[]]) gives 2; (a, ...r:
   * string[]) gives 1. At most one is added however many fixed elements the tuple has.
   */
  public static int getMinArgumentCount(@NotNull List<? extends JSParameterTypeDecorator> parameters) {
    if (parameters.isEmpty()) return 0;

    int minArgumentCount = 0;

    for (JSParameterTypeDecorator element : parameters) {
      if (element.isOptional()) break;

      if (!element.isRest()) {
        minArgumentCount++;
      }
      else {
        if (element.getSimpleType() instanceof JSRestType restType) {
          if (restType.getInnerType() instanceof JSTupleType innerTuple) {
            if (ContainerUtil.exists(innerTuple.getTypes(), t-> !(t instanceof JSSpreadType))) {
              minArgumentCount++;
            }
          }
        }

        break;
      }
    }

    return minArgumentCount;
  }

  public static int getMaxArgumentCount(@NotNull List<? extends JSParameterTypeDecorator> parameters) {
    final int size = parameters.size();
    if (size == 0) return 0;

    final JSParameterTypeDecorator lastParameter = ContainerUtil.getLastItem(parameters);
    // The list is non-empty here, so this is reached only when the last element itself is null.
    if (lastParameter == null) return size;

    // A trailing rest parameter makes the count unbounded, unless it is typed as a tuple.
    if (!lastParameter.isRest()) return size;
    JSType restType = lastParameter.getSimpleType();
    // Accepts a tuple either wrapped in JSRestType or stored directly. Example: (a, ...r: [x, y])
    // whose tuple max length is 2 gives 1 + 2 = 3.
    if (restType instanceof JSRestType) restType = ((JSRestType)restType).getInnerType();
    return restType instanceof JSTupleType ? getMaxCountWithTuple(size - 1, restType) : HAS_REST_ARG;
  }

  /**
   * Array variant without tuple handling: a rest parameter always ends the count without adding to
   * it, unlike the list variant above.
   */
  public static int getMinArgumentCount(JSParameterItem @NotNull [] parameters) {
    if (parameters.length == 0) return 0;
    int minArgumentCount = 0;

    for (JSParameterItem element : parameters) {
      if (element.isOptional()) break;

      if (!element.isRest()) {
        minArgumentCount++;
      }
      else {
        break;
      }
    }

    return minArgumentCount;
  }

  /**
   * An open-ended tuple reports Integer.MAX_VALUE, which is passed on unchanged, so count +
   * maxLength cannot overflow and the result equals HAS_REST_ARG. A non-tuple type leaves the
   * count as it is.
   */
  private static int getMaxCountWithTuple(int count, @Nullable JSType simpleType) {
    if (simpleType instanceof JSTupleType) {
      final int maxLength = ((JSTupleType)simpleType).getMaxLength();
      return maxLength == Integer.MAX_VALUE ? Integer.MAX_VALUE : (count + maxLength);
    }
    return count;
  }

  /**
   * Linear scan that returns the first signature in list order that compareSignaturesIdentical
   * accepts, or null if none does.
   */
  public static JSRecordType.@Nullable CallSignature findMatchedSignature(@NotNull List<? extends JSRecordType.CallSignature> signatures,
                                                                          JSRecordType.@NotNull CallSignature signature,
                                                                          boolean partialMatching,
                                                                          boolean ignoreReturnType) {
    for (JSRecordType.CallSignature type : signatures) {
      if (compareSignaturesIdentical(type, signature, partialMatching, ignoreReturnType)) {
        return type;
      }
    }
    return null;
  }

  /**
   * All-or-nothing: each row of the table must yield a match, with the given signature standing in
   * for the row at workingIndex. Other rows use partial matching and ignore return types. Example
   * with three rows and workingIndex 1: [match from row 0, signature, match from row 2], or an
   * empty list if row 0 or row 2 has no match.
   */
  @NotNull
  public static List<JSRecordType.CallSignature> findMatchingSignatures(@NotNull List<? extends List<JSRecordType.CallSignature>> table, JSRecordType.@NotNull CallSignature signature, int workingIndex) {
    List<JSRecordType.CallSignature> result = new SmartList<>();
    for (int i = 0; i < table.size(); i++) {
      List<JSRecordType.CallSignature> signatures = table.get(i);
      final JSRecordType.CallSignature matched = i == workingIndex ? signature : findMatchedSignature(signatures, signature, true, true);
      if (matched == null) {
        return ContainerUtil.emptyList();
      }
      result.add(matched);
    }
    return result;
  }

  /**
   * Accepts right away if the signatures are equivalent. Otherwise the arities must fit
   * (isMatchingSignature), then each source parameter type must relate to the target parameter at
   * the same position. Past the end of the target list it must relate to the target's rest element
   * type. Return types are compared last unless ignoreType is set.
   */
  private static boolean compareSignaturesIdentical(JSRecordType.@NotNull CallSignature source,
                                                    JSRecordType.@NotNull CallSignature target,
                                                    boolean partialMatching,
                                                    boolean ignoreType) {
    if (source.isEquivalentTo(target, null, true)) {
      return true;
    }
    if (!isMatchingSignature(source, target, partialMatching)) {
      return false;
    }

    List<JSParameterTypeDecorator> lParameters = source.getParameterTypeDecorators();
    List<JSParameterTypeDecorator> rParameters = target.getParameterTypeDecorators();
    final int rLength = rParameters.size();
    // Used only as the context for the any type that getRestComponentType returns when the target
    // has no rest parameter.
    final PsiElement element = source.getMemberSource().getSingleElement();
    for (int i = 0; i < lParameters.size(); i++) {
      final JSParameterTypeDecorator lDecorator = lParameters.get(i);
      final JSParameterTypeDecorator rDecorator = rLength > i ? rParameters.get(i) : null;

      final JSType lParameterType = lDecorator.getSimpleType();
      // Example: source (a: string, b: number) against target (a: string, ...r: number[]); at i =
      // 1 the target has only one parameter, so b is checked against the rest component type.
      final JSType rParameterType = rDecorator == null ? getRestComponentType(rParameters, element) : rDecorator.getSimpleType();
      if (!TypeScriptTypeRelations.isTypeRelatedTo(lParameterType, rParameterType, null)) {
        return false;
      }
    }
    if (!ignoreType) {
      final JSType sourceReturnType = source.getReturnType();
      final JSType targetReturnType = target.getReturnType();
      return TypeScriptTypeRelations.isTypeRelatedTo(sourceReturnType, targetReturnType, null);
    }
    return true;
  }

  /**
   * Null for an empty list. For a typed trailing rest parameter, gives its indexable component,
   * such as the element type of an array. Otherwise, including lists without any rest parameter,
   * gives any, so extra parameters compare against any.
   */
  @Nullable
  public static JSType getRestComponentType(@NotNull List<? extends JSParameterTypeDecorator> parameters, PsiElement context) {
    final int size = parameters.size();
    if (size == 0) return null;
    final JSParameterTypeDecorator last = parameters.get(size - 1);

    return last.isRest() && last.getSimpleType() != null ? JSTypeUtils.getIndexableComponentType(last.getSimpleType())
                                                         : JSAnyType.get(context);
  }

  /**
   * An exact match needs equal parameter counts, equal minimum counts and the same rest-ness. A
   * partial match needs the source to require no more arguments than the target, plus either a
   * source rest the target lacks, or equal rest-ness with at least as many source parameters.
   * Example: source (a, b?) and target (a) have sizes 2 and 1 and minimums 1 and 1, so they match
   * only when partial is set.
   */
  public static boolean isMatchingSignature(JSRecordType.@NotNull CallSignature source,
                                            JSRecordType.@NotNull CallSignature target,
                                            boolean partial) {
    final List<JSParameterTypeDecorator> sourceParameters = source.getParameterTypeDecorators();
    final int minSource = getMinArgumentCount(sourceParameters);
    final List<JSParameterTypeDecorator> targetParameters = target.getParameterTypeDecorators();
    final int minTarget = getMinArgumentCount(targetParameters);
    final boolean sourceHasRestParameter = hasRestParameter(sourceParameters);
    final boolean targetHasRestParameter = hasRestParameter(targetParameters);

    if (sourceParameters.size() == targetParameters.size() && minSource == minTarget && sourceHasRestParameter == targetHasRestParameter) {
      return true;
    }
    if (partial) {
      if (minSource <= minTarget) {
        if (sourceHasRestParameter && !targetHasRestParameter) {
          return true;
        }
        if (sourceHasRestParameter == targetHasRestParameter) {
          return sourceParameters.size() >= targetParameters.size();
        }
      }
    }
    return false;
  }

  /**
   * True only when the last parameter is a rest parameter.
   */
  private static boolean hasRestParameter(@NotNull List<? extends JSParameterTypeDecorator> parameters) {
    return !parameters.isEmpty() && parameters.get(parameters.size() - 1).isRest();
  }

  /**
   * Decides whether a type may carry call signatures. Function types always do; generics whose
   * base resolves only to TypeScript classes never do. Named types need an interface declaring a
   * call signature, and record types count only when they come from an object type literal. Unions
   * and intersections count if any member does; other types count for `new`, or when they are not
   * JSUtilType.
   */
  @Contract("null,_ -> false")
  public static boolean typeCanHaveExplicitCallSignatures(@Nullable JSType typeToResolveSignature, boolean newExpression) {
    if (typeToResolveSignature == null) return false;
    if (typeToResolveSignature instanceof JSFunctionType) return true;

    if (typeToResolveSignature instanceof JSGenericTypeImpl) {
      final JSType type = ((JSGenericTypeImpl)typeToResolveSignature).getType();

      if (type instanceof JSTypeImpl) {
        final JSTypeImpl impl = (JSTypeImpl)type;
        final JSResolvedTypeInfo info = impl.resolveType();
        final Collection<? extends PsiElement> declarations = info.getDeclarations();

        if (!declarations.isEmpty() && ContainerUtil.and(declarations, d -> d instanceof TypeScriptClass)) {
          return false; // generic class types are not treated as callable
        }
      }
    }
    // A named type counts only if it resolves as an interface and some declaration is a TypeScript
    // interface with a call signature; any other named type is false here.
    if (typeToResolveSignature instanceof JSTypeImpl impl) {
      final JSResolvedTypeInfo resolvedInfo = impl.resolveType();

      return resolvedInfo.isInterface() && ContainerUtil.exists(resolvedInfo.getDeclarations(), el -> el instanceof TypeScriptInterface &&
                                                                                                      ((TypeScriptInterface)el).hasCallSignature());
    }

    if (typeToResolveSignature instanceof JSSimpleRecordTypeImpl) {
      return typeToResolveSignature.getSource().getSourceElement() instanceof TypeScriptObjectType;
    }

    if (typeToResolveSignature instanceof JSUnionOrIntersectionType) {
      return ContainerUtil.exists(((JSUnionOrIntersectionType)typeToResolveSignature).getTypes(), el -> typeCanHaveExplicitCallSignatures(el, newExpression));
    }

    return newExpression || !(typeToResolveSignature instanceof JSUtilType);
  }

  /**
   * Key under which the chosen overload is cached on the call expression; the parameter is the
   * candidate list paired with that expression.
   */
  public static final Key<ParameterizedCachedValue<JSFunctionItem,Pair<List<? extends JSFunctionItem>, JSCallLikeExpression>>> RESOLVE_OVERLOAD_KEY =
    Key.create("ts.resolve.overloads.signature");
  /**
   * Runs the chooser with the flag false, whereas getCallSignatures passes its forResolve. The
   * value depends on the call expression and the global modification count, so any PSI change
   * invalidates it.
   */
  private static final ParameterizedCachedValueProvider<JSFunctionItem,Pair<List<? extends JSFunctionItem>, JSCallLikeExpression>> RESOLVE_OVERLOAD_CACHE =
    pair -> {
      final List<? extends JSFunctionItem> functions = pair.first;
      final JSCallLikeExpression callLikeExpression = pair.second;
      final JSFunctionItem element = new JSTypeSignatureChooser(callLikeExpression).chooseOverloadFunction(functions, false);
      return CachedValueProvider.Result.create(element, callLikeExpression, PsiModificationTracker.MODIFICATION_COUNT);
    };

  /**
   * Rewrites a type hierarchy for one call. Returns null for a null type, and replaces no
   * contextual overload type when functionType or its source item is missing. Every node not
   * matched below is returned unchanged.
   */
  @Nullable
  public static JSType mapContextualTypeForOverload(@Nullable JSType type,
                                                    @Nullable JSFunctionType functionType, @Nullable final JSCallItem callItem, final JSExpectedTypeKind expectedTypeKind) {
    if (type == null) return null;
    final PsiElement functionCandidate = functionType != null ? functionType.getSourceFunctionItem() : null;

    return type.transformTypeHierarchy(new JSCacheableTypeTransformerResolvedIdBase() {
      @Override
      public @NotNull JSType fun(@NotNull JSType el) {
        if (el instanceof JSPsiBasedTypeOfType && ((JSPsiBasedTypeOfType)el).isWithContextualOverloads()) {
          final JSType substitute = el.substitute(callItem != null ? callItem.getPsiContext() : null);
          // Identity comparison means re-transforming happens only when substitution changed
          // something, so an unchanged node cannot recurse forever.
          if (substitute != el) {
            return substitute.transformTypeHierarchy(this);
          }
        }
        if (el instanceof TypeScriptOverloadContextualType contextualType) {
          // Only the contextual type recorded for this exact call item is rewritten. It becomes
          // the generic-evaluated type of the signature whose function is equivalent to the
          // function type's source, one inference level deeper.
          if (callItem == contextualType.getExpression() && functionCandidate != null) {
            for (JSTypeWithSignature signature : contextualType.getTypes()) {
              if (functionCandidate.getManager().areElementsEquivalent(functionCandidate, signature.getFunction())) {
                return signature.evaluateGenerics(contextualType.getExpression(), contextualType.getIndex(),
                                                  expectedTypeKind.increaseInferenceDepth());
              }
            }
          }
        }
        return el;
      }
    });
  }

  /**
   * The value is stored on the call expression under RESOLVE_OVERLOAD_KEY, so the candidate list
   * only matters when the value is computed again after a modification.
   */
  @Nullable
  public static JSFunctionItem resolveOverloads(@NotNull JSCallLikeExpression callLikeExpression,
                                                @NotNull List<? extends JSFunctionItem> functions) {
    CachedValuesManager manager = CachedValuesManager.getManager(callLikeExpression.getProject());
    return manager.getParameterizedCachedValue(callLikeExpression,
                                               RESOLVE_OVERLOAD_KEY,
                                               RESOLVE_OVERLOAD_CACHE,
                                               false,
                                               Pair.create(functions, callLikeExpression));
  }

  /**
   * Returns possible functions for an element only when its type looks callable and is not a mix
   * of call signatures and other members.
   */
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> getFunctionsExcludeNonFunctionsInType(final @Nullable PsiElement psiElement) {
    if (psiElement == null) {
      return ContainerUtil.emptyList();
    }
    JSType jsType = JSTypeUtils.getTypeOfElement(psiElement);
    if (jsType == null) {
      return ContainerUtil.emptyList();
    }
    // Substituted in the element's own context, so generic parameters are resolved before the
    // callability checks.
    jsType = jsType.substitute(psiElement);
    if (!typeCanHaveExplicitCallSignatures(jsType, false)) {
      return Collections.emptyList();
    }

    // The member check runs unless the type is both evaluable-only and JavaScript. Example: an
    // interface with one call signature and one property has 2 members but 1 signature, so the
    // result is empty.
    if (!(jsType instanceof JSEvaluableOnlyType) || !jsType.isJavaScript()) {
      JSRecordType recordType = jsType.asRecordType();
      List<JSRecordType.TypeMember> members = recordType.getTypeMembers();
      List<JSRecordType.CallSignature> signatures = recordType.getCallSignatures();

      if (!members.isEmpty() && signatures.size() != members.size()) {
        return ContainerUtil.emptyList();
      }
    }

    return JSStubBasedPsiTreeUtil.calculatePossibleFunctions(psiElement, null, true);
  }

  /**
   * Empty for null, for a call under a decorator, and for a callee that is not a reference. For
   * `new`, only a single constructor or signature is kept. Otherwise the callee is resolved to one
   * element and all of its possible functions are listed.
   */
  @NotNull
  public static List<? extends JSFunctionItem> resolveFunctions(@Nullable JSCallLikeExpression psiElement) {
    if (psiElement == null || psiElement.getParent() instanceof ES6Decorator) return ContainerUtil.emptyList();
    JSExpression methodExpression = psiElement.getMethodExpression();

    if (!(methodExpression instanceof JSReferenceExpression)) return ContainerUtil.emptyList();

    if (psiElement instanceof JSNewExpression) {
      final List<JSFunctionWithSubstitutor> functionWithSubstitutors = resolveConstructorOrCallSignature(methodExpression);
      return functionWithSubstitutors.size() != 1 ? ContainerUtil.emptyList() :
             ContainerUtil.map(functionWithSubstitutors, el -> el.myFunctionItem);
    }

    ResolveResult[] resolveResults = ((JSReferenceExpression)methodExpression).multiResolve(false);
    final PsiElement resolve = JSResolveResult.resolve(resolveResults);

    if (resolve == null) return ContainerUtil.emptyList();
    return ContainerUtil.map(JSStubBasedPsiTreeUtil.calculatePossibleFunctions(resolve, methodExpression, true), el -> el.myFunctionItem);
  }

  /**
   * An object that is already a function item is returned as it is. Otherwise the call around the
   * context is found, its candidates are resolved, and the single candidate or the cached overload
   * choice is taken.
   */
  @Nullable
  public static JSFunctionItem resolveAnyFunction(@Nullable PsiElement object, @Nullable PsiElement context) {
    if (object instanceof JSFunctionItem) {
      return (JSFunctionItem)object;
    }
    if (context == null) {
      return null;
    }
    // A context that is not an expression is first lifted one level, so the search starts from its
    // enclosing element.
    boolean lifted = !(context instanceof JSExpression);
    if (lifted) {
      context = context.getContext();
    }
    // Walks up from the context to reach an enclosing call expression; a context that is already a
    // call is not used as one, unless it was reached by lifting a non-expression context.
    PsiElement callCandidate = lifted && context instanceof JSCallExpression ? context
                               : context != null && !(context instanceof JSCallExpression) ? context.getContext() : null;
    // Null unless the candidate found above is actually a call expression.
    JSCallExpression callExpression = ObjectUtils.tryCast(callCandidate, JSCallExpression.class);
    if (callExpression == null) {
      return null;
    }
    List<? extends JSFunctionItem> relatedFunctions = TypeScriptSignatureChooser.resolveFunctions(callExpression);
    if (relatedFunctions.isEmpty()) {
      return null;
    }
    JSFunctionItem result;
    if (relatedFunctions.size() == 1) {
      result = relatedFunctions.get(0);
    }
    else {
      result = TypeScriptSignatureChooser.resolveOverloads(callExpression, relatedFunctions);
    }
    // With no object, any result is returned, including null. With an object, the result must be
    // one of the call signatures of the object's type.
    return object != null && (result == null || !TypeScriptSignatureChooser.isCallSignatureOf(result, object)) ? null : result;
  }

  /**
   * Takes the object's type, or nothing when it has none, expands it to its record type's call
   * signatures and their source elements, and looks for the function by identity.
   */
  public static boolean isCallSignatureOf(@NotNull JSFunctionItem function, @NotNull PsiElement object) {
    return Stream.ofNullable(JSResolveUtil.getElementJSType(object))
      .flatMap(it -> it.asRecordType().getCallSignatures().stream())
      .flatMap(it -> it.getMemberSource().getAllSourceElements().stream())
      .anyMatch(it -> it == function);
  }

  /**
   * An explicit type annotation is used when present. Without one, only when varToFunctionGoto is
   * set, the inferred type's call signatures are used, each paired with an empty substitutor.
   */
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> calculatePossibleFunctionForVariable(@NotNull JSFieldVariable element,
                                                                                           @Nullable PsiElement methodExpression,
                                                                                           @Nullable Set<PsiElement> visitedTypeElements,
                                                                                           boolean varToFunctionGoto) {
    PsiElement typeElement = element.getTypeElement();
    if (typeElement != null) {
      return TypeScriptSignatureChooser.calculatePossibleFunctionForTypeElement(typeElement, methodExpression, visitedTypeElements,
                                                                                varToFunctionGoto);
    }
    else if (!varToFunctionGoto) {
      return ContainerUtil.emptyList();
    }

    // find call signatures in the record type of the element
    JSType expanded = JSResolveUtil.getElementJSType(element);
    final boolean isNew = isNewExpression(methodExpression);
    // typeCanHaveExplicitCallSignatures is false for null, so a missing type exits here before
    // asRecordType is called.
    if (!typeCanHaveExplicitCallSignatures(expanded, isNew)) {
      return Collections.emptyList();
    }
    final JSRecordType signatureHolder = expanded.asRecordType(methodExpression);
    List<JSRecordType.CallSignature> signatures = signatureHolder.getCallSignatures();
    if (signatures.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    List<JSFunctionItem> results = new ArrayList<>();
    for (JSRecordType.CallSignature member : signatures) {
      // The call/construct filter applies only when a method expression is given; without one,
      // both kinds of signature are kept.
      if (methodExpression != null && isNew != member.hasNew()) {
        continue;
      }
      final PsiElement singleElement = member.getMemberSource().getSingleElement();
      if (singleElement instanceof JSFunctionItem) {
        results.add((JSFunctionItem)singleElement);
      }
    }

    return ContainerUtil.map(results, el -> new JSFunctionWithSubstitutor(el, JSTypeSubstitutor.EMPTY));
  }

  /**
   * Dispatches on the kind of type element. hasNew is UNSURE without a method expression, so no
   * call/construct filtering is done then.
   */
  @NotNull
  private static Collection<JSFunctionWithSubstitutor> calculatePossibleFunctionForTypeElement(@Nullable PsiElement typeElement,
                                                                                               @Nullable PsiElement methodExpression,
                                                                                               @Nullable Set<PsiElement> visitedTypeElements,
                                                                                               boolean varToFunctionGoto) {
    if (typeElement == null) {
      return ContainerUtil.emptyList();
    }

    ThreeState hasNew = methodExpression == null ? ThreeState.UNSURE : ThreeState.fromBoolean(isNewExpression(methodExpression));

    if (typeElement instanceof TypeScriptSingleType) {
      return getSignaturesForSingleType((TypeScriptSingleType)typeElement, hasNew, methodExpression, visitedTypeElements, varToFunctionGoto);
    }

    if (typeElement instanceof JSFunction) {
      final JSFunctionItem functionId = (JSFunctionItem)typeElement;
      // A function type element serves as its own single signature.
      return List.of(JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR.fun(functionId));
    }
    if (typeElement instanceof TypeScriptObjectType) {
      return getCallSignatures((TypeScriptObjectType)typeElement, hasNew);
    }

    if (typeElement instanceof TypeScriptTypeofType) {
      final String refExpression = ((TypeScriptTypeofType)typeElement).getReferenceText();
      if (StringUtil.isEmpty(refExpression)) {
        return ContainerUtil.emptyList();
      }
      final Collection<? extends PsiElement> elements = TypeScriptTypeOfJSTypeImpl.getTypeOfResultElements(typeElement, refExpression);

      // The visited set is created lazily and shared by all recursive calls. If resolving leads
      // back to the same typeof element, it yields empty instead of looping.
      if (visitedTypeElements == null) {
        visitedTypeElements = new HashSet<>();
      }

      if (!visitedTypeElements.add(typeElement)) {
        return ContainerUtil.emptyList();
      }
      Set<PsiElement> finalVisitedTypeElements = visitedTypeElements;

      return elements.stream().flatMap(el -> JSStubBasedPsiTreeUtil.calculatePossibleFunctions(el, methodExpression, finalVisitedTypeElements, varToFunctionGoto, false).stream()).collect(Collectors.toList());
    }

    return ContainerUtil.emptyList();
  }

  /**
   * Accepts either the call expression itself or an element whose parent is checked; null gives
   * false.
   */
  private static boolean isNewExpression(@Nullable PsiElement methodExpression) {
    @Nullable PsiElement callExpressionCandidate = methodExpression instanceof JSCallExpression ? methodExpression : (methodExpression == null ? null : methodExpression.getParent());
    final boolean isNew = callExpressionCandidate instanceof JSNewExpression;
    return isNew;
  }

  /**
   * Explicit type arguments are evaluated first, then the type name is resolved. Aliases are
   * followed into their aliased type, and interfaces contribute their own and inherited call
   * signatures. Other resolved elements contribute nothing.
   */
  @NotNull
  private static Collection<JSFunctionWithSubstitutor> getSignaturesForSingleType(@NotNull TypeScriptSingleType reference,
                                                                                  @NotNull ThreeState isNewExpression,
                                                                                  @Nullable PsiElement methodExpression,
                                                                                  @Nullable Set<PsiElement> visitedTypeElements,
                                                                                  boolean varToFunctionGoto) {
    final JSTypeDeclaration[] typeArguments = reference.getTypeArguments();
    final List<JSType> genericArguments = TypeScriptGenericTypesEvaluator.getTypeArgumentsForDeclarations(typeArguments, null);
    String qualifiedTypeName = reference.getQualifiedTypeName();
    if (qualifiedTypeName == null) {
      return ContainerUtil.emptyList();
    }

    final JSTypeResolveResult result = TypeScriptImportHandler.getInstance().resolveTypeName(qualifiedTypeName, reference);

    if (!result.hasElements()) {
      return ContainerUtil.emptyList();
    }
    Collection<JSFunctionWithSubstitutor> allSignatures = new ArrayList<>();
    for (PsiElement currentElement : result.getElements()) {
      Collection<JSFunctionWithSubstitutor> signatures = ContainerUtil.<JSFunctionWithSubstitutor>emptyList();
      if (currentElement instanceof TypeScriptTypeAlias) {
        final JSTypeDeclaration aliasedType = ((TypeScriptTypeAlias)currentElement).getTypeDeclaration();
        if (aliasedType != null) {
          if (visitedTypeElements == null) {
            visitedTypeElements = new HashSet<>();
          }
          // The reference, not the alias, is marked, so meeting the same reference again during
          // recursion returns empty.
          if (!visitedTypeElements.add(reference)) {
            return ContainerUtil.emptyList();
          }
          signatures = calculatePossibleFunctionForTypeElement(aliasedType, methodExpression, visitedTypeElements, varToFunctionGoto);
        }
      }
      else {
        if (currentElement instanceof TypeScriptInterface) {
          signatures = getCallSignatures((TypeScriptInterface)currentElement, isNewExpression);
        }
      }

      // Example: for `Fn<string>` with interface Fn<T> { (x: T): T }, T maps to string, and this
      // is combined with each signature's substitutor from the hierarchy walk.
      if (!genericArguments.isEmpty() && currentElement instanceof TypeScriptTypeParameterListOwner) {
        final JSTypeSubstitutor argumentsSubstitutor = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(((TypeScriptTypeParameterListOwner)currentElement), genericArguments);
        for (JSFunctionWithSubstitutor signature : signatures) {
          final JSTypeSubstitutor substitutor =
            JSTypeSubstitutorImpl.combineWithApplying(argumentsSubstitutor, signature.myTypeSubstitutor, JSTypeUtils::applyGenericArguments);
          allSignatures.add(new JSFunctionWithSubstitutor(signature.myFunctionItem, substitutor));
        }
      }
      else {
        allSignatures.addAll(signatures);
      }
    }
    return allSignatures;
  }

  /**
   * Walks the interface and its supertypes and collects each level's call signatures, paired with
   * the substitutor the walk gives for that level. The callback returns true so that the walk
   * always continues.
   */
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> getCallSignatures(@NotNull TypeScriptInterface interfaceToProcess,
                                                                        @NotNull ThreeState isNew) {
    final ArrayList<JSFunctionWithSubstitutor> result = new ArrayList<>();

    JSClassUtils.processClassesInHierarchy(interfaceToProcess, true, (aClass, typeSubstitutor, fromImplements, fromStaticContext, depth) -> {
      List<JSFunctionItem> interfaceSignatures = getCallSignatures(aClass.getMembers(), isNew);
      result.addAll(ContainerUtil.map(interfaceSignatures, fun -> new JSFunctionWithSubstitutor(fun, typeSubstitutor)));
      return true;
    });

    return result;
  }

  @NotNull
  private static List<JSFunctionWithSubstitutor> getCallSignatures(@NotNull TypeScriptObjectType type,
                                                                   @NotNull ThreeState isNew) {
    // Members of an object type literal have no hierarchy to walk, so they are only wrapped with
    // TO_FUNCTION_WITH_SUBSTITUTOR.
    return ContainerUtil.map(getCallSignatures(Arrays.asList(type.getTypeMembers()), isNew), JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
  }

  private static @NotNull List<JSFunctionItem> getCallSignatures(@NotNull Iterable<? extends JSElement> members, @NotNull ThreeState isNew) {
    final List<JSFunctionItem> result = new SmartList<>();

    for (JSElement element : members) {
      if (element instanceof TypeScriptCallSignature callSignature) {
        // UNSURE keeps every call signature; otherwise only construct signatures pass for `new`,
        // and only plain ones otherwise. Example: members { (): A; new (): B } with YES keep only
        // new (): B.
        if (isNew != ThreeState.UNSURE && ThreeState.fromBoolean(callSignature.isConstructor()) != isNew) {
          continue;
        }
        result.add(callSignature);
      }
    }
    return result;
  }

  @Nullable
  public static JSCallLikeExpression getCallLikeExpression(@Nullable PsiElement place) {
    if (place == null) return null;
    // A file is examined itself, any other place starts from its parent, and parentheses are
    // skipped. For example, for f in (f)(x), the parenthesized expression is passed over to reach
    // the call.
    PsiElement parent = place instanceof PsiFile ? place : place.getParent();
    while (parent instanceof JSParenthesizedExpression) parent = parent.getParent();
    return parent instanceof JSCallLikeExpression ? (JSCallLikeExpression)parent : null;
  }
}
