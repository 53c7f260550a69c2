/*
 * Resolves a module name to files, directories or ambient TypeScript modules by trying sources in
 * a fixed order, each only while the earlier ones found nothing. Names starting with a local
 * prefix or a slash go straight to the file system from the importing file's directory. Other
 * names go through tsconfig path mappings, then baseUrl, then the node_modules walk, and after
 * that the external-module index. Found virtual files become PSI files or directories in discovery
 * order. References built here resolve through JSFileReferencesUtil.getMostPriorityModules and
 * depend only on the global PSI modification count.
 */
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.StubIndexSupport;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSModuleMapping;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.frameworks.modules.JSResolvableModuleReference;
import com.intellij.lang.javascript.index.JSIndexKeys;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigJsonReader;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiModificationTracker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Module names that are paths: relative to the importing file; through the "paths" and "baseUrl" of its tsconfig;
 * or packages in the node_modules directories above it (their declaration files, then their main files); else the
 * ambient modules declared under the name.
 */
public final class JSPathModuleReferenceContributor extends JSModuleReferenceContributor {
  /**
   * package.json fields tried in this order for a package's entry. The first one naming an
   * existing file wins, so typing fields come before code fields.
   */
  private static final String[] PACKAGE_ENTRY_FIELDS = {"types", "typings", "module", "main"};

  @Override
  public boolean isApplicable(@NotNull PsiElement context) {
    // Applies to every context; all filtering happens during resolution.
    return true;
  }

  @Override
  public @NotNull Collection<PsiElement> resolveReferences(@NotNull PsiElement context, @NotNull String path) {
    PsiFile file = JSResolveUtil.getOriginalFile(context);
    VirtualFile contextFile = file != null ? file.getViewProvider().getVirtualFile() : null;
    VirtualFile dir = contextFile != null ? contextFile.getParent() : null;
    // Nothing resolves without a directory for the importing file, or with an empty name.
    if (dir == null || path.isEmpty()) return Collections.emptyList();
    // TypeScript contexts try the TypeScript-and-JS extension list; all others use the implicit JS
    // extensions.
    String[] extensions = DialectDetector.isTypeScript(context) ? TypeScriptUtil.TYPESCRIPT_AND_JS_EXTENSIONS
                                                                : JSFileReferencesUtil.IMPLICIT_EXTENSIONS;
    // A LinkedHashSet keeps first-found order and drops a file reached twice, for example by two
    // path mappings.
    Collection<VirtualFile> found = new LinkedHashSet<>();
    // Local and slash-prefixed names are looked up only against the importing file's directory,
    // never through tsconfig or node_modules.
    if (JSFileReferencesUtil.startWithLocalPrefix(path) || path.startsWith("/")) {
      addIfFound(found, findFileOrDirectory(dir, path, extensions));
    }
    else {
      TypeScriptConfig config = file != null ? TypeScriptConfigUtil.getPreferableConfig(file, false) : null;
      if (config != null) {
        // Mapped paths are taken relative to baseUrl when it is set, otherwise to the config's own
        // directory.
        VirtualFile base = config.getBaseUrl() != null ? config.getBaseUrl() : config.getConfigDirectory();
        // Every substituted mapping is tried, so several mappings can each add a file.
        for (JSModuleMapping mapping : JSPathMappingsUtil.substituteMappings(path, config.getPathMappings())) {
          addIfFound(found, findFileOrDirectory(base, mapping.getMapping(), extensions));
        }
        // A plain baseUrl lookup runs only when no mapping matched. With baseUrl src, `utils/x` is
        // looked up as src/utils/x, as written or with an extension.
        if (found.isEmpty() && config.getBaseUrl() != null) addIfFound(found, findFileOrDirectory(config.getBaseUrl(), path, extensions));
      }
      // node_modules is the last file-system fallback for bare names.
      if (found.isEmpty()) addIfFound(found, findInNodeModules(dir, path, extensions));
    }
    PsiManager manager = context.getManager();
    List<PsiElement> result = new ArrayList<>();
    // The index is consulted only when nothing was found on disk, so a real file shadows an
    // ambient module of the same name.
    if (found.isEmpty() && !JSFileReferencesUtil.startWithLocalPrefix(path) && !path.startsWith("/")) {
      // an ambient module, `declare module "name" {...}` outside a module
      StubIndexSupport.getInstance().processElements(JSIndexKeys.TYPE_SCRIPT_EXTERNAL_MODULE_INDEX_KEY, path, context.getProject(),
                                                     JSResolveUtil.getResolveScope(context), TypeScriptModule.class,
                                                     module -> {
                                                       // Augmentations are skipped. Returning true keeps
                                                       // the index walk going over every match.
                                                       if (!module.isAugmentation()) result.add(module);
                                                       return true;
                                                     });
    }
    for (VirtualFile virtualFile : found) {
      // Directories become PSI directories and files become PSI files. A virtual file with no PSI
      // counterpart is dropped.
      PsiElement element = virtualFile.isDirectory() ? manager.findDirectory(virtualFile) : manager.findFile(virtualFile);
      if (element != null) result.add(element);
    }
    return result;
  }

  private static void addIfFound(@NotNull Collection<VirtualFile> result, @Nullable VirtualFile file) {
    if (file != null) result.add(file);
  }

  /**
   * The file at the path, as written or with one of the extensions (a ".js" written for a ".ts" file also counts),
   * else the directory at the path.
   */
  private static @Nullable VirtualFile findFileOrDirectory(@NotNull VirtualFile base, @NotNull String path, String @NotNull [] extensions) {
    // The order of tries is: the exact path if it is a file, then the path plus each extension in
    // array order, then for a `.js` name the TypeScript sources with the same stem, and last the
    // exact match even if it is a directory, or null.
    VirtualFile exact = base.findFileByRelativePath(path);
    if (exact != null && !exact.isDirectory()) return exact;
    for (String extension : extensions) {
      VirtualFile withExtension = base.findFileByRelativePath(path + extension);
      if (withExtension != null && !withExtension.isDirectory()) return withExtension;
    }
    if (path.endsWith(".js")) {
      // Example: `./a.js` gives the stem `./a`, to which each TypeScript extension is appended in
      // turn.
      String stem = path.substring(0, path.length() - 3);
      for (String extension : TypeScriptUtil.TYPESCRIPT_EXTENSIONS) {
        VirtualFile source = base.findFileByRelativePath(stem + extension);
        if (source != null && !source.isDirectory()) return source;
      }
    }
    // Only a directory or null can remain here, since any file match has already returned.
    return exact;
  }

  /**
   * The package in the nearest node_modules above the directory (or its @types package): the file the rest of the
   * name points at, or the entry file its package.json names, or its index file.
   */
  private static @Nullable VirtualFile findInNodeModules(@NotNull VirtualFile dir, @NotNull String path, String @NotNull [] extensions) {
    String packageName = JSFileReferencesUtil.getNodeModuleName(path);
    if (!JSFileReferencesUtil.isAcceptableNodeModulesPackageName(packageName)) return null;
    // The rest is whatever follows the package name and one separator; if the package name is just
    // the whole path, the rest is empty.
    String rest = path.length() > packageName.length() ? path.substring(packageName.length() + 1) : "";
    // Scoped names follow the @types naming: `@scope/pkg` drops the `@` to give `scope/pkg`, then
    // the slash becomes `__`, so `@types/scope__pkg` is tried.
    String typesName = packageName.startsWith("@") ? packageName.substring(1).replace("/", "__") : packageName;
    // Walks up from the importing directory to the root. The first package directory that yields
    // anything wins, so a nearer node_modules shadows outer ones.
    for (VirtualFile current = dir; current != null; current = current.getParent()) {
      VirtualFile nodeModules = current.findChild(JSLibraryUtil.NODE_MODULES);
      if (nodeModules == null || !nodeModules.isDirectory()) continue;
      // In each node_modules the package itself is tried before its @types package.
      for (String name : new String[]{packageName, "@types/" + typesName}) {
        VirtualFile packageDir = nodeModules.findFileByRelativePath(name);
        if (packageDir == null || !packageDir.isDirectory()) continue;
        // A bare package name goes to the package entry; a deeper path is resolved inside the
        // package directory.
        VirtualFile found = rest.isEmpty() ? findPackageEntry(packageDir, extensions) : findFileOrDirectory(packageDir, rest, extensions);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static @Nullable VirtualFile findPackageEntry(@NotNull VirtualFile packageDir, String @NotNull [] extensions) {
    VirtualFile packageJson = packageDir.findChild("package.json");
    if (packageJson != null) {
      try {
        // The one-element flag array is handed to the reader and not read afterwards.
        Map<String, Object> json = TypeScriptConfigJsonReader.read(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8), new boolean[1]);
        for (String field : PACKAGE_ENTRY_FIELDS) {
          Object entry = json.get(field);
          if (entry instanceof String && !((String)entry).isEmpty()) {
            // An entry without a local prefix gets `./` added, so `index.js` becomes `./index.js`
            // inside the package. The `.js`-to-TypeScript rule of findFileOrDirectory applies as
            // well.
            VirtualFile found = findFileOrDirectory(packageDir, JSFileReferencesUtil.startWithLocalPrefix((String)entry) ? (String)entry : "./" + entry, extensions);
            // A field that points at a directory or at nothing is skipped, and the next field is
            // tried.
            if (found != null && !found.isDirectory()) return found;
          }
        }
      }
      catch (IOException ignored) {
        // an unreadable package.json names no entry; the index file is looked for below
      }
    }
    // Reached when there is no package.json, when none of its fields names a usable file, or when
    // it cannot be read.
    return JSFileReferencesUtil.findIndexVirtualFile(extensions, packageDir);
  }

  /**
   * One reference over the whole module name, resolved as the module name is.
   */
  @Override
  public PsiReference @NotNull [] getAllReferences(@NotNull String unquotedModuleName,
                                                   @NotNull PsiElement host,
                                                   int offset,
                                                   @Nullable PsiReferenceProvider provider) {
    // An empty name gets no reference at all.
    if (unquotedModuleName.isEmpty()) return PsiReference.EMPTY_ARRAY;
    return new PsiReference[]{new JSResolvableModuleReference(host, unquotedModuleName, offset) {
      @Override
      protected ResolveResult @NotNull [] doResolve(@NotNull PsiElement elementContext) {
        // Resolves the reference's own text in the given context through getMostPriorityModules.
        return JSResolveResult.toResolveResults(JSFileReferencesUtil.getMostPriorityModules(elementContext, getCanonicalText()));
      }

      @Override
      public int getWeight() {
        // Keeps the default weight of the base reference class.
        return getDefaultWeight();
      }
    }};
  }

  @Override
  public @NotNull Collection<?> getDependencies(@NotNull String unquotedModuleName, @NotNull PsiElement host) {
    // Cached results that depend on this are dropped whenever the PSI modification count changes,
    // whatever the module name is.
    return Collections.singletonList(PsiModificationTracker.MODIFICATION_COUNT);
  }
}
