/*
 * Resolves TypeScript names to PSI elements by querying stub indexes within search scopes derived
 * from the place being resolved. The scope is either the tsconfig resolve scope or the plain
 * resolve scope limited to TypeScript file types. Per-file results are memoized in soft-value
 * concurrent maps stored as cached values on a file and rebuilt when the type invalidation
 * dependency changes. The set of all globally exported names is cached per project and follows the
 * stub index modification tracker. The base resolver's class-by-qualified-name hooks return null
 * here, so lookups go through the qualified, global and globally exported searches.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.StubIndexSupport;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.index.JSIndexKeys;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptClassResolver extends JSClassResolver {
  /**
   * Builds a new empty map each time the cached value is computed or invalidated; soft values let
   * entries be reclaimed under memory pressure, and the concurrent map tolerates parallel readers.
   * getMapForKey uses it for both CACHE_QUALIFIED_KEY and CACHE_GLOBAL_KEY, but each key keeps its
   * own map on the file.
   */
  private static final CachedValueProvider<Map<String, Collection<JSQualifiedNamedElement>>> MAP_PROVIDER = () -> {
    //noinspection unchecked
    return CachedValueProvider.Result.create(ContainerUtil.createConcurrentSoftValueMap(), JSTypeUtils.getTypeInvalidationDependency());
  };
  /**
   * Same shape for globally exported named elements, used only together with
   * CACHE_GLOBAL_EXPORTED_KEY.
   */
  private static final CachedValueProvider<Map<String, Collection<JSPsiNamedElementBase>>> NAMED_ELEMENTS_CACHE_PROVIDER = () -> {

    //noinspection unchecked
    return CachedValueProvider.Result.create(ContainerUtil.createConcurrentSoftValueMap(), JSTypeUtils.getTypeInvalidationDependency());
  };

  /**
   * Per-file cache for findElementsByQNameFilteredByConfig, stored on the top-level file of the
   * place.
   */
  private static final Key<CachedValue<Map<String, Collection<JSQualifiedNamedElement>>>> CACHE_QUALIFIED_KEY =
    Key.create("ts.class.resolve");
  /**
   * Per-file cache for findGlobalElementsByQName, stored on the containing file of the context.
   */
  private static final Key<CachedValue<Map<String, Collection<JSQualifiedNamedElement>>>> CACHE_GLOBAL_KEY =
    Key.create("ts.global.resolve");
  private static final Key<CachedValue<Map<String, Collection<JSPsiNamedElementBase>>>> CACHE_GLOBAL_EXPORTED_KEY =
    Key.create("ts.global.exported.resolve");

  private static final Key<ParameterizedCachedValue<Collection<String>, Project>> ALL_NAMES_KEY = Key.create("ts.global.exported.index.all.names");
  /**
   * Reads every key of the global exported names index; the result stays valid until the stub
   * index modification tracker changes, so isGloballyExported can reject most names with a set
   * lookup instead of an element query.
   */
  private static final ParameterizedCachedValueProvider<Collection<String>, Project> ALL_NAMES_PROVIDER = (project) -> {
    final StubIndexSupport index = StubIndexSupport.getInstance();
    final Collection<String> keys = index.getAllKeys(JSIndexKeys.TYPE_SCRIPT_GLOBAL_EXPORTED_NAMES_INDEX_KEY, project);
    final ModificationTracker modificationTracker = index.getStubIndexModificationTracker(project);
    return CachedValueProvider.Result.create(keys, modificationTracker);
  };

  private static TypeScriptClassResolver INSTANCE = null;

  private TypeScriptClassResolver() {
  }

  /**
   * Created on the first call and returned unchanged on every later call.
   */
  public static TypeScriptClassResolver getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new TypeScriptClassResolver();
    }
    return INSTANCE;
  }

  @Override
  public PsiElement findClassByQName(@NotNull String link, @NotNull PsiElement context) {
    // Returns null for any name, so qualified-name resolution must use the collection-returning
    // lookups below.
    return null;
  }

  @NotNull
  public Collection<JSQualifiedNamedElement> findElementsByQNameFilteredByConfig(@NotNull String qName,
                                                                                 @NotNull PsiElement place) {
    Project project = place.getProject();
    // Injected fragments map to their host file, so all code injected into one file shares a
    // single cache map; when no top-level file is found, the uncached search at the end runs
    // instead.
    final PsiFile parentFile = InjectedLanguageManager.getInstance(project).getTopLevelFile(place);
    if (parentFile != null) {
      Map<String, Collection<JSQualifiedNamedElement>> cachedValues = getMapForKey(CACHE_QUALIFIED_KEY, parentFile);
      Collection<JSQualifiedNamedElement> elements = cachedValues.get(qName);
      if (elements == null) {
        // The map key is only qName, so the result computed for the first place in a file is
        // reused for later places in the same file until invalidation.
        elements = findElementsByQName(qName, TypeScriptConfigService.Provider.getConfigResolveScope(place), project);
        // If another thread stored a value first, that value stays in the map while this call
        // still returns its own collection; a returned empty collection is stored as well, so
        // repeated misses are answered from the map.
        cachedValues.putIfAbsent(qName, elements);
      }
      return elements;
    }

    return findElementsByQName(qName, TypeScriptConfigService.Provider.getConfigResolveScope(place), project);
  }

  @NotNull
  private static Map<String, Collection<JSQualifiedNamedElement>> getMapForKey(@NotNull Key<CachedValue<Map<String, Collection<JSQualifiedNamedElement>>>> key,
                                                                               @NotNull PsiFile parentFile) {
    // MAP_PROVIDER is used whatever the key, which is why both qualified caches share the same map
    // type.
    final Map<String, Collection<JSQualifiedNamedElement>> cachedValue = CachedValuesManager.getManager(parentFile.getProject())
      .getCachedValue(parentFile, key, MAP_PROVIDER, false);
    return cachedValue;
  }

  @Override
  @NotNull
  protected GlobalSearchScope adjustScopeForQualifiedNameSearch(@NotNull GlobalSearchScope scope) {
    // Scopes of these two kinds pass through unchanged; any other scope is narrowed to TypeScript
    // file types, so a project scope holding .js and .ts files keeps only the TypeScript ones.
    if (!(scope instanceof GlobalSearchScopeWithIdFilter) && !(scope instanceof Iterable)){
      scope = GlobalSearchScope.getScopeRestrictedByFileTypes(scope, TypeScriptUtil.TYPESCRIPT_FILE_TYPES_ARRAY);
    }
    return scope;
  }

  public Collection<JSPsiElementBase> findChildren(@NotNull String qName, @NotNull PsiElement place) {
    final GlobalSearchScope baseScope = JSResolveUtil.getResolveScope(place);
    final Project project = place.getProject();
    // resolve scope without CommonJS module files
    final GlobalSearchScope scope = new DelegatingGlobalSearchScope(baseScope) {
        @Override
        public boolean contains(@NotNull VirtualFile file) {
          if (!super.contains(file)) {
            return false;
          }

          // The cheaper base-scope test above runs first, so PSI is looked up only for files
          // already inside the resolve scope; a file with no PSI or PSI that is not a
          // JSModuleStatusOwner is kept.
          PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          return !(psiFile instanceof JSModuleStatusOwner) || !((JSModuleStatusOwner)psiFile).isCommonJSModule();
        }
    };

    return findNamespaceMembers(qName, scope);
  }

  @Override
  protected PsiElement doFindClassByQName(@NotNull final String link,
                                          GlobalSearchScope searchScope,
                                          boolean allowFileLocalSymbols) {
    // Returns null for every name and scope, matching findClassByQName.
    return null;
  }

  @Nullable
  public JSClass findAnyClassByQName(@NotNull String qName, @NotNull GlobalSearchScope scope) {
    final Collection<JSClass> jsClasses = findClassesByQName(qName, scope);
    // The result is simply the first element in the collection's iteration order, or null when
    // nothing matches.
    return jsClasses.isEmpty() ? null : jsClasses.iterator().next();
  }

  @NotNull
  public List<JSClass> findObjectClasses(final JSClass scopeElement) {
    // Searches for classes named Object within the resolve scope of scopeElement.
    final List<JSClass> list = findClassesByQName("Object", JSResolveUtil.getResolveScope(scopeElement));
    return list;
  }

  @NotNull
  public Collection<JSQualifiedNamedElement> findGlobalElementsByQName(@NotNull String qName,
                                                                       @NotNull PsiElement context) {
    final PsiFile containingFile = context.getContainingFile();
    //for any elements globalish
    if (containingFile == null) {
      // Nothing is cached for an element without a file, since the cache lives on that file.
      return Collections.emptySet();
    }

    Map<String, Collection<JSQualifiedNamedElement>> cachedValues = getMapForKey(CACHE_GLOBAL_KEY, containingFile);
    Collection<JSQualifiedNamedElement> elements = cachedValues.get(qName);
    if (elements != null) {
      return elements;
    }

    // First pass: TypeScript-only scope for JavaScript contexts, tsconfig scope for TypeScript
    // contexts.
    final GlobalSearchScope scope = getGlobalTypeScriptScopeForJsOrTs(context);
    elements = findGlobalElementsByQName(context.getProject(), qName, scope);

    // Only TypeScript contexts get a second pass over the unfiltered resolve scope when the first
    // finds nothing; JavaScript contexts keep the empty result.
    if (elements.isEmpty() && DialectDetector.isTypeScript(context)) {
      elements = findGlobalElementsByQName(context.getProject(), qName, JSResolveUtil.getResolveScope(context));
    }

    // Caches whichever pass produced the answer, including an empty one, so the fallback search
    // runs at most once per name per file until invalidation.
    cachedValues.putIfAbsent(qName, elements);

    return elements;
  }

  @NotNull
  public Collection<JSQualifiedNamedElement> findGlobalElementsByQName(@NotNull Project project,
                                                                       @NotNull String qName,
                                                                       @NotNull GlobalSearchScope scope) {
    // Collects every element the index yields, turning the processor-based search into a
    // collection.
    final CommonProcessors.CollectProcessor<JSQualifiedNamedElement> processor = new CommonProcessors.CollectProcessor<>();
    processGlobalElementsByQName(project, qName, scope, processor);
    return processor.getResults();
  }

  @NotNull
  public Collection<JSElement> findAllGlobalElements(@NotNull Project project, @NotNull PsiElement place) {
    final GlobalSearchScope scope = getGlobalTypeScriptScopeForJsOrTs(place);
    // Uses the same global scope as the other global lookups; place only selects that scope, while
    // project is passed to the index.
    return StubIndexSupport.getInstance()
      .getElements(JSIndexKeys.JS_NAMESPACE_MEMBERS_INDEX_KEY, "", project, scope, JSElement.class);
  }

  @NotNull
  public Collection<JSPsiNamedElementBase> findGlobalExportedElementsByQName(@NotNull String qName, @NotNull PsiElement context) {
    final PsiFile containingFile = context.getContainingFile();
    //for any elements globalish
    if (containingFile == null) {
      return Collections.emptySet();
    }
    // Separate map from the qualified caches; unlike findGlobalElementsByQName there is no
    // fallback pass, so a miss in the global scope is cached as final.
    Map<String, Collection<JSPsiNamedElementBase>> cachedValues =
      CachedValuesManager.getManager(containingFile.getProject()).getCachedValue(containingFile, CACHE_GLOBAL_EXPORTED_KEY,
                                                                                 NAMED_ELEMENTS_CACHE_PROVIDER, false);
    Collection<JSPsiNamedElementBase> elements = cachedValues.get(qName);
    if (elements != null) {
      return elements;
    }

    final GlobalSearchScope scope = getGlobalTypeScriptScopeForJsOrTs(context);
    elements = findGlobalExportedElementsByQName(context.getProject(), qName, scope);
    cachedValues.putIfAbsent(qName, elements);

    return elements;
  }

  public boolean isGloballyExported(@NotNull String qName, @NotNull PsiElement context) {
    final Collection<String> names = getAllExportedNames(context.getProject());
    // The && short-circuits, so the element query and its caching run only for names present in
    // the project-wide index; a name indexed only outside this context's scope still yields false.
    return names.contains(qName) && !findGlobalExportedElementsByQName(qName, context).isEmpty();
  }

  @NotNull
  private static Collection<String> getAllExportedNames(@NotNull Project project) {
    // The project is both the holder of the cached value and the parameter handed to
    // ALL_NAMES_PROVIDER.
    Collection<String> value =
      CachedValuesManager.getManager(project).getParameterizedCachedValue(project, ALL_NAMES_KEY, ALL_NAMES_PROVIDER, false, project);
    return value;
  }

  @NotNull
  private static Collection<JSPsiNamedElementBase> findGlobalExportedElementsByQName(@NotNull Project project,
                                                                                     @NotNull String qName,
                                                                                     @NotNull GlobalSearchScope scope) {
    // Uncached index query that the cached instance method wraps.
    return StubIndexSupport.getInstance()
      .getElements(JSIndexKeys.TYPE_SCRIPT_GLOBAL_EXPORTED_NAMES_INDEX_KEY, qName, project, scope, JSPsiNamedElementBase.class);
  }

  public void processGlobalElementsByQName(@NotNull Project project,
                                                 @NotNull String qName,
                                                 @NotNull GlobalSearchScope scope,
                                                 @NotNull Processor<? super JSQualifiedNamedElement> processor) {
    // Streams matches into the caller's processor instead of building a collection.
    StubIndexSupport.getInstance()
      .processElements(JSIndexKeys.JS_GLOBAL_QUALIFIED_ELEMENT_INDEX_KEY, qName, project, scope, JSQualifiedNamedElement.class, processor);
  }

  @NotNull
  public static GlobalSearchScope getGlobalTypeScriptScopeForJsOrTs(@NotNull PsiElement place) {
    // From a non-TypeScript place, only TypeScript files of the resolve scope are searched, for
    // example .d.ts declarations seen from a .js file.
    if (!DialectDetector.isTypeScript(place)) {
      return GlobalSearchScope
        .getScopeRestrictedByFileTypes(JSResolveUtil.getResolveScope(place), TypeScriptUtil.TYPESCRIPT_FILE_TYPES_ARRAY);
    }
    else {
      // TypeScript places use the tsconfig resolve scope as is, without a file-type filter.
      GlobalSearchScope scope = TypeScriptConfigService.Provider.getConfigResolveScope(place);
      return scope;
    }
  }

  @NotNull
  public static GlobalSearchScope excludeGlobalTypeScript(GlobalSearchScope allScope) {
    // Complement of the TypeScript restriction: files in allScope are kept only when their file
    // type is not in TYPESCRIPT_FILE_TYPES, so a .js file stays and a .ts file is dropped.
    return new DelegatingGlobalSearchScope(allScope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return super.contains(file) && !TypeScriptUtil.TYPESCRIPT_FILE_TYPES.contains(file.getFileType());
      }
    };
  }
}
