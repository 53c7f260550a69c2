/*
 * Read-only model of a TypeScript or JavaScript project config file (tsconfig.json,
 * jsconfig.json). It is built on the shared JSConfig contract. It holds the JSON key names, a
 * small LanguageTarget value type that ranks ECMAScript targets by priority, and accessors for
 * file lists, paths, module settings and checker flags. Default methods derive values from other
 * accessors. The output and declaration directories fall back step by step to the config
 * directory, and node-style resolution is inferred from the effective module resolution. Many
 * flags default to false, null or empty, so an implementation only overrides the options it
 * actually reads.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.config.JSImportsValues;
import com.intellij.lang.javascript.config.JSModuleResolution;
import com.intellij.lang.javascript.config.JSModuleTarget;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathMappings;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptConfig extends JSConfig {

  /**
   * Config file names; isJSConfig compares the config file's name against the second one exactly.
   */
  String TS_CONFIG_JSON = "tsconfig.json";
  String JS_CONFIG_JSON = "jsconfig.json";
  /**
   * Key names as spelled in the config JSON; they must match the file's text exactly, including
   * case.
   */
  String OUT_PROPERTY = "out";
  String FILES_PROPERTY = "files";
  String DECLARATION_DIR_PROPERTY = "declarationDir";
  String EXCLUDES_PROPERTY = "exclude";
  String INCLUDES_PROPERTY = "include";
  String COMPILER_OPTIONS_PROPERTY = "compilerOptions";
  String REFERENCES_PROPERTY = "references";
  String REFERENCES_PATH = "path";
  String COMPILE_ON_SAVE = "compileOnSave";
  String INLINE_SOURCE_MAP = "inlineSourceMap";
  String SOURCE_MAP = "sourceMap";
  String ALLOW_SYNTHETIC_DEFAULT_IMPORTS = "allowSyntheticDefaultImports";
  String ES_MODULE_INTEROP = "esModuleInterop";
  String ISOLATE_MODULES = "isolatedModules";
  String IMPORTS_NOT_USED_AS_VALUES = "importsNotUsedAsValues";
  String NO_IMPLICIT_OVERRIDE = "noImplicitOverride";

  String REACT_NAMESPACE = "reactNamespace";
  String EXTENDS = "extends";
  String TARGET_OPTION = "target";
  String JSX_FACTORY = "jsxFactory";
  String JSX_FRAGMENT_FACTORY = "jsxFragmentFactory";
  String JSX_IMPORT_SOURCE = "jsxImportSource";
  String JSX = "jsx";
  String OUT_DIR = "outDir";
  String OUT_FILE = "outFile";
  String PATHS = "paths";
  String ROOT_DIRS = "rootDirs";
  String ROOT_DIR = "rootDir";
  String ALLOW_JS = "allowJs";
  String CHECK_JS = "checkJs";
  String STRICT_NULL_CHECKS = "strictNullChecks";
  String STRICT = "strict";
  String STRICT_BIND_CALL_APPLY = "strictBindCallApply";
  String NO_IMPLICIT_ANY = "noImplicitAny";
  String NO_IMPLICIT_THIS = "noImplicitThis";
  String KEYOF_STRINGS_ONLY = "keyofStringsOnly";
  String EXPERIMENTAL_DECORATORS = "experimentalDecorators";
  String COMPOSITE = "composite";

  String BASE_URL = "baseUrl";
  String MODULE_RESOLUTION = "moduleResolution";
  String MODULE = "module";
  String TYPES = "types";
  String LIB = "lib";
  String NO_LIB = "noLib";
  String PRESERVE_SYMLINKS = "preserveSymlinks";
  String TYPE_ROOTS = "typeRoots";

  String SUPPRESS_EXCESS_PROPERTY_ERRORS = "suppressExcessPropertyErrors";
  String RESOLVE_JSON_MODULE = "resolveJsonModule";

  String MODULE_SUFFIXES = "moduleSuffixes";

  String VERBATIM_MODULE_SYNTAX = "verbatimModuleSyntax";

  String ALLOW_IMPORTING_TS_EXTENSIONS = "allowImportingTsExtensions";
  String REWRITE_RELATIVE_IMPORT_EXTENSIONS = "rewriteRelativeImportExtensions";

  String CUSTOM_CONDITIONS = "customConditions";

  String TYPES_MODULE = "@types";

  String TYPES_MODULE_WITH_SEPARATOR = TYPES_MODULE + "/";

  /**
   * A relative path with forward slashes, not a resolved file.
   */
  String DEFAULT_TYPES_DIRECTORY = "node_modules/@types";

  /**
   * Accepted spellings of the moduleResolution value.
   */
  String MODULE_RESOLUTION_NODE = "node";
  String MODULE_RESOLUTION_BUNDLER = "bundler";
  String MODULE_RESOLUTION_CLASSIC = "classic";

  String PLUGINS = "plugins";

  /**
   * Reuses the library root directory name set rather than defining its own values.
   */
  Collection<String> DEFAULT_EXCLUDE_VALUES = JSLibraryUtil.LIBRARY_ROOT_DIR_NAME_SET;
  /**
   * ES5, the same target fromLanguageLevel returns for language levels that are not
   * ES6-compatible.
   */
  LanguageTarget DEFAULT_LANGUAGE_TARGET = LanguageTarget.ES5;

  String INDEX_D_TS = "index.d.ts";

  boolean isDirectoryBased();

  @NotNull VirtualFile getConfigFile();

  /**
   * Returns the config file path with platform separators only for files in the local file system;
   * any other file system yields null.
   */
  default @Nullable String getProjectName() {
    VirtualFile configFile = getConfigFile();
    return configFile.isInLocalFileSystem() ? FileUtil.toSystemDependentName(configFile.getPath()) : null;
  }

  @Override
  @NotNull
  JSModulePathMappings<JSModulePathSubstitution> getPathMappings();

  @Override
  @NotNull
  Collection<PsiFileSystemItem> getRootDirs();

  @SuppressWarnings("unused")
  final class LanguageTarget {
    public static final int MAX_PRIORITY = Integer.MAX_VALUE;

    /**
     * Sits between ES6 (2) and NEXT, so a target given this priority ranks above ES6 and below
     * NEXT.
     */
    public static final int NON_STANDARD_PRIORITY = 3;
    /**
     * ES3 and ES5 share the library name "lib.d.ts" and differ only in target name and priority.
     */
    public static final LanguageTarget ES3 = new LanguageTarget("lib.d.ts", "es3", 0);
    public static final LanguageTarget ES5 = new LanguageTarget("lib.d.ts", "es5", 1);
    public static final LanguageTarget ES6 = new LanguageTarget("es6", "es6", 2);
    public static final LanguageTarget NEXT = new LanguageTarget("esnext.full", "esnext", MAX_PRIORITY);

    public final @NotNull String libName;
    public final @NotNull String targetName;
    public final int priority;

    @ApiStatus.Internal
    public LanguageTarget(@NotNull String libName, @NotNull String targetName, int priority) {
      this.libName = libName;
      this.targetName = targetName;
      this.priority = priority;
    }

    /**
     * Produces only two results: ES6 for ES6-compatible levels, otherwise ES5; ES3 and NEXT never
     * come from here.
     */
    public static @NotNull LanguageTarget fromLanguageLevel(@NotNull JSLanguageLevel languageLevel) {
      return languageLevel.isES6Compatible() ? ES6 : ES5;
    }
  }

  @NotNull LanguageTarget getLanguageTarget();

  @Override
  @Nullable VirtualFile getBaseUrl();

  @Nullable String getOutDirectory();

  /**
   * Resolves outDir through the local file system. If outDir is unset or names no existing file,
   * it returns getConfigDirectory() through coalesce, which picks the first non-null argument.
   */
  default @NotNull VirtualFile getEffectiveOutDirectory() {
    String outDirPath = getOutDirectory();
    //noinspection ConstantConditions
    return ObjectUtils.coalesce(
      outDirPath == null ? null : LocalFileSystem.getInstance().findFileByPath(outDirPath),
      getConfigDirectory());
  }

  /**
   * Null by default, so the effective declaration directory then falls back to the output
   * directory.
   */
  default @Nullable String getDeclarationDir() {
    return null;
  }

  /**
   * Uses declarationDir only when it resolves to an existing local file. Otherwise it uses the
   * effective output directory. For example, an unset declarationDir and an unset outDir both end
   * at the config directory.
   */
  default @NotNull VirtualFile getEffectiveDeclarationDirectory() {
    String declarationDirPath = getDeclarationDir();
    if (declarationDirPath != null) {
      var declarationDir = LocalFileSystem.getInstance().findFileByPath(declarationDirPath);
      if (declarationDir != null) {
        return declarationDir;
      }
    }
    //noinspection ConstantConditions
    return getEffectiveOutDirectory();
  }

  boolean hasErrors();

  boolean isInlineSourceMap();

  boolean isSourceMap();

  @NotNull Collection<@NotNull String> getLibNames();

  @NotNull Collection<@NotNull VirtualFile> getTypeRoots();

  @NotNull Collection<@NotNull String> getTypes();

  @SuppressWarnings("unused")
  @NotNull
  JSModuleTarget getModule();

  boolean isIncludedFile(@NotNull VirtualFile file, boolean checkIsOutOfSources);

  boolean isFromFileList(@NotNull VirtualFile file);

  @Nullable
  String getRawCompilerOption(@NotNull String name);

  /**
   * Empty unless an implementation exposes its parsed compilerOptions; getRawCompilerOption is the
   * per-name accessor.
   */
  @NotNull
  default Map<String, Object> getRawCompilerOptions() {
    //noinspection ConstantConditions
    return Collections.emptyMap();
  }

  /**
   * Reports whether compileOnSave was written explicitly, separate from its value, which
   * compileOnSave() gives as false by default.
   */
  boolean hasExplicitCompileOnSave();

  default boolean compileOnSave() {
    return false;
  }

  @Override
  @NotNull Collection<@NotNull VirtualFile> getRootDirsFiles();

  @SuppressWarnings("unused")
  default @NotNull Collection<String> getModuleSuffixes() {
    //noinspection ConstantConditions
    return Collections.emptyList();
  }

  @NotNull Collection<@NotNull String> getIncludePatterns();

  @NotNull Collection<@NotNull String> getExcludePatterns();

  /**
   * Returns pure 'files' list
   */
  @NotNull Collection<@NotNull VirtualFile> getFileList();

  boolean hasFilesList();

  boolean hasIncludesList();

  /**
   * True only if getExcludePatterns is non-empty, so an exclude list that yields no patterns
   * counts as absent.
   */
  default boolean hasExcludeList() {
    return !getExcludePatterns().isEmpty();
  }

  default boolean hasReferences() {
    return false;
  }

  @NotNull Collection<@NotNull VirtualFile> getDependencies();

  boolean allowJs();

  boolean suppressExcessPropertyChecks();

  boolean checkJs();

  boolean noImplicitAny();

  boolean noImplicitThis();

  boolean strictNullChecks();

  boolean hasCompilerOption(@NotNull String propertyName);

  boolean strictBindCallApply();

  boolean allowSyntheticDefaultImports();

  default boolean esModuleInterop() {
    return false;
  }

  boolean noLib();

  @Nullable
  VirtualFile getRootDirFile();

  @Nullable
  String jsxFactory();

  default @Nullable String jsxFragmentFactory() {
    return null;
  }

  default @Nullable String jsx() {
    return null;
  }

  default @Nullable String jsxImportSource() {
    return null;
  }


  @NotNull List<String> getPlugins();

  boolean keyofStringsOnly();

  default boolean experimentalDecorators() {
    return false;
  }

  /**
   * REMOVE when not overridden.
   */
  default @NotNull JSImportsValues importsNotUsedAsValues() {
    return JSImportsValues.REMOVE;
  }

  default boolean verbatimModuleSyntax() {
    return false;
  }


  default boolean allowImportingTsExtensions() {
    return false;
  }

  default boolean rewriteRelativeImportExtensions() {
    return false;
  }

  default boolean isComposite() {
    return false;
  }

  default @NotNull Collection<VirtualFile> getReferences() {
    //noinspection ConstantConditions
    return Collections.emptyList();
  }

  default boolean resolveJsonModule() {
    return false;
  }

  default boolean isolatedModules() {
    return false;
  }

  default boolean noImplicitOverride() {
    return false;
  }

  /**
   * Any effective resolution other than CLASSIC counts as node-style resolution.
   */
  @Override
  default boolean isNodeResolution() {
    return getEffectiveModuleResolution() != JSModuleResolution.CLASSIC;
  }

  default @NotNull Collection<@NotNull String> getCustomConditions() {
    return Collections.emptyList();
  }

  /**
   * Exact, case-sensitive name match; for example "jsconfig.base.json" returns false.
   */
  default boolean isJSConfig() {
    return JS_CONFIG_JSON.equals(getConfigFile().getName());
  }

  /**
   * No custom options by default: hasCustomOption returns false, and getCustomOption returns null
   * for every key.
   */
  default boolean hasCustomOption(@NotNull Key<?> key) {
    return false;
  }

  default <T> @Nullable T getCustomOption(@NotNull Key<T> key) {
    return null;
  }
}
