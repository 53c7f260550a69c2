/*
 * Resolves a JavaScript or TypeScript reference expression to its declarations and plugs into
 * ResolveCache as a poly-variant resolver. The constructor captures the reference, its adjusted
 * name, qualifier, parent and file. resolve then tries several sources in a fixed order:
 * private-name lookup, self-reference, reference providers, qualifier-type or local-scope
 * processing, the TypeScript service facade, and finally an index-wide symbol walk. Unqualified
 * global lookups are memoized per file in a name-keyed map that is invalidated when the PSI
 * modification count changes. setLimitingScopeFile is accepted only on an instance built with
 * ignorePerformanceLimits, and it narrows the index walk to one file.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptResolveProcessor;
import com.intellij.lang.javascript.ecmascript6.TypeScriptServiceResolveFacade;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.statistics.JSResolveStatisticsCollector;
import com.intellij.lang.typescript.TypeScriptResolveHelper;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"TypeParameterExtendsFinalClass", "AssignmentToForLoopParameter"})
public class JSReferenceExpressionResolver implements ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> {


  // Per-file cache keys for global results; having two keys keeps results computed with and
  // without performance limits from mixing.
  private static final Key<ParameterizedCachedValue<Map<String, ResolveResult[]>, PsiFile>> TOP_LEVEL_RESULTS_KEY = Key.create("top.level.cached.results");
  private static final Key<ParameterizedCachedValue<Map<String, ResolveResult[]>, PsiFile>> TOP_LEVEL_RESULTS_WITH_IGNORE_PERF_LIMITS_KEY =
    Key.create("top.level.cached.results.with.ignore.perf.limits");

  // Yields the element of a valid result and null otherwise; it serves as the identity function
  // when duplicate results are removed.
  private static final Function<ResolveResult, PsiElement> RESOLVE_RESULT_TO_VALID_ELEMENT = el -> el.isValidResult() ? el.getElement() : null;

  // Read once from the system property, with a default of 20; a non-numeric value makes
  // Integer.parseInt throw during class initialization. Index searches that find more results than
  // this collapse into a single too-many-candidates result unless performance limits are ignored.
  public static final int MAX_RESULTS_COUNT_TO_KEEP = Integer.parseInt(
    System.getProperty("js.max.results.count.to.keep", "20")
  );

  private static final Logger LOG = Logger.getInstance(JSReferenceExpressionResolver.class);
  @NotNull
  protected final JSReferenceExpressionImpl myRef;
  @NotNull
  protected final PsiFile myContainingFile;
  @Nullable
  protected final String myReferencedName;
  protected final JSExpression myQualifier;
  protected final PsiElement myParent;
  // When true, index search ignores cheapness limits, results are not capped and a separate cache
  // key is used.
  protected final boolean myIgnorePerformanceLimits;
  // Computed once; when true, resolve takes only the private-name path.
  protected final boolean myPrivateNameResolve;
  // Null unless setLimitingScopeFile sets it; while it is non-null, the per-file global cache is
  // bypassed.
  @Nullable
  private PsiFile myLimitingScopeFile;

  // if non-null, we want to process only this file. Must be paired with myIgnorePerformanceLimits

  public JSReferenceExpressionResolver(@NotNull JSReferenceExpressionImpl expression, boolean ignorePerformanceLimits) {
    myRef = expression;
    myContainingFile = expression.getContainingFile();
    // Overridable hook; a null name makes resolve return no results at all.
    myReferencedName = adjustReferencedName(myRef);
    myParent = myRef.getParent();
    myQualifier = myRef.getQualifier();
    myIgnorePerformanceLimits = ignorePerformanceLimits;
    myPrivateNameResolve = JSUtils.isPrivateNameReference(myRef);
    myLimitingScopeFile = null;
  }

  // Works on the state captured by the constructor rather than on the expression argument; each
  // stage below returns as soon as it produces an answer.
  @Override
  public ResolveResult @NotNull [] resolve(@NotNull JSReferenceExpressionImpl expression, boolean incompleteCode) {
    if (myReferencedName == null) {
      return ResolveResult.EMPTY_ARRAY;
    }

    // Used only by the self-reference check below.
    final PsiElement currentParent = JSResolveUtil.getTopReferenceParent(myParent);

    // Checked before providers and index search, so a private name is never looked up anywhere
    // except in its declaring class.
    if (myPrivateNameResolve) {
      return resolvePrivateNameReference();
    }
    if (JSResolveUtil.isSelfReference(currentParent, myRef)) {
      return new ResolveResult[]{new JSResolveResult(currentParent)}; //recursive definition, do not resolve further
    }
    {
      // Contributed reference providers take priority over all language-level lookup; null means
      // no provider resolved anything.
      final ResolveResult[] resultsFromProviders = resolveFromProviders();
      if (resultsFromProviders != null) {
        return resultsFromProviders;
      }
    }
    final QualifiedItemProcessor<ResolveResultSink> processor = createResolveProcessor(myReferencedName, myRef, incompleteCode);
    // A super qualifier falls into the local branch below, so it is processed like a scope lookup
    // with hierarchy enabled.
    if (myQualifier != null && !(myQualifier instanceof JSSuperExpression)) {
      JSResolveUtil.evaluateQualifierType(myQualifier, myContainingFile,
                                          processor);
      // Null means qualifier evaluation did not finish the resolve; control then falls through to
      // the service facade and the index search.
      final ResolveResult[] results = processor.getResultsIfResolveCompleted();
      if (results != null) {
        JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.QUALIFIED, results.length);
        return results;
      }
    }
    else {
      // Enables inherited members to be found from the local scope.
      processor.setToProcessHierarchy(true);
      JSReferenceExpressionImpl.doProcessLocalDeclarations(myRef, myQualifier, processor, false, false, null);
      final PsiElement jsElement = processor.getResult();
      if (jsElement != null) {
        ResolveResult[] results = processor.getResultsAsResolveResults();
        if (jsElement instanceof JSImplicitElement && ((JSImplicitElement)jsElement).hasMinorImportance()) {
          // a local implicit element of minor importance may be overridden by global results
          return mergeIncompleteLocalResolveWithGlobal(results, incompleteCode);
        }
        JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.LOCAL, results.length);
        return results;
      }
      // An unqualified name with no local hit is settled by global resolution alone; the service
      // and the general index search below are skipped.
      if (myQualifier == null) {
        final var globalResults = resolveGlobalReference(incompleteCode);
        // An unresolved unqualified undefined or globalThis resolves to the reference itself
        // instead of to nothing.
        if (isDummyResolve(globalResults)) return dummyResult(myRef);
        return globalResults;
      }
    }
    {
      // Reached only by super-qualified references or unfinished qualified resolves; a non-null
      // service answer ends resolution.
      final var resultsFromService = TypeScriptServiceResolveFacade.resolve(myRef, myReferencedName, incompleteCode);
      if (resultsFromService != null) return resultsFromService;
    }
    // Global TypeScript is not excluded here, and type-only context symbols are not included.
    ResolveResult[] results = resolveFromIndices(processor, processor.getResultSink(), false, false);
    results = TypeScriptPsiUtil.removeDuplicates(Arrays.asList(results), RESOLVE_RESULT_TO_VALID_ELEMENT, myRef)
      .toArray(ResolveResult.EMPTY_ARRAY);
    if (isDummyResolve(results)) return dummyResult(myRef);
    return results;
  }

  /**
   * Private names such as #name can be resolved only in the scope of the class that declared those names.
   * <p>
   * A `this` qualifier whose type is that class resolves directly. Otherwise the type of the qualifier (or, for a brand check
   * `#name in obj`, the type of the right-hand side) must be compatible with the class type.
   */
  protected ResolveResult[] resolvePrivateNameReference() {
    // Without a class context for the private name, nothing can resolve.
    JSClass classOfPrivateMember = JSResolveUtil.getClassOfContextForPrivateMemberReference(myRef);
    if (classOfPrivateMember == null) {
      return ResolveResult.EMPTY_ARRAY;
    }

    // Fast path: `this` whose evaluated type comes from the declaring class itself skips the
    // assignability checks.
    if (myQualifier instanceof JSThisExpression) {
      // Get the type of `this` expression and check that it's the class containing the private member.
      final JSType qualifierType = JSResolveUtil.getElementJSType(myQualifier);
      if (qualifierType != null && qualifierType.getSource().getSourceElement() == classOfPrivateMember) {
        return getResolveResultForPrivateClassMember(classOfPrivateMember);
      }
    }

    JSType classOfPrivateMemberType = classOfPrivateMember.getJSType();

    boolean isPrivateBrandCheck = JSUtils.isPrivateBrandCheckReference(myRef);

    // For a brand check `#x in obj` the right-hand operand is tested, otherwise the qualifier; if
    // there is neither, the result is empty.
    JSExpression expr = isPrivateBrandCheck ? JSUtils.getPrivateBrandCheckRhsByLhs(myRef) : myQualifier;
    if (expr == null) {
      return ResolveResult.EMPTY_ARRAY;
    }

    // An expression with no evaluated type is compared as any instead of aborting resolution.
    JSType exprType = ObjectUtils.notNull(JSResolveUtil.getElementJSType(expr), JSAnyType.get(JSTypeSource.EMPTY));
    ProcessingContext ctx = JSTypeComparingContextService.createProcessingContextWithCache(myRef);

    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(myRef, () -> {
      // Normally the expression type must be assignable to the class type. Brand checks also
      // accept the reverse direction, so an operand whose type is a supertype of the class passes
      // only through the second test.
      if (classOfPrivateMemberType.isDirectlyAssignableType(exprType, ctx) ||
          (isPrivateBrandCheck && exprType.isDirectlyAssignableType(classOfPrivateMemberType, ctx))) {
        return getResolveResultForPrivateClassMember(classOfPrivateMember);
      }
      else {
        return ResolveResult.EMPTY_ARRAY;
      }
    });
  }

  // A null class returns empty quietly, but a found class lacking the name is logged as an error,
  // since the class context was expected to declare it.
  protected ResolveResult[] getResolveResultForPrivateClassMember(@Nullable JSClass classOfPrivateMember) {
    if (myReferencedName == null) {
      LOG.error("myReferencedName is null");
      return ResolveResult.EMPTY_ARRAY;
    }

    if (classOfPrivateMember == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    Collection<? extends JSElement> members = classOfPrivateMember.findPrivateMembersByName(myReferencedName);

    if (members.isEmpty()) {
      LOG.error(classOfPrivateMember.getName() + " does not contain " + myReferencedName);
      return ResolveResult.EMPTY_ARRAY;
    }

    return JSResolveResult.toResolveResults(members);
  }

  // True for an unqualified undefined with no valid result, or for an unqualified globalThis with
  // null or empty results; callers then resolve to the reference itself.
  protected boolean isDummyResolve(ResolveResult @Nullable [] results) {
    if (undefinedResolve(results)) return true;
    if (results == null || results.length == 0) {
      return isGlobalThis();
    }
    return false;
  }

  protected boolean isGlobalThis() {
    return myQualifier == null && "globalThis".equals(myReferencedName);
  }

  // An empty global result keeps the local results, and a single global result that is the same
  // reference also keeps them. In every other case the global results replace the local ones; for
  // example, two global hits return those two and drop the local ones.
  private ResolveResult @NotNull [] mergeIncompleteLocalResolveWithGlobal(ResolveResult @NotNull [] localResults, boolean incompleteCode) {
    final var globalResults = resolveGlobalReference(incompleteCode);
    if (globalResults.length == 0) return localResults;
    if (globalResults.length == 1) {
      final var resolve = globalResults[0].getElement();
      if (resolve != null && JSResolveUtil.isSameReference(myRef, resolve)) return localResults;
    }
    return globalResults;
  }

  private ResolveResult @NotNull [] resolveGlobalReference(boolean incompleteCode) {
    Map<String, ResolveResult[]> cachedResultsMap = null;

    // Results for definitions, call-like expressions and references inside `with` statements are not cached.
    if (!(myParent instanceof JSDefinitionExpression) &&
        TypeScriptSignatureChooser.getCallLikeExpression(myRef) == null &&
        JSPsiImplUtils.getWithStatementContexts(myRef).isEmpty()
       ) {
      // Null when a limiting scope file is set, in which case nothing is read or stored.
      cachedResultsMap = getCachedTopLevelResultsMap();
      if (cachedResultsMap != null) {
        final var results = cachedResultsMap.get(myReferencedName);
        if (results != null) return results;
      }
    }
    final var results = doResolveGlobalReference(incompleteCode);
    if (cachedResultsMap != null) {
      // Empty arrays are stored too, so repeated misses for a name are also served from the map;
      // the map is shared by every resolver for the file, which is why it is synchronized.
      cachedResultsMap.put(myReferencedName, results);
    }
    return results;
  }

  private ResolveResult @NotNull [] doResolveGlobalReference(boolean incompleteCode) {
    assert myReferencedName != null;

    QualifiedItemProcessor<ResolveResultSink> processor = processGlobalDeclarations(myReferencedName, myRef, incompleteCode);

    // Passing true excludes global TypeScript declarations, though resolveFromIndices keeps that
    // only in a global context.
    ResolveResult[] results = resolveFromIndices(processor, processor.getResultSink(), true, false);
    results = TypeScriptPsiUtil.removeDuplicates(Arrays.asList(results), RESOLVE_RESULT_TO_VALID_ELEMENT, myRef)
      .toArray(ResolveResult.EMPTY_ARRAY);
    return results;
  }

  // Builds a dialect-specific processor in type context and feeds it the global declarations; the
  // results stay in the processor's sink.
  @NotNull
  private static QualifiedItemProcessor<ResolveResultSink> processGlobalDeclarations(@NotNull String referenceName,
                                                                                     @NotNull PsiElement place,
                                                                                     boolean incompleteCode) {
    ResolveResultSink sink = new ResolveResultSink(place, referenceName, false, incompleteCode);
    QualifiedItemProcessor<ResolveResultSink> processor =
      JSDialectSpecificHandlersFactory.forElement(place).createQualifiedItemProcessor(sink, place);
    processor.setTypeContext(true);

    TypeScriptResolveHelper.processGlobalThings(processor, ResolveState.initial(), place);

    return processor;
  }

  // Static entry point for callers without a resolver instance. When a qualified-name lookup over
  // the scope without global TypeScript is too expensive, only the processor's results are
  // returned; otherwise they are merged with a full symbol walk.
  public static ResolveResult @NotNull [] resolveGlobalReference(@NotNull String referenceName,
                                                                 @NotNull PsiElement place,
                                                                 boolean incompleteCode,
                                                                 boolean includeTypeOnlyContextSymbols) {
    QualifiedItemProcessor<ResolveResultSink> processor = processGlobalDeclarations(referenceName, place, incompleteCode);
    ResolveResult[] processorResults = processor.getResultsAsResolveResults();

    GlobalSearchScope scope = TypeScriptClassResolver.excludeGlobalTypeScript(JSResolveUtil.getResolveScope(place));
    if (!JSIndexBasedResolveUtil.cheapEnoughToProcessByQName(scope, JSClassResolver.IncludeLocalMembersOptions.ALL, place.getProject(), referenceName)) {
      return processorResults;
    }

    final PsiFile containingFile = place.getContainingFile();
    // Forces a global status hint, so the walk treats the place as a global context wherever it
    // actually is.
    WalkUpResolveProcessor walkUpResolveProcessor = new WalkUpResolveProcessor(referenceName, containingFile, containingFile) {
      @Override
      @NotNull
      public JSTypeInfo.GlobalStatusHint initGlobalStatusHint(@Nullable PsiElement context) {
        return JSTypeInfo.GlobalStatusHint.GLOBAL;
      }
    };

    walkUpResolveProcessor.addLocalResults(processor.getResultSink());
    JSIndexBasedResolveUtil.processAllSymbols(walkUpResolveProcessor, false, null, false, includeTypeOnlyContextSymbols);
    ResolveResult[] results = walkUpResolveProcessor.getResults();
    results = TypeScriptPsiUtil.removeDuplicates(Arrays.asList(results), RESOLVE_RESULT_TO_VALID_ELEMENT, place)
      .toArray(ResolveResult.EMPTY_ARRAY);
    return results;
  }

  // The first provider reference that yields anything wins; poly-variant references are asked with
  // incompleteCode false. Null, rather than an empty array, tells resolve that no provider
  // matched.
  protected ResolveResult @Nullable [] resolveFromProviders() {
    for (PsiReference reference : ReferenceProvidersRegistry.getReferencesFromProviders(myRef)) {
      if (reference instanceof PsiPolyVariantReference) {
        final ResolveResult[] results = ((PsiPolyVariantReference)reference).multiResolve(false);
        if (results.length > 0) return results;
      }
      else {
        final PsiElement resolve = reference.resolve();
        if (resolve != null) {
          return new ResolveResult[]{new JSResolveResult(resolve)};
        }
      }
    }
    return null;
  }

  // Seeds an index walk with the local processor's results, then adds XML implicit elements,
  // injected-context elements and indexed symbols.
  protected ResolveResult[] resolveFromIndices(@NotNull JSSinkResolveProcessor localProcessor,
                                               @NotNull ResolveResultSink sink,
                                               boolean excludeGlobalTypeScript,
                                               boolean includeTypeOnlyContextSymbols) {
    assert myReferencedName != null;
    WalkUpResolveProcessor processor = new WalkUpResolveProcessor(myReferencedName, myContainingFile, myRef);
    // The exclusion survives only in a global context; for example, true passed from a non-global
    // context becomes false.
    excludeGlobalTypeScript &= processor.myTypeInfo.isGlobalContext();

    processor.addLocalResults(sink);

    // When prepareProcessor returns false, only the local results seeded above are used.
    if (prepareProcessor(processor, localProcessor)) {
      JSResolveUtil.tryProcessXmlFileImplicitElements(myRef, processor);
      // Elements in the injected context are assumed to be JSPsiElementBase; those with a matching
      // name get the qualified check, and returning true keeps the iteration going.
      JSResolveUtil.tryProcessAllElementsInInjectedContext(myContainingFile, psiElement -> {
        JSPsiElementBase element = (JSPsiElementBase)psiElement;
        if (myReferencedName.equals(element.getName())) {
          processor.doQualifiedCheck(element);
        }
        return true;
      });

      JSIndexBasedResolveUtil.processAllSymbols(processor, myIgnorePerformanceLimits, myLimitingScopeFile, excludeGlobalTypeScript, includeTypeOnlyContextSymbols);
    }

    ResolveResult[] results = getResultsFromProcessor(processor);
    JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.SYMBOL, results.length);

    // A definition or destructuring target that matches nothing resolves to its own definition
    // instead.
    if (results.length == 0 && (myParent instanceof JSDefinitionExpression || JSDestructuringUtil.parentIsDestructuringAssignmentLHS(myRef))) {
      return getResultsForDefinition();
    }
    else {
      // Above the cap, and with limits in force, a single too-many-candidates result replaces the
      // list; for example, 21 results with the default cap of 20 collapse to one.
      return !myIgnorePerformanceLimits && results.length > MAX_RESULTS_COUNT_TO_KEEP ? JSResolveResult.tooManyCandidatesResult() : results;
    }
  }

  protected ResolveResult[] getResultsFromProcessor(WalkUpResolveProcessor processor) {
    return processor.getResults();
  }

  // Applies only to an unqualified undefined: a null array or one with no valid result gives true,
  // and any valid result gives false. For example, one invalid result returns true.
  public boolean undefinedResolve(ResolveResult[] resolveResults) {
    if ("undefined".equals(myReferencedName) && myQualifier == null) {
      if (resolveResults == null) return true;
      for (ResolveResult result : resolveResults) {
        if (result.isValidResult()) return false;
      }
      return true;
    }
    return false;
  }

  @Nullable
  protected String adjustReferencedName(@NotNull JSReferenceExpression ref) {
    return ref.getReferenceName();
  }

  // For a definition whose context is unqualified, other definitions are skipped. With a
  // qualifier, indices are searched only when the qualifier's type is an instance or prototype
  // type. In every definition, only complete matches are added.
  protected boolean prepareProcessor(WalkUpResolveProcessor processor, @NotNull JSSinkResolveProcessor localProcessor) {
    boolean searchInIndexes = true;
    boolean inDefinition = myParent instanceof JSDefinitionExpression;
    if (processor.myContext instanceof JSReferenceExpression && inDefinition) {
      final JSExpression qualifier = ((JSReferenceExpression)processor.myContext).getQualifier();
      if (qualifier == null) {
        processor.setSkipDefinitions(true);
      }
      else {
        final JSType jsType = JSResolveUtil.getExpressionJSType(qualifier);
        searchInIndexes = JSTypeUtils.isInstanceOrPrototype(jsType);
      }
    }
    if (inDefinition) {
      processor.forceSetAddOnlyCompleteMatches();
    }

    return searchInIndexes;
  }

  // An unqualified ES5 definition resolves to nothing; every other definition resolves to its
  // parent definition expression.
  protected ResolveResult[] getResultsForDefinition() {
    if (myQualifier == null && JSResolveUtil.isEcmaScript5(myRef)) {
      // in ES5 an unqualified definition does not resolve to itself
      return ResolveResult.EMPTY_ARRAY;
    }
    return new ResolveResult[]{new JSResolveResult(myParent)};
  }

  // Resolving to the reference itself marks it as intentionally resolved.
  protected ResolveResult[] dummyResult(JSReferenceExpression expression) {
    return new ResolveResult[]{new JSResolveResult(expression)};
  }

  // The map lives on the containing file and is rebuilt when the PSI modification count changes;
  // the two perf-limit modes read different keys.
  @Nullable
  private Map<String, ResolveResult[]> getCachedTopLevelResultsMap() {
    if (myLimitingScopeFile != null) {
      return null; // results limited to a single file are not cached
    }
    Key<ParameterizedCachedValue<Map<String, ResolveResult[]>, PsiFile>> key =
      myIgnorePerformanceLimits ? TOP_LEVEL_RESULTS_WITH_IGNORE_PERF_LIMITS_KEY : TOP_LEVEL_RESULTS_KEY;
    return CachedValuesManager.getManager(myContainingFile.getProject()).getParameterizedCachedValue(
      myContainingFile, key, p ->
        new CachedValueProvider.Result<>(
          Collections.synchronizedMap(new HashMap<>()),
          p, PsiModificationTracker.MODIFICATION_COUNT
        ),
      false,
      myContainingFile
    );
  }

  // Throws unless performance limits are ignored, so that the single-file walk is not cut short;
  // it only takes effect if it is called before resolve.
  public void setLimitingScopeFile(@Nullable PsiFile limitingScopeFile) {
    if (!myIgnorePerformanceLimits) {
      throw new IllegalStateException("To ensure that all elements in limitingScopeFile will be checked, myIgnorePerformanceLimits must be set.");
    }
    myLimitingScopeFile = limitingScopeFile;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() +
           "{" +
           "myQualifier=" + myQualifier +
           ", myRef=" + myRef +
           '}';
  }

  // TypeScript dialects get the dedicated TypeScript processor; other dialects get their factory
  // processor with type context on and ActionScript implicits off.
  @NotNull
  public static QualifiedItemProcessor<ResolveResultSink> createResolveProcessor(@NotNull String name,
                                                                                  @NotNull PsiElement place,
                                                                                  boolean incompleteCode) {
    Language language = DialectDetector.languageOfElement(place);
    if (language instanceof JSLanguageDialect && ((JSLanguageDialect)language).getOptionHolder().isTypeScript) {
      return createTypeScriptResolveProcessor(name, place, incompleteCode);
    }
    final ResolveResultSink sink = new ResolveResultSink(place, name, false, incompleteCode);
    QualifiedItemProcessor<ResolveResultSink> processor =
      JSDialectSpecificHandlersFactory.forLanguage(language).createQualifiedItemProcessor(sink, place);
    processor.setTypeContext(true);
    processor.setToProcessActionScriptImplicits(false);
    return processor;
  }

  // Type context is set only when the place is a reference expression, based on whether that
  // expression sits in a type position; other places keep the processor's default.
  @NotNull
  public static TypeScriptResolveProcessor<ResolveResultSink> createTypeScriptResolveProcessor(@NotNull String name,
                                                                                               @NotNull PsiElement place,
                                                                                               boolean incompleteCode) {
    final ResolveResultSink sink = new ResolveResultSink(place, name, false, incompleteCode);
    TypeScriptResolveProcessor<ResolveResultSink> processor =
      new TypeScriptResolveProcessor<>(sink, place.getContainingFile(), place);
    if (place instanceof JSReferenceExpression) {
      processor.setTypeContext(JSResolveUtil.isExprInTypeContext((JSReferenceExpression)place));
    }
    return processor;
  }

}
