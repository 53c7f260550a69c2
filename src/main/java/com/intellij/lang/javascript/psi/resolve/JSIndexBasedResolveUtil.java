/*
 * Resolves a JavaScript or TypeScript name for a WalkUpResolveProcessor by querying stub and
 * file-based indexes. For each context level it looks up a qualified name and feeds the hits into
 * a collector that drops elements the processor already resolved. The deduplicated hits then go to
 * the processor's qualified or unqualified check. If no complete valid result appears and the
 * processor accepts partial matches, it falls back to a plain-name index picked by context kind.
 * Each index lookup is first gated by a file-count limit, and exceeding it marks the processor as
 * having too many candidates and stops; otherwise implicit element proxies from a file-based index
 * are checked last.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.FileBasedIndexSupport;
import com.intellij.lang.javascript.StubIndexSupport;
import com.intellij.lang.javascript.index.JSElementProxy;
import com.intellij.lang.javascript.index.JSIndexKeys;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSOffsetBasedImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.statistics.JSResolveStatisticsCollector;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSIndexBasedResolveUtil {

  /**
   * Base file budget for a plain-name lookup, read once at class load from a system property with
   * default 10; a non-integer value makes parseInt throw during class initialisation.
   */
  private static final int MAX_FILES_TO_PROCESS =
    Integer.parseInt(System.getProperty("js.max.files.to.process", "10"));

  /**
   * Qualified-name lookups get three times the base budget, 30 with the default property.
   */
  public static final int MAX_FILES_TO_PROCESS_BY_QNAME = MAX_FILES_TO_PROCESS * 3;

  /**
   * Uses the defaults: performance limit enforced, no limiting file, global TypeScript kept,
   * type-only context symbols included.
   */
  public static void processAllSymbols(WalkUpResolveProcessor processor) {
    processAllSymbols(processor, false, null, false, true);
  }

  public static void processAllSymbols(WalkUpResolveProcessor processor, boolean ignorePerformanceLimit) {
    processAllSymbols(processor, ignorePerformanceLimit, null, false, true);
  }

  /**
   * Builds the search scope from the processor's context, then narrows it before delegating to the
   * scope-based overload.
   */
  static void processAllSymbols(@NotNull WalkUpResolveProcessor processor, boolean ignorePerformanceLimit, @Nullable PsiFile limitingScope, boolean excludeGlobalTypeScript, boolean includeTypeOnlyContextSymbols) {
    PsiElement context = processor.getContext();
    // TypeScript contexts search the scope from their TypeScript config; other contexts use the
    // generic JavaScript resolve scope.
    GlobalSearchScope allScope =
      DialectDetector.isTypeScript(context)
      ? TypeScriptConfigService.Provider.getConfigResolveScope(context)
      : JSResolveUtil.getResolveScope(context);
    if (excludeGlobalTypeScript) {
      allScope = TypeScriptClassResolver.excludeGlobalTypeScript(allScope);
    }
    // Intersecting with a single-file scope confines every later index query to that file,
    // provided the file is inside the computed scope.
    if (limitingScope != null) {
      allScope = GlobalSearchScope.fileScope(limitingScope).intersectWith(allScope);
    }

    processAllSymbols(processor, allScope, ignorePerformanceLimit, includeTypeOnlyContextSymbols);
  }

  private static void processAllSymbols(@NotNull WalkUpResolveProcessor processor,
                                        @NotNull GlobalSearchScope includeScope,
                                        boolean ignorePerformanceLimit,
                                        boolean includeTypeOnlyContextSymbols) {
    PsiFile file = processor.getBaseFile();
    Project project = file.getProject();
    final String name = processor.getRequiredName();

    // Elements the processor already holds; the collector starts with these as processed so index
    // hits for them are not reported a second time.
    Set<PsiElement> resultsBeforeProcessingFromIndex = processor
      .getTaggedResolveResults()
      .stream().map(result -> result.result.getElement()).collect(Collectors.toSet());

    JSSymbolCollector collector = new JSSymbolCollector(resultsBeforeProcessingFromIndex, includeTypeOnlyContextSymbols);

    for(JSContextLevel level: processor.getTypeInfo().myContextLevels) {
      String qName = JSIndexBasedResolveUtil.getQualifiedNameToIndex(name, level.myNamespace, true);

      PsiFile namespaceScope = level.myNamespace.getSource().getScope();
      PsiFile fileToIncludeLocal = null;
      if (namespaceScope != null) {
        fileToIncludeLocal = JSResolveUtil.getOriginalFile(namespaceScope);
      }

      // A local or from-source namespace whose source file is known is searched only in that file;
      // every other level uses the shared include scope.
      GlobalSearchScope scope = JSTypeUtils.isLocalOrFromSource(level.myNamespace) && fileToIncludeLocal != null ?
                                GlobalSearchScope.fileScope(fileToIncludeLocal) : includeScope;

      // Levels that come from comments include local members from everywhere; otherwise local
      // members are included only for the namespace's own file, or none when that file is null.
      JSClassResolver.IncludeLocalMembersOptions includeLocalMembers = level.isFromComment()
                                                                       ? JSClassResolver.IncludeLocalMembersOptions.ALL
                                                                       : JSClassResolver.IncludeLocalMembersOptions.inFile(fileToIncludeLocal);
      // The cost check measures the whole include scope, not the per-level scope, and on failure
      // it returns at once, skipping the remaining levels, the name fallback and the implicit
      // proxies.
      if (!ignorePerformanceLimit && !JSIndexBasedResolveUtil.cheapEnoughToProcessByQName(includeScope, includeLocalMembers, project, qName)) {
        processor.setTooManyCandidates();
        return;
      }

      JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(qName, scope, includeLocalMembers, collector);

      // The collected list is cleared only by checkElements, which runs after this loop, so each
      // reported size is cumulative across the levels processed so far.
      JSResolveStatisticsCollector.getInstance().consume(
        JSResolveStatisticsCollector.ResolveSource.PROCESSED_BY_QNAME, collector.myCollectedElements.size());
    }

    // Checking runs once after all levels so that duplicates found at several levels reach the
    // processor only once.
    checkElements(processor, collector);

    List<JSTaggedResolveResult> resultsWithCompleteMatches = processor.getTaggedResolveResults();

    // A result counts only if it is valid and not tagged PARTIAL; a processor holding only partial
    // matches still gets the name-based fallback below.
    boolean hasValidResult = false;
    for (JSTaggedResolveResult completeMatchResult : resultsWithCompleteMatches) {
      if (completeMatchResult.result.isValidResult() &&
          !completeMatchResult.hasTag(JSTaggedResolveResult.ResolveResultTag.PARTIAL)) {
        hasValidResult = true;
        break;
      }
    }

    if (!hasValidResult) {
      if (!processor.addOnlyCompleteMatches()) {
        StubIndexKey<String, JSElement> indexKey;

        // Global contexts search the global symbol index, non-global contexts the non-global
        // index, and anything else the general symbol index.
        if (processor.getTypeInfo().isGlobalContext()) {
          indexKey = JSIndexKeys.JS_GLOBAL_SYMBOL_INDEX_KEY;
        } else if (processor.getTypeInfo().isNonGlobalContext()) {
          indexKey = JSIndexKeys.JS_NON_GLOBAL_SYMBOL_INDEX_KEY;
        } else {
          indexKey = JSIndexKeys.JS_SYMBOL_INDEX_2_KEY;
        }

        if (!ignorePerformanceLimit && !JSIndexBasedResolveUtil.cheapEnoughToProcess(includeScope, project, name, indexKey)) {
          processor.setTooManyCandidates();
          return;
        }

        JSClassResolver.processElementsByNameIncludingImplicit(name, includeScope, false, indexKey, collector);

        JSResolveStatisticsCollector.getInstance().consume(
          JSResolveStatisticsCollector.ResolveSource.PROCESSED_BY_NAME, collector.myCollectedElements.size());

        // Elements checked in the first pass were stored as checked and are merged into the
        // processed set on the collector's next process call, so the fallback does not report them
        // again.
        checkElements(processor, collector);
      }
    }

    // Implicit proxies are processed whether or not a valid result was found, and the callback
    // returns true so every accepted proxy is checked.
    processImplicitElementProxies(name, includeScope, project, new JSIndexBasedResolveUtil.JSSymbolProcessor() {
      @Override
      public boolean acceptsFile(@NotNull PsiFile file) {
        return processor.acceptsFile(file);
      }

      @Override
      public boolean process(@NotNull JSPsiElementBase element) {
        processor.doQualifiedCheck(element);
        return true;
      }
    });
  }

  /**
   * Estimates the cost of a qualified-name lookup over two indexes; a null scope from the include
   * options means that index is not consulted and contributes nothing to the count.
   */
  public static boolean cheapEnoughToProcessByQName(@NotNull GlobalSearchScope allScope,
                                                    @NotNull JSClassResolver.IncludeLocalMembersOptions includeLocalMembers,
                                                    @NotNull Project project,
                                                    @NotNull String name) {
    GlobalSearchScope scope1 = includeLocalMembers.getScopeForGlobalSymbolIndex(name, allScope);
    Iterator<VirtualFile> files1;
    int maxFileCount1;
    if (scope1 != null) {
      files1 = StubIndexSupport.getInstance().getContainingFilesIterator(JSIndexKeys.JS_GLOBAL_SYMBOL_INDEX_KEY, name, project, scope1);
      maxFileCount1 = StubIndexSupport.getInstance().getMaxContainingFileCount(JSIndexKeys.JS_GLOBAL_SYMBOL_INDEX_KEY, name, project, scope1);
    }
    else {
      files1 = null;
      maxFileCount1 = 0;
    }

    GlobalSearchScope scope2 = includeLocalMembers.getScopeForSymbolQualifiedNamesIndex(name, allScope);
    Iterator<VirtualFile> files2;
    int maxFileCount2;
    if (scope2 != null) {
      files2 = StubIndexSupport.getInstance().getContainingFilesIterator(JSIndexKeys.JS_SYMBOL_QUALIFIED_NAMES_INDEX_KEY, name, project, scope2);
      maxFileCount2 = StubIndexSupport.getInstance().getMaxContainingFileCount(JSIndexKeys.JS_SYMBOL_QUALIFIED_NAMES_INDEX_KEY, name, project, scope2);
    }
    else {
      files2 = null;
      maxFileCount2 = 0;
    }

    return hasLessFilesInScope(scope1, files1, maxFileCount1, scope2, files2, maxFileCount2, MAX_FILES_TO_PROCESS_BY_QNAME);
  }

  /**
   * Plain-name variant of the cost check with the smaller base budget.
   */
  private static boolean cheapEnoughToProcess(@NotNull GlobalSearchScope allScope, @NotNull Project project, @NotNull String name, @NotNull StubIndexKey<String, JSElement> indexKey) {
    return hasLessFilesInScope(allScope, project, name, indexKey, MAX_FILES_TO_PROCESS);
  }

  /**
   * Single-index form: it passes no second scope or iterator and a zero second count to the
   * combined check.
   */
  public static <T> boolean hasLessFilesInScope(@NotNull GlobalSearchScope scope,
                                                @NotNull Project project,
                                                @NotNull T key,
                                                @NotNull StubIndexKey<T, ?> indexKey,
                                                int filesLimit) {
    Iterator<VirtualFile> files = StubIndexSupport.getInstance().getContainingFilesIterator(indexKey, key, project, scope);
    int maxFileCount = StubIndexSupport.getInstance().getMaxContainingFileCount(indexKey, key, project, scope);
    return hasLessFilesInScope(scope, files, maxFileCount, null, null, 0, filesLimit);
  }

  private static boolean hasLessFilesInScope(@Nullable GlobalSearchScope scope1,
                                             @Nullable Iterator<VirtualFile> files1,
                                             int maxFileCount1,
                                             @Nullable GlobalSearchScope scope2,
                                             @Nullable Iterator<VirtualFile> files2,
                                             int maxFileCount2,
                                             int filesLimit) {
    // Fast path using the indexes' upper bounds without iterating: with a limit of 30 and bounds
    // 12 and 15, the sum 27 passes at once.
    if ((files1 != null ? maxFileCount1 : 0) + (files2 != null ? maxFileCount2 : 0) <= filesLimit) {
      return true;
    }

    // With bounds 20 and 15 under a limit of 30 the sum 35 is too high, so files are counted
    // exactly against the scope.
    int exactSize = 0;

    if (scope1 != null && files1 != null) {
      exactSize += countFilesInScope(scope1, files1, filesLimit);
    }

    // The first count alone already exceeds the budget, so the second iterator is never walked.
    if (exactSize > filesLimit) {
      return false;
    }

    if (scope2 != null && files2 != null) {
      // Only the remaining budget is passed on, so the second count stops as soon as the combined
      // total exceeds the limit.
      exactSize += countFilesInScope(scope2, files2, filesLimit - exactSize);
    }

    return exactSize <= filesLimit;
  }

  /**
   * Counts files from the iterator that lie in the scope and stops early once the count exceeds
   * the limit, so the result is at most limit plus one; with a limit of 10 it returns 11 on the
   * eleventh match.
   */
  private static int countFilesInScope(@NotNull GlobalSearchScope scope,
                                       @NotNull Iterator<VirtualFile> files,
                                       int filesLimit) {
    int exactSize = 0;

    while (files.hasNext()) {
      VirtualFile file = files.next();
      // A null entry is counted as well, which only makes the estimate more conservative.
      if (file == null || scope.contains(file)) {
        ++exactSize;
      }

      if (exactSize > filesLimit) {
        return exactSize;
      }
    }

    return exactSize;
  }

  /**
   * Elements from files the processor rejects are skipped; qualified-named and implicit elements
   * get the qualified check, and everything else gets the unqualified one.
   */
  private static void checkElements(WalkUpResolveProcessor processor, JSSymbolCollector collector) {
    collector.checkElements(element -> {
      ProgressManager.checkCanceled();
      if (!processor.acceptsFile(element.getContainingFile())) return;

      if (element instanceof JSQualifiedNamedElement || element instanceof JSImplicitElement) {
        processor.doQualifiedCheck((JSPsiElementBase)element);
      }
      else {
        processor.doUnqualifiedCheck(element);
      }
    });
  }

  /**
   * Callback for implicit element proxies: acceptsFile filters whole files, and process returning
   * false stops the walk.
   */
  public interface JSSymbolProcessor {
    boolean acceptsFile(@NotNull PsiFile file);
    boolean process(@NotNull JSPsiElementBase element);
  }

  /**
   * A null name enumerates every key of the implicit elements index; the method returns false only
   * when the processor stops early.
   */
  public static boolean processImplicitElementProxies(@Nullable String name,
                                                      @NotNull GlobalSearchScope scope,
                                                      @NotNull Project project,
                                                      @NotNull JSSymbolProcessor processor) {
    FileBasedIndexSupport fileBasedIndexSupport = FileBasedIndexSupport.getInstance();

    Collection<String> implicitKeys = name != null
      ? Collections.singleton(name)
      : fileBasedIndexSupport.getAllKeys(JSIndexKeys.JS_IMPLICIT_ELEMENTS_INDEX_ID, project);

    // File and value pairs are gathered first and turned into PSI afterwards, so no PSI lookup
    // happens inside the index callback.
    List<Pair<VirtualFile, Collection<JSElementProxy>>> implicitElementProxies = new ArrayList<>();
    for (String key : implicitKeys) {
      fileBasedIndexSupport.processValues(
        JSIndexKeys.JS_IMPLICIT_ELEMENTS_INDEX_ID,
        key,
        null,
        (vf, values) -> {
          implicitElementProxies.add(Pair.create(vf, values));
          return true;
        },
        scope
      );
    }

    for (Pair<VirtualFile, Collection<JSElementProxy>> pair : implicitElementProxies) {
      VirtualFile virtualFile = pair.first;
      Collection<JSElementProxy> value = pair.second;

      // Files that have no PSI, or that the processor rejects, are skipped along with all their
      // proxies.
      PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
      if (psiFile == null || !processor.acceptsFile(psiFile)) continue;
      for (JSElementProxy proxy : value) {
        JSOffsetBasedImplicitElement element = proxy.toOffsetBasedImplicitElement(psiFile);
        // elements carrying a user string are skipped
        if (element.getUserString() == null) {
          if (!processor.process(element)) return false;
        }
      }
    }
    return true;
  }

  /**
   * Accumulates index hits between checkElements calls, filtering out element kinds that are never
   * candidates and elements already processed.
   */
  private static final class JSSymbolCollector implements Processor<JSPsiElementBase> {
    @NotNull private final List<PsiElement> myCollectedElements;
    /**
     * Set of elements handed out by the last checkElements call; it is merged into the processed
     * set lazily on the next process call.
     */
    @Nullable private Set<PsiElement> myCheckedElements;
    /**
     * Starts as the set passed to the constructor; later merges add to that set rather than to a
     * copy.
     */
    private Set<? super PsiElement> myProcessedElements;
    private final boolean myIncludeTypeOnlyContextSymbols;

    JSSymbolCollector(@NotNull Set<? super PsiElement> alreadyProcessed, boolean includeTypeOnlyContextSymbols) {
      myIncludeTypeOnlyContextSymbols = includeTypeOnlyContextSymbols;
      myCollectedElements = new ArrayList<>();
      myProcessedElements = alreadyProcessed;
    }

    @Override
    public boolean process(JSPsiElementBase element) {
      ProgressManager.checkCanceled();
      // Merging here rather than in checkElements means a second lookup pass skips everything the
      // first pass already delivered.
      if (myCheckedElements != null) {
        if (myProcessedElements == null) {
          myProcessedElements = myCheckedElements;
        }
        else {
          myProcessedElements.addAll(myCheckedElements);
        }
        myCheckedElements = null;
      }
      // Function expressions and decorators are always ignored, and TypeScript interfaces are
      // ignored unless type-only context symbols are wanted; returning true keeps the index walk
      // going.
      if (element instanceof JSFunctionExpression || element instanceof ES6Decorator ||
          (!myIncludeTypeOnlyContextSymbols && element instanceof TypeScriptInterface)) {
        return true;
      }

      if (myProcessedElements == null || !myProcessedElements.contains(element))
        myCollectedElements.add(element);
      return true;
    }

    /**
     * Delivers each collected element to the consumer once, using a hash set to drop duplicates,
     * then records that set as checked and empties the list for the next pass.
     */
    public void checkElements(@NotNull Consumer<? super PsiElement> consumer) {
      Set<PsiElement> elements = new HashSet<>(myCollectedElements.size());
      Consumer<PsiElement> elementConsumer = e -> {
        ProgressManager.checkCanceled();
        if (elements.add(e)) {
          consumer.accept(e);
        }
      };
      myCollectedElements.forEach(elementConsumer);
      myCheckedElements = elements;
      myCollectedElements.clear();
    }
  }

  @NotNull
  public static String getQualifiedNameToIndex(@NotNull String name, @NotNull JSNamespace namespace, boolean allowResolve) {
    String namespaceForIndexing = JSQualifiedNameImpl.getNamespaceForIndexing(namespace, allowResolve);
    String s = namespaceForIndexing != null ? namespaceForIndexing + "." + name : name;
    return s;
  }

  @Nullable
  public static String getQualifiedNameToIndex(@NotNull JSElementBase element) {
    String name = element.getName();
    if (name == null) return null;
    return getQualifiedNameToIndex(name, element.getJSNamespace(), false);
  }
}
