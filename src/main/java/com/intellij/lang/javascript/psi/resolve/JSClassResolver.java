/*
 * Looks up JavaScript and ActionScript elements in IDE stub indices by qualified name, by plain
 * name or by namespace. Most public finders wrap a result list in a collecting Processor and
 * delegate to a process method that reads one or two index keys through StubIndexSupport. The
 * process methods then filter each hit by exact name or namespace and expand the implicit elements
 * stored in its indexing data. Namespace searches read the local namespace members index before
 * the global one, and a processor returning false stops further processing.
 * IncludeLocalMembersOptions picks which of two symbol indices a qualified-name search reads, and
 * over which scope.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.StubIndexSupport;
import com.intellij.lang.javascript.flex.ActionScriptPsiExtensions;
import com.intellij.lang.javascript.flex.FlexSupportLoader;
import com.intellij.lang.javascript.flex.JSResolveHelper;
import com.intellij.lang.javascript.index.JSIndexKeys;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.Processors;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ComparatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("MethodMayBeStatic")
public class JSClassResolver {

  /**
   * Created by the first getInstance call and reused by every later call.
   */
  private static JSClassResolver INSTANCE = null;
  private static final Logger LOG = Logger.getInstance(JSClassResolver.class);

  protected JSClassResolver() {
  }

  /**
   * Always creates a plain JSClassResolver, never a subclass, even though the constructor is
   * protected.
   */
  public static JSClassResolver getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new JSClassResolver();
    }
    return INSTANCE;
  }

  public static PsiElement findClassFromNamespace(final @NotNull String qname, final @NotNull PsiElement context) {
    return ActionScriptPsiExtensions.getInstance().findClassFromNamespace(qname, context);
  }

  /**
   * Asks each registered JSResolveHelper extension in list order and returns the first answer
   * other than -1; returns -1 when no extension gives one or none is registered.
   */
  public static long getResolveResultTimestamp(PsiElement candidate) {
    for (JSResolveHelper resolveHelper : JSResolveHelper.EP_NAME.getExtensionList()) {
      long result = resolveHelper.getResolveResultTimestamp(candidate);
      if (result != -1) return result;
    }
    return -1;
  }

  /**
   * Searches the resolve scope computed for the context element.
   */
  public PsiElement findClassByQName(final @NotNull String link, final @NotNull PsiElement context) {
    return doFindClassByQName(link, JSResolveUtil.getResolveScope(context), false);
  }

  @Nullable
  public PsiElement findClassByQName(@NotNull final String link, @NotNull final GlobalSearchScope scope) {
    return TypeScriptClassResolver.getInstance().findAnyClassByQName(link, scope);
  }

  /**
   * The scope must belong to a project, otherwise IllegalArgumentException is thrown. Returns the
   * first index hit whose qualified name equals link exactly, or null when there is none.
   */
  protected PsiElement doFindClassByQName(final @NotNull String link, final GlobalSearchScope searchScope, boolean allowFileLocalSymbols) {
    final Project project = searchScope.getProject();
    if (project == null) {
      throw new IllegalArgumentException("searchScope.getProject() is null");
    }

    if (LOG.isTraceEnabled()) LOG.trace("doFindClassByQName: " + link);

    Collection<JSQualifiedNamedElement> classes = StubIndexSupport.getInstance().getElements(
      JSIndexKeys.JS_QUALIFIED_ELEMENT_INDEX_KEY, link, project, searchScope, JSQualifiedNamedElement.class);

    // keep only elements whose qualified name matches exactly, skipping ActionScript files
    for (final JSQualifiedNamedElement clazz : classes) {
      // The equality check drops any hit stored under this key whose own qualified name differs
      // from link.
      if (link.equals(clazz.getQualifiedName())) {
        PsiFile file = clazz.getContainingFile();
        // Continuing instead of returning null lets a later matching element from another file
        // still be returned.
        if (file.getLanguage().isKindOf(FlexSupportLoader.ECMA_SCRIPT_L4)) continue;
        return clazz;
      }
    }
    return null;
  }

  /**
   * Returns an empty list when the scope has no project, and logs an error for any such scope
   * except EMPTY_SCOPE. Keeps only JSClass hits whose qualified name equals qName; other
   * JSQualifiedNamedElement kinds under the same key are dropped.
   */
  @NotNull
  public List<JSClass> findClassesByQName(final @NotNull String qName, final @NotNull GlobalSearchScope scope) {
    final Project project = scope.getProject();
    if (project == null) {
      if (scope != GlobalSearchScope.EMPTY_SCOPE) {
        Logger.getInstance(JSClassResolver.class).error("Incorrect scope: " + scope);
      }
      return Collections.emptyList();
    }

    if (LOG.isTraceEnabled()) LOG.trace("findClassesByQName: " + qName);

    Collection<JSQualifiedNamedElement> classes = StubIndexSupport.getInstance().getElements(
      JSIndexKeys.JS_QUALIFIED_ELEMENT_INDEX_KEY, qName, project, scope, JSQualifiedNamedElement.class);

    final SmartList<JSClass> answer = new SmartList<>();
    for (final Object _clazz : classes) {
      if (_clazz instanceof JSClass clazz) {
        if (qName.equals(clazz.getQualifiedName())) {
          answer.add(clazz);
        }
      }
    }

    return answer;
  }

  /**
   * Unlike findClassesByQName, there is no exact-name check here: every element stored under the
   * qName key in the adjusted scope is kept. The cancelable collector lets a long index walk be
   * interrupted.
   */
  @NotNull
  public Collection<JSQualifiedNamedElement> findElementsByQName(@NotNull String qName,
                                                                 @NotNull GlobalSearchScope scope,
                                                                 @NotNull Project project) {
    if (LOG.isTraceEnabled()) LOG.trace("findElementsByQName: " + qName);
    final List<JSQualifiedNamedElement> result = new SmartList<>();
    final Processor<JSQualifiedNamedElement> processor = Processors.cancelableCollectProcessor(result);
    scope = adjustScopeForQualifiedNameSearch(scope);
    StubIndexSupport.getInstance()
      .processElements(JSIndexKeys.JS_QUALIFIED_ELEMENT_INDEX_KEY, qName, project, scope, JSQualifiedNamedElement.class, processor);

    // Sorting by file path gives callers an order that does not depend on index iteration order.
    Collections.sort(result, JSResolveUtil.FILE_PATH_COMPARATOR);
    return result;
  }

  /**
   * Hook for subclasses to widen or narrow the qualified-name search; the default returns the
   * scope unchanged.
   */
  @NotNull
  protected GlobalSearchScope adjustScopeForQualifiedNameSearch(@NotNull final GlobalSearchScope scope) {
    return scope;
  }

  @NotNull
  public Collection<JSPsiElementBase> findNamespaceMembers(final @NotNull String namespace, final @NotNull GlobalSearchScope scope) {
    // A null local scope means the local namespace members index is not read.
    return findNamespaceMembers(namespace, scope, null);
  }

  public boolean processNamespaceMembers(@NotNull String namespace,
                                         @NotNull final GlobalSearchScope scope,
                                         @NotNull Processor<? super JSPsiElementBase> processor) {
    // The cast picks the GlobalSearchScope overload, since a bare null would also match the
    // PsiFile overload.
    return processNamespaceMembers(namespace, scope, (GlobalSearchScope)null, processor);
  }

  /**
   * Finds namespace members in the given scope, searching both the global and the local namespace member indices.
   */
  @NotNull
  public Collection<JSPsiElementBase> findNamespaceMembersIncludingLocal(final @NotNull String namespace, final @NotNull GlobalSearchScope scope) {
    final List<JSPsiElementBase> result = new SmartList<>();
    final Processor<JSPsiElementBase> processor = Processors.cancelableCollectProcessor(result);
    // The same scope is used for both the local and the global namespace members index.
    processNamespaceMembers(namespace, scope, scope, processor);
    return result;
  }

  /**
   * When scopeToIncludeLocal is null only the global namespace members index is read.
   */
  @NotNull
  public Collection<JSPsiElementBase> findNamespaceMembers(final @NotNull String namespace,
                                                           final @NotNull GlobalSearchScope scope,
                                                           final @Nullable GlobalSearchScope scopeToIncludeLocal) {
    final List<JSPsiElementBase> result = new SmartList<>();
    final Processor<JSPsiElementBase> processor = Processors.cancelableCollectProcessor(result);
    processNamespaceMembers(namespace, scope, scopeToIncludeLocal, processor);
    return result;
  }

  public boolean processNamespaceMembers(@NotNull final String namespace,
                                         @NotNull final PsiFile scope,
                                         @NotNull final Processor<? super JSPsiElementBase> processor) {
    // Both indices are searched in this one file only.
    GlobalSearchScope fileLocalScope = GlobalSearchScope.fileScope(scope);

    return processNamespaceMembers(namespace, fileLocalScope, fileLocalScope, processor);
  }

  /**
   * The local index is limited to fileToIncludeLocal while the global index covers the whole
   * scope; a null file skips the local index.
   */
  public boolean processNamespaceMembers(@NotNull final String namespace,
                                         @NotNull final GlobalSearchScope scope,
                                         @Nullable final PsiFile fileToIncludeLocal,
                                         @NotNull Processor<? super JSPsiElementBase> processor) {
    GlobalSearchScope localNsScope = fileToIncludeLocal != null ? GlobalSearchScope.fileScope(fileToIncludeLocal) : null;

    return processNamespaceMembers(namespace, scope, localNsScope, processor);
  }

  @NotNull
  public Collection<JSPsiElementBase> findNamespaceMembers(@NotNull final JSNamespace namespace,
                                                           @NotNull final GlobalSearchScope scope,
                                                           final @Nullable GlobalSearchScope scopeToIncludeLocal) {
    // A null indexing key is replaced with "". The JSNamespace object itself is passed on, so
    // members are filtered against it rather than against a type parsed back from the key.
    String key = ObjectUtils.chooseNotNull(JSQualifiedNameImpl.getNamespaceForIndexing(namespace, true), "");
    final List<JSPsiElementBase> result = new SmartList<>();
    final Processor<JSPsiElementBase> processor = Processors.cancelableCollectProcessor(result);
    processNamespaceMembers(namespace, key, scope, scopeToIncludeLocal, processor);
    return result;
  }

  /**
   * @return <code>false</code> if processor canceled processing
   */
  public static boolean processNamespaceMembers(@NotNull String namespace,
                                                @NotNull GlobalSearchScope globalNsScope,
                                                @Nullable GlobalSearchScope localNsScope,
                                                @NotNull Processor<? super JSPsiElementBase> processor) {
    // An empty namespace yields a null JSNamespace, and so does a string that does not parse to a
    // JSNamespace type. With a null namespace the member processor accepts only implicit elements
    // that have no namespace.
    JSNamespace jsNamespace = "".equals(namespace) ? null : ObjectUtils.tryCast(
      JSTypeParser.createType(namespace, JSTypeSource.EXPLICITLY_DECLARED), JSNamespace.class);

    return processNamespaceMembers(jsNamespace, namespace, globalNsScope, localNsScope, processor);
  }

  /**
   * @return <code>false</code> if processor canceled processing
   */
  private static boolean processNamespaceMembers(@Nullable JSNamespace jsNamespace,
                                                 @NotNull String namespace,
                                                 @NotNull GlobalSearchScope globalNsScope,
                                                 @Nullable GlobalSearchScope localNsScope,
                                                 @NotNull Processor<? super JSPsiElementBase> processor) {

    final Project project = globalNsScope.getProject();
    if (project == null) {
      return true;
    }
    if (LOG.isTraceEnabled()) LOG.trace("processNamespaceMembers: " + namespace);

    // include namespaced members from single file
    Processor<JSElement> nsProcesssor = getNamespaceMembersProcessor(processor, jsNamespace);
    if (localNsScope != null) {
      if (!StubIndexSupport.getInstance().processElements(JSIndexKeys.JS_LOCAL_NAMESPACE_MEMBERS_INDEX_KEY, namespace, project, localNsScope,
                                                          JSElement.class, nsProcesssor)) {
        return false;
      }
    }

    return StubIndexSupport.getInstance().processElements(JSIndexKeys.JS_NAMESPACE_MEMBERS_INDEX_KEY, namespace, project, globalNsScope,
                                                          JSElement.class, nsProcesssor);
  }

  /**
   * For each index hit, first passes on its implicit elements whose namespace matches, then passes
   * the hit itself if it is a JSPsiElementBase. A false from the downstream processor is returned
   * at once, so the index walk stops.
   */
  @NotNull
  private static Processor<JSElement> getNamespaceMembersProcessor(@NotNull final Processor<? super JSPsiElementBase> processor,
                                                                   @Nullable JSNamespace namespace) {
    return element -> {
      // Becomes false as soon as the hit has a non-null implicit element collection, even an empty
      // one. From then on the hit itself is passed on only if its own namespace matches.
      boolean emptyImplicitElements = true;
      if (element instanceof JSImplicitElementProvider) {
        final JSElementIndexingData data = ((JSImplicitElementProvider)element).getIndexingData();
        if (data != null) {
          final Collection<JSImplicitElement> implicitElements = data.getImplicitElements();
          if (implicitElements != null) {
            emptyImplicitElements = false;
            for (JSImplicitElement implicitElement : implicitElements) {
              // With no requested namespace, only implicit elements without a namespace match;
              // otherwise BaseJSSymbolProcessor decides, ignoring the JS context.
              if (namespace == null
                  ? implicitElement.getNamespace() == null
                  : BaseJSSymbolProcessor.isElementFromNamespaceIgnoringJSContext(namespace, implicitElement, implicitElement.getNamespace(),
                                                                                  implicitElement.getJSNamespace())
                ) {
                if (!processor.process(implicitElement)) {
                  return false;
                }
              }
            }
          }
        }
      }

      if (element instanceof JSPsiElementBase) {
        // equalsNullable treats two nulls as equal, so with a null namespace a hit whose
        // JSNamespace is null also passes.
        if (emptyImplicitElements || ComparatorUtil.equalsNullable(namespace, ((JSPsiElementBase)element).getJSNamespace())) {
          return processor.process((JSPsiElementBase)element);
        }
      }
      return true;
    };
  }

  /**
   * Holds the three states listed below; the constructor is private, so other states can only be
   * built through ALL, NONE and inFile.
   */
  public static final class IncludeLocalMembersOptions {
    public static final IncludeLocalMembersOptions ALL = new IncludeLocalMembersOptions(true, null);
    public static final IncludeLocalMembersOptions NONE = new IncludeLocalMembersOptions(false, null);
    // myIncludeLocalAll=true, myIncludeLocalInFile=null -> ALL
    // myIncludeLocalAll=false, myIncludeLocalInFile=<non-null> -> inFile
    // myIncludeLocalAll=false, myIncludeLocalInFile=null -> NONE

    private final boolean myIncludeLocalAll;
    /**
     * Read directly by getProcessorForQNameIncludingImplicit to decide how a hit's qualified name
     * is computed.
     */
    @Nullable private final PsiFile myIncludeLocalInFile;


    private IncludeLocalMembersOptions(boolean includeLocalAll, @Nullable PsiFile includeLocalInFile) {
      myIncludeLocalAll = includeLocalAll;
      myIncludeLocalInFile = includeLocalInFile;
    }

    @NotNull
    public static IncludeLocalMembersOptions inFile(@Nullable PsiFile includeLocalInFile) {
      IncludeLocalMembersOptions includeLocalMembers;
      if (includeLocalInFile != null) {
        includeLocalMembers = new IncludeLocalMembersOptions(false, includeLocalInFile);
      }
      else {
        includeLocalMembers = IncludeLocalMembersOptions.NONE;
      }

      return includeLocalMembers;
    }

    /**
     * Returns the scope for the global symbol index, or null to skip that index. Example with
     * qName "foo" and inFile(a.js): this index is searched in the scope minus a.js, and the
     * qualified names index only in a.js ∩ scope, so each file is covered by exactly one index.
     */
    @Nullable
    public GlobalSearchScope getScopeForGlobalSymbolIndex(@NotNull String qName, @NotNull GlobalSearchScope scope) {
      GlobalSearchScope searchScope;
      if (qName.contains(".")) {   // qualified names are looked up in the qualified names index only
        searchScope = null;
      }
      else if (myIncludeLocalAll) {
        searchScope = null;
      }
      else if (myIncludeLocalInFile != null) {
        // Excludes the chosen file, which the qualified names index covers instead.
        searchScope = scope.intersectWith(GlobalSearchScope.notScope(GlobalSearchScope.fileScope(myIncludeLocalInFile)));
      }
      else {
        searchScope = scope;
      }

      return searchScope;
    }

    @Nullable
    public GlobalSearchScope getScopeForSymbolQualifiedNamesIndex(@NotNull String qName, @NotNull GlobalSearchScope scope) {
      GlobalSearchScope searchScope;
      if (qName.contains(".")) {
        searchScope = scope;
      } else if (myIncludeLocalAll) {
        searchScope = scope;
      }
      else if (myIncludeLocalInFile != null) {
        // Intersecting with scope gives an empty scope when the file lies outside it.
        searchScope = GlobalSearchScope.fileScope(myIncludeLocalInFile).intersectWith(scope);
      }
      else {
        searchScope = null;
      }
      return searchScope;
    }
  }


  @NotNull
  public Collection<JSPsiElementBase> findElementsByQNameIncludingImplicit(@NotNull String qName, @NotNull GlobalSearchScope scope) {
    CommonProcessors.CollectProcessor<JSPsiElementBase> processor = new CommonProcessors.CollectProcessor<>();
    processElementsByQNameIncludingImplicit(qName, scope, processor);
    return processor.getResults();
  }

  @NotNull
  public List<JSPsiElementBase> findElementsByQNameIncludingImplicit(@NotNull String qName, @NotNull PsiFile scope) {
    List<JSPsiElementBase> result = new ArrayList<>();
    CommonProcessors.CollectProcessor<JSPsiElementBase> processor = new CommonProcessors.CollectProcessor<>(result);
    processElementsByQNameIncludingImplicit(qName, GlobalSearchScope.fileScope(scope), IncludeLocalMembersOptions.ALL, processor);
    return result;
  }

  public void processElementsByQNameIncludingImplicit(@NotNull String qName,
                                                      @NotNull GlobalSearchScope scope,
                                                      @NotNull Processor<? super JSPsiElementBase> processor) {
    processElementsByQNameIncludingImplicit(qName, scope, IncludeLocalMembersOptions.NONE, processor);
  }

  /**
   * The scope must have a project (checked by assert). The evaluation logger task is finished in
   * the finally block even when index processing throws, for example on cancellation.
   */
  public void processElementsByQNameIncludingImplicit(@NotNull String qName,
                                                      @NotNull GlobalSearchScope scope,
                                                      @NotNull IncludeLocalMembersOptions includeLocalMembers,
                                                      @NotNull Processor<? super JSPsiElementBase> processor) {
    final Project project = scope.getProject();
    assert project != null;

    JSEvaluationLogger.getInstance().startTask(() -> "processElementsByQNameIncludingImplicit: " + qName);

    try {
      Processor<JSElement> execProcessor = getProcessorForQNameIncludingImplicit(qName, includeLocalMembers, processor);

      // A null scope from the options means this index is skipped.
      GlobalSearchScope searchScope = includeLocalMembers.getScopeForGlobalSymbolIndex(qName, scope);
      if (searchScope != null) {
        StubIndexSupport
          .getInstance()
          .processElements(JSIndexKeys.JS_GLOBAL_SYMBOL_INDEX_KEY, qName, project, searchScope, JSElement.class, execProcessor);
      }

      searchScope = includeLocalMembers.getScopeForSymbolQualifiedNamesIndex(qName, scope);
      if (searchScope != null) {
        StubIndexSupport.getInstance()
          .processElements(JSIndexKeys.JS_SYMBOL_QUALIFIED_NAMES_INDEX_KEY, qName, project, searchScope, JSElement.class, execProcessor);
      }
    }
    finally {
      JSEvaluationLogger.getInstance().finishTask(null);
    }

  }

  /**
   * A hit can be both a JSPsiElementBase and an implicit element provider, in which case both
   * checks run. The element itself is passed on when its qualified name equals qName; its implicit
   * elements are passed on when they match qName.
   */
  @NotNull
  private static Processor<JSElement> getProcessorForQNameIncludingImplicit(@NotNull String qName,
                                                                            @NotNull IncludeLocalMembersOptions includeLocalMembers,
                                                                            @NotNull Processor<? super JSPsiElementBase> processor) {
    return element -> {
      if (element instanceof JSPsiElementBase) {

        PsiFile file = element.getContainingFile();
        final String processedElementQName;
        // && binds tighter than ||, so the file comparison applies only when not including all
        // local members, and a hit with no file never matches. Local members are compared by the
        // name form used for indexing rather than by getQualifiedName.
        if (includeLocalMembers.myIncludeLocalAll || file != null && file.equals(includeLocalMembers.myIncludeLocalInFile)) {
          processedElementQName = JSIndexBasedResolveUtil.getQualifiedNameToIndex((JSElementBase)element);
        }
        else {
          processedElementQName = ((JSPsiElementBase)element).getQualifiedName();
        }

        if (qName.equals(processedElementQName)) {
          if (!processor.process((JSPsiElementBase)element)) {
            return false;
          }
        }
      }
      if (element instanceof JSImplicitElementProvider) {
        JSElementIndexingData indexingData = ((JSImplicitElementProvider)element).getIndexingData();

        final List<JSImplicitElement> elements =
          indexingData != null ? indexingData.findElementsByQualifiedName(qName) : Collections.emptyList();
        for (JSImplicitElement implicitElement : elements) {
          if (!processor.process(implicitElement)) {
            return false;
          }
        }

        // The full scan runs only when the direct lookup found nothing. It compares each named
        // implicit element by its indexed qualified name.
        if (elements.isEmpty() && indexingData != null) {
          Collection<JSImplicitElement> implicitElements = indexingData.getImplicitElements();
          if (implicitElements != null) {
            for (JSImplicitElement implicitElement : implicitElements) {
              String name = implicitElement.getName();
              if (name != null && qName.equals(JSIndexBasedResolveUtil.getQualifiedNameToIndex(implicitElement))) {
                if (!processor.process(implicitElement)) {
                  return false;
                }
              }
            }
          }
        }
      }
      return true;
    };
  }

  @NotNull
  public Collection<JSPsiElementBase> findElementsByNameIncludingImplicit(@NotNull String name, @NotNull GlobalSearchScope scope) {
    // Passes justClasses as false, so hits of every kind are returned.
    return findElementsByNameIncludingImplicit(name, scope, false);
  }

  @NotNull
  public static Collection<JSPsiElementBase> findElementsByNameIncludingImplicit(@NotNull String name, @NotNull GlobalSearchScope scope, boolean justClasses) {
    CommonProcessors.CollectProcessor<JSPsiElementBase> processor = new CommonProcessors.CollectProcessor<>();
    processElementsByNameIncludingImplicit(name, scope, justClasses, processor);
    return processor.getResults();
  }

  /**
   * If processor results canceled, result is false, otherwise true
   */
  public static boolean processElementsByNameIncludingImplicit(@NotNull String name,
                                                               @NotNull GlobalSearchScope scope,
                                                               boolean justClasses,
                                                               @NotNull Processor<? super JSPsiElementBase> processor) {
    // Defaults to the JS_SYMBOL_INDEX_2_KEY index.
    return processElementsByNameIncludingImplicit(name, scope, justClasses, JSIndexKeys.JS_SYMBOL_INDEX_2_KEY, processor);
  }

  /**
   * The scope must have a project (checked by assert). Returns false as soon as the processor
   * stops, otherwise true.
   */
  public static boolean processElementsByNameIncludingImplicit(@NotNull final String name,
                                                               @NotNull final GlobalSearchScope scope,
                                                               final boolean justClasses,
                                                               @NotNull final StubIndexKey<? super String, JSElement> indexKey,
                                                               @NotNull final Processor<? super JSPsiElementBase> processor) {
    Project project = scope.getProject();
    assert project != null;
    if (LOG.isTraceEnabled()) LOG.trace("processElementsByNameIncludingImplicit: " + name);
    return StubIndexSupport
      .getInstance()
      .processElements(indexKey, name, project, scope, JSElement.class,
                       element -> {
                         ProgressManager.checkCanceled();
                         // With justClasses, non-class hits are skipped entirely, including their
                         // implicit elements.
                         if (justClasses && !(element instanceof JSClass)) return true;
                         // Because of the else-if, a hit whose own name matches is passed on by
                         // itself and its implicit elements are not scanned. A hit whose name
                         // differs, or that is not a JSPsiElementBase, has its implicit elements
                         // searched instead.
                         if (element instanceof JSPsiElementBase && name.equals(element.getName())) {
                           if (!processor.process((JSPsiElementBase)element)) return false;
                         }
                         else if (element instanceof JSImplicitElementProvider) {
                           if (!processImplicitElements(name, processor, (JSImplicitElementProvider)element)) return false;
                         }
                         return true;
                       });
  }

  /**
   * @return <code>false</code> if processor canceled processing
   */
  public static boolean processImplicitElements(@NotNull String name,
                                               @NotNull Processor<? super JSImplicitElement> processor,
                                               @NotNull JSImplicitElementProvider element) {
    final JSElementIndexingData data = element.getIndexingData();
    Collection<JSImplicitElement> implicitElements =
      data != null ? data.getImplicitElements() : null;
    if (implicitElements != null) {
      for (JSImplicitElement implicitElement : implicitElements) {
        if (name.equals(implicitElement.getName())) {
          if (!processor.process(implicitElement)) return false;
        }
      }
    }
    return true;
  }
}
