/*
 * Resolves module specifier strings and import/export/require owners to PSI elements, and holds
 * the path and file-name helpers that this resolution needs. Resolution walks the registered
 * JSModuleReferenceContributor extensions in sorted order. Each contributor's results are mapped
 * through getModuleForPsiElement, which turns a directory into its index file and lets framework
 * handlers supply the module. The results are then split into valid and invalid by TypeScript
 * config accessibility, and only the highest-weight valid group is kept. The cached entry points
 * delegate to JSFileReferenceCacheSupport. Shared state is the replaceable INSTANCE and a
 * concurrent soft map of sorted extension arrays.
 */
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.idea.AppModeAssertions;
import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.paths.PathReference;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.reference.SoftReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class JSFileReferencesUtil {

  /**
   * Used to build platform-specific suffixes such as ".ios.js"; isReactPlatform compares against
   * these case-insensitively.
   */
  public static final String[] PLATFORMS = {"ios", "android", "web", "native"};
  /**
   * TypeScript extensions come first, so findIndexVirtualFile prefers a TypeScript index file when
   * several exist; findExtension re-sorts by length and ignores this order.
   */
  public static final String[] IMPLICIT_EXTENSIONS =
    ArrayUtil.mergeArrays(TypeScriptUtil.TYPESCRIPT_EXTENSIONS, ".coffee", ".jsx", ".es6", ".js.flow", ".js", ".json", ".node", ".vue", ".mjs", ".cjs", ".astro", ".svelte");
  public static final String TS_TEMPLATE = "TypeScript_module.ts";
  /**
   * Keyed by the extension array object itself, so a lookup hits only when the same array instance
   * is passed again; values are shared and must not be modified by callers.
   */
  private static final Map<String[], String[]> ourSortedExtensions = CollectionFactory.createConcurrentSoftMap();

  /**
   * Volatile so a replacement made through setInstance is seen by other threads;
   * calcImportExportFromClauseReferences dispatches through it, so a subclass can override the
   * Impl method.
   */
  static volatile JSFileReferencesUtil INSTANCE = new JSFileReferencesUtil();

  public static JSFileReferencesUtil getInstance() {
    return INSTANCE;
  }

  @TestOnly
  public static void setInstance(@NotNull JSFileReferencesUtil util) {
    INSTANCE = util;
  }

  public static final String FILE_SCHEME = "file://";

  @NotNull
  public static Collection<PsiElement> resolveModuleReferences(@NotNull PsiElement referenceOwner) {
    return resolveModuleReferences(referenceOwner, false);
  }

  @NotNull
  public static Collection<PsiElement> resolveModuleReferences(@NotNull PsiElement referenceOwner, boolean includeUnindexedFiles) {
    return JSFileReferenceCacheSupport.getInstance().resolveModuleReferences(referenceOwner, includeUnindexedFiles);
  }

  @NotNull
  public static Collection<PsiElement> resolveModuleReference(@Nullable PsiElement scope, @NotNull String refText) {
    if (scope == null) {
      return Collections.emptyList();
    } else {
      return JSFileReferenceCacheSupport.getInstance().resolveModuleReference(scope, refText, false);
    }
  }

  @NotNull
  public static Collection<PsiElement> resolveModuleReferenceWithoutMerge(@Nullable PsiElement scope, @NotNull String refText) {
    if (scope == null) {
      return Collections.emptyList();
    } else {
      return JSFileReferenceCacheSupport.getInstance().resolveModuleReferenceWithoutMerge(scope, refText, false);
    }

  }

  @Nullable
  public static String getReferenceModuleText(@NotNull PsiElement element) {
    if (element instanceof JSLiteralExpression) {
      return element.getText();
    }
    else if (element instanceof ES6FromClause) {
      return ((ES6FromClause) element).getReferenceText();
    }
    else if (element instanceof TypeScriptExternalModuleReference) {
      return ((TypeScriptExternalModuleReference) element).getReferenceText();
    }

    if (element instanceof TypeScriptModule) return ((TypeScriptModule)element).getExternalModuleText();

    return null;
  }

  /**
   * The quoted text is unquoted before it reaches the contributors, so offset must already point
   * past the opening quote inside host.
   */
  public static PsiReference[] createImportExportFromClauseReferences(@NotNull PsiElement host, int offset, @NotNull String quoted, @Nullable PsiReferenceProvider provider) {
    return JSModuleReferenceContributor.getReferences(JSStringUtil.unquoteStringLiteralValue(quoted), host, offset, provider);
  }

  @NotNull
  public Collection<PsiElement> calculateMainModules(@NotNull PsiElement context, @NotNull String unquotedString) {
    return getMostPriorityModules(context, unquotedString);
  }

  @NotNull
  public <T> Supplier<T>  createSoftRef(@NotNull T value) {
    return new SoftReference<T>(value);
  }

  @NotNull
  public static Collection<?> getReferenceDependencies(@NotNull PsiElement referenceOwner) {
    if (!AppModeAssertions.checkBackend()) return Collections.singleton(ModificationTracker.NEVER_CHANGED);
    
    final String refAsString = getReferenceModuleText(referenceOwner);
    // Without reference text or a module context, the result is tied to the type invalidation
    // dependency, so the cache is dropped on any type change.
    if (refAsString == null) return Collections.singleton(JSTypeUtils.getTypeInvalidationDependency());
    
    final PsiElement context = JSFileReferenceCacheSupport.getInstance().getModuleContext(referenceOwner);
    if (context == null) return Collections.singleton(JSTypeUtils.getTypeInvalidationDependency());

    final String unquotedRef = JSStringUtil.unquoteStringLiteralValue(refAsString);
    // The HashSet removes duplicate trackers; the owner itself is added so edits to the import
    // string invalidate the result.
    HashSet<Object> dependencies = new HashSet<>(JSModuleReferenceContributor.getAllDependencies(unquotedRef, referenceOwner));
    dependencies.add(referenceOwner);
    return dependencies;
  }

  @NotNull
  public Collection<?> getAllDependencies(@NotNull PsiElement context, @NotNull String unquotedString) {
    return JSModuleReferenceContributor.getAllDependencies(unquotedString, context);
  }

  @NotNull
  @Deprecated
  public static Collection<PsiElement> getMostPriorityModules(@NotNull PsiElement context, final PsiReference @NotNull [] references) {
    Set<PsiElement> result = new HashSet<>();

    int selectedPriority = Integer.MIN_VALUE;
    for (PsiReference reference : references) {
      int priority = getReferenceWeight(reference);

      // The result is empty only while selectedPriority is still MIN_VALUE, so this admits every
      // reference whose weight is not below the best found so far.
      if (!(selectedPriority > priority) || result.isEmpty()) {
        Collection<PsiElement> module = JSModuleReferenceContributor.resolveModuleReference(reference);
        if (module.isEmpty()) continue;

        String[] extensions = getExtensions(context);
        for (PsiElement e : module) {
          PsiElement moduleData = getModuleForPsiElement(extensions, e);

          if (moduleData != null && isValidModule(context, moduleData)) {
            // A strictly higher weight discards earlier modules, while an equal weight accumulates
            // them.
            if (priority > selectedPriority) {
              result.clear();
              selectedPriority = priority;
            }
            result.add(moduleData);
          }
        }
      }
    }
    return result;
  }

  @NotNull
  public static Collection<PsiElement> getMostPriorityModules(@NotNull PsiElement context, @NotNull String path) {
    Collection<PsiElement> validResult = new ArrayList<>();
    final String[] extensions = getExtensions(context);
    Collection<PsiElement> invalidResult = new ArrayList<>();

    int selectedPriority = Integer.MIN_VALUE;
    for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.getSortedExtensions()) {
      if (!contributor.isApplicable(context)) continue;

      final int priority = contributor.getDefaultWeight();
      // selectedPriority rises only when a valid module is found, so lower-weight contributors
      // still run after results that were only invalid.
      if (priority < selectedPriority) continue;

      selectedPriority = processContributor(context, contributor, validResult, invalidResult, extensions, path, selectedPriority);
      if (contributor instanceof JSModuleReferenceContributor.JSModuleReferenceMergeContributor) {
        // This aliases validResult or invalidResult, so the addAll below mutates that list in
        // place.
        Collection<PsiElement> toResolveFromElements = validResult.isEmpty() ? invalidResult : validResult;
        Collection<PsiElement> resolvedElements = ((JSModuleReferenceContributor.JSModuleReferenceMergeContributor)contributor).resolveReferences(context, path, toResolveFromElements);
        // Merged elements are added as returned, without going through getModuleForPsiElement, the
        // validity check or weight comparison.
        toResolveFromElements.addAll(resolvedElements);
      }
    }

    return toUniqueImmutableList(validResult.isEmpty() ? invalidResult : validResult);
  }

  @NotNull
  public static Collection<PsiElement> getMostPriorityModulesNoMerge(@NotNull PsiElement context, @NotNull String path) {
    Collection<PsiElement> validResult = new ArrayList<>();
    final String[] extensions = getExtensions(context);
    Collection<PsiElement> invalidResult = new ArrayList<>();

    int selectedPriority = Integer.MIN_VALUE;
    for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.getSortedExtensions()) {
      if (!contributor.isApplicable(context)) continue;

      final int priority = contributor.getDefaultWeight();
      if (priority < selectedPriority) continue;

      selectedPriority = processContributor(context, contributor, validResult, invalidResult, extensions, path, selectedPriority);
    }

    return toUniqueImmutableList(validResult.isEmpty() ? invalidResult : validResult);
  }

  /**
   * Returns the new best weight. Valid results at a higher weight clear earlier valid ones, while
   * invalid results are only appended and never cleared. Example: A (weight 10) gives valid X and
   * B (weight 10) gives valid Y, so valid is [X, Y]; C (weight 20) gives valid Z, so valid becomes
   * [Z].
   */
  private static int processContributor(PsiElement context, JSModuleReferenceContributor contributor,
                                        Collection<PsiElement> validResult,
                                        Collection<PsiElement> invalidResult,
                                        final String[] extensions, String text, int selectedPriority) {
    final int priority = contributor.getDefaultWeight();

    Collection<PsiElement> module = contributor.resolveReferences(context, text);
    if (module.isEmpty()) return selectedPriority;

    for (PsiElement e : module) {
      final PsiElement moduleData = getModuleForPsiElement(extensions, e);
      // Null only for a directory without an index file; such entries are skipped.
      if (moduleData == null) continue;

      final boolean isValid = isValidModule(context, moduleData);
      if (isValid) {
        if (priority > selectedPriority) {
          validResult.clear();
          selectedPriority = priority;
        }
        validResult.add(moduleData);
      }
      else {
        invalidResult.add(moduleData);
      }
    }
    return selectedPriority;
  }

  @NotNull
  private static Collection<PsiElement> toUniqueImmutableList(@NotNull Collection<PsiElement> elements) {
    if (elements.isEmpty()) {
      return Collections.emptyList();
    }
    if (elements.size() == 1) {
      return List.of(ContainerUtil.getFirstItem(elements));
    }
    return elements.stream().distinct().toList();
  }

  private static String @NotNull [] getExtensions(@NotNull PsiElement context) {
    // In a TypeScript context only TypeScript extensions are tried when a directory is turned into
    // its index file.
    return DialectDetector.isTypeScript(context) ? TypeScriptUtil.TYPESCRIPT_EXTENSIONS : IMPLICIT_EXTENSIONS;
  }

  @Nullable
  public static PsiElement getModuleForPsiElement(final String @NotNull [] extensions, @NotNull PsiElement result) {
    PsiElement moduleData = null;
    if (result instanceof PsiFileSystemItem && ((PsiFileSystemItem)result).isDirectory()) {
      final PsiFile indexFile = findIndexFile(extensions, (PsiFileSystemItem)result);
      if (indexFile != null) moduleData = indexFile;
    }
    else if (result instanceof TypeScriptModule) {
      moduleData = result;
    }
    else {
      moduleData = findModule(result);
    }
    return moduleData;
  }

  private static boolean isValidModule(@NotNull PsiElement context, @NotNull PsiElement module) {
    // Only a TypeScriptModule in a TypeScript context can be rejected; files and non-TypeScript
    // contexts are always accepted.
    if (!DialectDetector.isTypeScript(context)) return true;
    if (module instanceof TypeScriptModule) {
      return TypeScriptConfigService.Provider.isAccessible(context, module);
    }
    return true;
  }

  private static int getReferenceWeight(@NotNull PsiReference reference) {
    // References not of JSModuleBaseReference type all weigh 0.
    return reference instanceof JSModuleBaseReference ? ((JSModuleBaseReference)reference).getWeight() : 0;
  }

  @NotNull
  public static PsiElement findModule(@NotNull PsiElement result) {
    for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getIndexingHandlers()) {
      PsiElement res = indexingHandler.findModule(result);
      if (res != null) {
        return res;
      }
    }
    return result;
  }

  @Nullable
  public static PsiFile findIndexFile(final String @NotNull [] extensions, @NotNull PsiFileSystemItem result) {
    // getVirtualFile may return null, which findIndexVirtualFile treats as no index file.
    final VirtualFile virtualFile = result.getVirtualFile();
    final VirtualFile indexVirtualFile = findIndexVirtualFile(extensions, virtualFile);
    return indexVirtualFile == null ? null : result.getManager().findFile(indexVirtualFile);
  }

  @Nullable
  public static VirtualFile findIndexVirtualFile(String @NotNull [] extensions, @Nullable VirtualFile directory) {
    if (directory != null) {
      for (String ext : extensions) {
        final VirtualFile indexVirtualFile = directory.findChild("index" + ext);
        if (indexVirtualFile != null) {
          return indexVirtualFile;
        }
      }
    }
    return null;
  }

  public static PsiReference[] calcImportExportFromClauseReferences(@NotNull PsiElement element, @Nullable PsiReferenceProvider provider) {
    return INSTANCE.calcImportExportFromClauseReferencesImpl(element, provider);
  }

  /**
   * The literal's start offset plus 1 skips its opening quote, so reference ranges are relative to
   * element and cover only the unquoted text.
   */
  protected PsiReference @NotNull [] calcImportExportFromClauseReferencesImpl(@NotNull PsiElement element,
                                                                @Nullable PsiReferenceProvider provider) {
    final Pair<String, PsiElement> value = JSPsiImplUtils.getChildStringLiteralWithText(element);
    if (value == null) return PsiReference.EMPTY_ARRAY;

    final PsiElement child = value.second;
    final String text = value.first;

    PsiReference[] references = createImportExportFromClauseReferences(element, child.getStartOffsetInParent() + 1, text, provider);
    return references;
  }

  @Nullable
  public static String getShortestPathInContexts(@Nullable VirtualFile dstVFile, @NotNull Collection<? extends VirtualFile> contexts, final boolean skipParent) {
    if (dstVFile != null && !contexts.isEmpty()) {
      String path = null;
      String path2 = null;
      for (VirtualFile v : contexts) {
        if (VfsUtilCore.isAncestor(v, dstVFile, true)) {
          final String p = VfsUtilCore.getRelativePath(dstVFile, v, '/');
          if (!StringUtil.isEmpty(p)) {
            if (skipParent && v.equals(dstVFile.getParent())) {
              path2 = p;
            }
            else {
              // A strict comparison, so among equal lengths the first context encountered wins.
              path = path == null || path.length() > p.length() ? p : path;
            }
          }
        }
      }
      return path == null ? path2 : path;
    }
    return null;
  }

  public static boolean startWithLocalPrefix(@NotNull String text) {
    // Only "./" and "../" count; an absolute "/x" or a bare "." does not.
    return text.startsWith("./") || text.startsWith("../");
  }

  @NotNull
  public static String getNodeModuleName(@NotNull String text) {
    final String unquotedText = JSStringUtil.unquoteStringLiteralValue(text.trim());
    if (startWithLocalPrefix(unquotedText)) {
      return unquotedText;
    }

    String[] names = unquotedText.split("/");
    if (names.length > 1) {// probably scoped package
      if (names[0].startsWith("@")) {
        return names[0] + "/" + names[1];
      }
      else {
        return names[0];
      }
    }
    return names.length == 0 ? "" : names[0];
  }

  /**
   * @return true if passed moduleName is consists of valid symbols which can be used in node_module package name. while {@link #getNodeModuleName} helps to split name
   * part of path, this one helps to decide is path node module path.
   * Besides letters and digits, a package name may contain only: - _ . / @. '@' is checked specially to allow only one occurrence at the
   * beginning of the name. At least one letter, digit, '_', '-' or '@' is required.
   */
  public static boolean isAcceptableNodeModulesPackageName(@NotNull String moduleName) {
    if (startWithLocalPrefix(moduleName)) {
      return false;
    }

    if (StringUtil.isEmptyOrSpaces(moduleName)) {
      return false;
    }

    // Set once any letter, digit, '_', '-' or '@' is seen. Example: "..." or "/" returns false,
    // "@scope/pkg" returns true, and "a@b" or "foo bar" returns false.
    boolean haveNamePartInWord = false;
    for (int i = 0; i < moduleName.length(); i++) {
      char ch = moduleName.charAt(i);

      // special case: '@' sign is allowed only once in the beginning of the name.
      if (ch == '@') {
        if (i > 0) {
          return false;
        }
      }

      boolean namePart = Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '@';
      haveNamePartInWord |= namePart;

      if (!(namePart || ch == '.' || ch == '/')) {
        return false;
      }
    }
    return haveNamePartInWord;
  }

  public static boolean isCaseSensitive(@NotNull PsiElement context) {
    final VirtualFile vfile = PsiUtilCore.getVirtualFile(context);
    // Elements without a virtual file fall back to the operating system's case-sensitivity flag.
    return vfile == null ? SystemInfo.isFileSystemCaseSensitive : vfile.isCaseSensitive();
  }

  public static boolean isDynamicWholeModuleImport(@NotNull PsiReference reference) {
    // True when a require() or import() string argument yields the whole module object. The call
    // is found as the call owning the argument, or as the literal's direct parent skipping
    // parentheses.
    PsiElement element = reference.getElement();
    if (element instanceof JSLiteralExpression) {
      PsiElement expr = ObjectUtils.chooseNotNull(JSUtils.findCallExprByArg(element), JSUtils.getParentSkipParentheses(element));

      if (expr instanceof JSCallExpression && ((JSCallExpression)expr).isRequireCall() ||
          expr instanceof ES6ImportCall) {

        PsiElement parent = JSUtils.getParentSkipParentheses(expr);

        if (expr instanceof ES6ImportCall) {
          // An import() that is not awaited always counts as whole-module use, even in
          // import("x").then(...).
          if (!ES6PsiUtil.isAwaitExpression(parent)) {
            return true;
          }

          // For await import(...), the context that decides is the parent of the await expression.
          parent = JSUtils.getParentSkipParentheses(parent);
        }

        // A bare statement, member access or destructuring uses part or none of the module.
        // Example: require("x").foo gives false, while const m = require("x") gives true.
        return !(parent instanceof JSExpressionStatement) && !(parent instanceof JSReferenceExpression) && !(parent instanceof JSDestructuringElement);
      }
    }
    return false;
  }

  @Nullable
  public static String findFileUrlPrefix(@NotNull String s) {
    if (!s.startsWith(FILE_SCHEME)) {
      return null;
    }

    int prefixLength = FILE_SCHEME.length();

    if (SystemInfo.isWindows && s.startsWith("/", prefixLength)) {
      prefixLength++;
    }

    return s.substring(0, prefixLength);
  }

  public static boolean isFileModuleRequired(@Nullable String requiredModuleName) {
    // Unlike startWithLocalPrefix, this also accepts absolute specifiers starting with "/".
    if (requiredModuleName == null) return false;
    return requiredModuleName.startsWith("/") || requiredModuleName.startsWith("./") || requiredModuleName.startsWith("../");
  }

  public static boolean isRelative(@NotNull String pathString) {
    // Remote URLs are never relative. Example: "." gives true, as do "./x", ".\x" and "../x"; ".x"
    // and "x" give false.
    if (JSUrlImportsUtil.startsWithRemoteUrlPrefix(pathString)) return false;

    int length = pathString.length();
    if (length == 0) return false;
    char lead = pathString.charAt(0);
    if (length == 1) {
      return lead == '.';
    }
    if (lead != '.') return false;
    char second = pathString.charAt(1);
    // A second '.' accepts any ".." prefix, including "..foo".
    return second == '/' || second == '\\' || second == '.';
  }

  private static boolean isReactPlatform(@Nullable String name) {
    if (name == null) return false;
    for (String platform : PLATFORMS) {
      if (platform.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  private static String getExtension(String preExt, String ext) {
    // Example: ("ios", "js") gives ".ios.js".
    return "." + preExt + "." + ext;
  }

  /**
   * One suffix per platform, in PLATFORMS order.
   */
  private static String @NotNull [] getPlatforms(@NotNull String extension) {
    String[] newExts = new String[PLATFORMS.length];
    for (int i = 0; i < PLATFORMS.length; i++) {

      newExts[i] = getExtension(PLATFORMS[i], extension);
    }
    return newExts;
  }

  /**
   * If the containing file is itself platform-specific, only its own platform suffix is prepended.
   * Example: "App.ios.js" gives [".ios.js", defaults...], while "App.js" gives [".ios.js",
   * ".android.js", ".web.js", ".native.js", defaults...].
   */
  public static String @NotNull [] getExtensionsWithPlatforms(@Nullable PsiElement element, String @NotNull [] defaultExtensions) {
    if (defaultExtensions.length == 0) return defaultExtensions;

    String ext;
    if (element != null) {
      final String fileNameWithExt = element.getContainingFile().getName();
      ext = FileUtilRt.getExtension(fileNameWithExt);

      // A containing file without an extension gets the defaults unchanged.
      if (StringUtil.isEmpty(ext)) return defaultExtensions;
      // For "App.ios.js", ext is "js", the name without it is "App.ios" and preExt is "ios".
      final String fileNameWihtoutExt = fileNameWithExt.substring(0, fileNameWithExt.length() - ext.length() - 1);
      final String preExt = FileUtilRt.getExtension(fileNameWihtoutExt);

      if (isReactPlatform(preExt)) {
        return ArrayUtil.prepend(getExtension(preExt, ext), defaultExtensions);
      }
    }
    else {
      // Without an element, "js" is assumed as the base extension for the platform variants.
      ext = "js";
    }
    final String[] platformExtensions = getPlatforms(ext);
    return ArrayUtil.mergeArrays(platformExtensions, defaultExtensions);
  }

  /**
   * The input array is cloned, so the caller's order is kept, and sorted by descending length so
   * longer suffixes are tried first. Two threads may both compute this; the later put replaces it
   * with an equal array.
   */
  public static String @NotNull [] getSortedExtensions(@NotNull String @NotNull [] extensionsWithDot) {
    String[] res = ourSortedExtensions.get(extensionsWithDot);
    if (res == null) {
      String[] cloned = extensionsWithDot.clone();
      ContainerUtil.sort(cloned, Comparator.comparing(el -> -el.length()));
      res = cloned;
      ourSortedExtensions.put(extensionsWithDot, res);
    }
    return res;
  }

  public static boolean checkReferencedFileFromNodeModules(@NotNull final PsiElement element) {
    VirtualFile vfile = PsiUtilCore.getVirtualFile(element);
    // True when the element's file has a "node_modules" directory anywhere in its path.
    return vfile != null && JSLibraryUtil.hasDirectoryInPath(vfile, "node_modules", null);
  }

  @Contract("null, _ -> null")
  @Nullable
  public static String findExtension(@Nullable CharSequence fileName, @NotNull String @NotNull [] extensionsWithDot) {
    // Matching is case-insensitive and the longest suffix wins. Example: with [".js", ".ios.js"],
    // "App.IOS.js" gives ".ios.js".
    extensionsWithDot = getSortedExtensions(extensionsWithDot);
    if (fileName == null) return null;
    for (String ext : extensionsWithDot) {
      if (StringUtilRt.endsWithIgnoreCase(fileName, ext)) return ext;
    }
    return null;
  }

  @NotNull
  public static CharSequence trimExistingExtension(@NotNull CharSequence fileName, @NotNull String extensionWithDot) {
    // Precondition: fileName must end with extensionWithDot; only the length is used, so another
    // suffix is cut blindly.
    return fileName.subSequence(0, fileName.length() - extensionWithDot.length());
  }

  @NotNull
  public static String trimExistingExtension(@NotNull String fileName, @NotNull String extensionWithDot) {
    // Same length-based precondition as the CharSequence overload.
    return fileName.substring(0, fileName.length() - extensionWithDot.length());
  }

  @Contract("!null,_ -> !null")
  public static String getFileNameWithoutExtension(final @Nullable String fileName, final String[] extensions) {
    // A known extension is removed whole; otherwise only the last dot suffix is removed. Example:
    // "a.ios.js" with [".ios.js"] gives "a", and "a.txt" with no match gives "a".
    if (fileName == null) return null;

    final String extension = findExtension(fileName, extensions);
    return extension != null ? fileName.substring(0, fileName.length() - extension.length()) : FileUtilRt.getNameWithoutExtension(fileName);
  }

  @Contract("null -> null")
  public static String findImplicitExtension(@Nullable String fileName) {
    return findExtension(fileName, IMPLICIT_EXTENSIONS);
  }

  @NotNull
  public static String decodePathChars(@NotNull String text) {
    if (SystemInfo.isMac) {
      text = Normalizer.normalize(text, Normalizer.Form.NFC);
    }
    text = PathReference.trimPath(text);
    try {
      return URLUtil.decode(text);
    }
    catch (Exception ignored) {
      return text;
    }
  }
}
