/*
 * Models one TypeScript or JavaScript project config after it has been read into JSON maps. The
 * constructor folds the extended config's top-level entries and compiler options under this
 * config's own, and every getter then reads those merged maps. Option lookups scan the options map
 * case-insensitively, and typed getters turn raw values into flags, strings, lists, files or
 * targets, filling in compiler defaults when an option is unset. File membership combines the
 * files list, include and exclude globs (compiled to regexes and cached on first use), source
 * extensions and the output directory. Option paths resolve against the options base; file lists,
 * globs and references resolve against the config's own directory.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSImportsValues;
import com.intellij.lang.javascript.config.JSModuleResolution;
import com.intellij.lang.javascript.config.JSModuleTarget;
import com.intellij.lang.javascript.frameworks.modules.JSModuleMapping;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathMappings;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tsconfig.json (or jsconfig.json) as read from disk, with the compiler options of the config it extends.
 */
final class TypeScriptConfigImpl implements TypeScriptConfig {
  /**
   * Suffixes are checked with endsWith, so declaration files such as a.d.ts count as TypeScript;
   * the JavaScript suffixes are accepted only when allowJs holds.
   */
  private static final String[] TS_EXTENSIONS = {".ts", ".tsx", ".mts", ".cts"};
  private static final String[] JS_EXTENSIONS = {".js", ".jsx", ".mjs", ".cjs"};

  private final @NotNull Project myProject;
  private final @NotNull VirtualFile myConfigFile;
  /**
   * Merged compiler options: the extended config's entries are put first and this config's own
   * after them, so own values replace inherited ones key by key.
   */
  private final @NotNull Map<String, Object> myOptions;
  /**
   * Merged top-level JSON: a whole entry such as include or files from this config replaces the
   * inherited one rather than being combined with it.
   */
  private final @NotNull Map<String, Object> myJson;
  /**
   * Directory that relative option paths such as baseUrl, outDir, rootDirs and typeRoots are
   * resolved against.
   */
  private final @NotNull VirtualFile myOptionsBase;
  private final boolean myHasErrors;
  /**
   * Chain of extended config files, nearest first, filled only in the constructor; callers get an
   * unmodifiable view.
   */
  private final List<VirtualFile> myDependencies = new ArrayList<>();
  /**
   * Lazily built caches; two threads may each build a list from the same maps, which are not
   * changed after construction, and the last write stays.
   */
  private volatile List<Pattern> myIncludes;
  private volatile List<Pattern> myExcludes;
  private volatile JSModulePathMappings<JSModulePathSubstitution> myPathMappings;

  /**
   * @param extendedConfig the config named by {@code extends}, whose options and file lists this one inherits
   */
  TypeScriptConfigImpl(@NotNull Project project, @NotNull VirtualFile configFile, @NotNull Map<String, Object> json, boolean hasErrors,
                       @Nullable TypeScriptConfigImpl extendedConfig) {
    myProject = project;
    myConfigFile = configFile;
    myHasErrors = hasErrors;
    Map<String, Object> merged = new LinkedHashMap<>();
    if (extendedConfig != null) {
      merged.putAll(extendedConfig.myJson);
      // References are not inherited, so hasReferences and getReferences see only this config's
      // own list.
      merged.remove(REFERENCES_PROPERTY);
      // Adding the extended file and then its own dependencies yields the whole chain, e.g. a
      // extends b extends c gives [b, c] for a.
      myDependencies.add(extendedConfig.myConfigFile);
      myDependencies.addAll(extendedConfig.myDependencies);
    }
    // Own keys are put last so they override; e.g. an inherited include is dropped as soon as this
    // config has its own include.
    merged.putAll(json);
    myJson = merged;
    Map<String, Object> options = new LinkedHashMap<>();
    if (extendedConfig != null) options.putAll(extendedConfig.myOptions);
    // A compilerOptions value that is not a JSON object is ignored, leaving the inherited options
    // as they are.
    Object own = json.get(COMPILER_OPTIONS_PROPERTY);
    if (own instanceof Map) {
      //noinspection unchecked
      options.putAll((Map<String, Object>)own);
    }
    myOptions = options;
    // relative paths of the options are taken from the config that sets them: approximated by the extended one when
    // this config sets no options of its own
    myOptionsBase = extendedConfig != null && !(own instanceof Map) ? extendedConfig.myOptionsBase : getConfigDirectory();
  }

  @Override
  public @NotNull VirtualFile getConfigFile() {
    return myConfigFile;
  }

  @Override
  public boolean isDirectoryBased() {
    // With neither files nor include, every source file under the config directory is a candidate.
    return !hasFilesList() && !hasIncludesList();
  }

  // ---- options

  private @Nullable Object option(@NotNull String name) {
    // Linear scan in insertion order; if two keys differ only in case, the one inserted first is
    // returned, which is the inherited one when both configs set it.
    for (Map.Entry<String, Object> entry : myOptions.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(name)) return entry.getValue();
    }
    return null;
  }

  private boolean flag(@NotNull String name) {
    // Only a JSON true counts; a string such as "true" or a missing option gives false.
    return Boolean.TRUE.equals(option(name));
  }

  /**
   * A flag that "strict" turns on unless it is set itself.
   */
  private boolean strictFlag(@NotNull String name) {
    Object value = option(name);
    // An explicit boolean wins over strict; e.g. strict true with strictNullChecks false gives
    // false, while strict true alone gives true.
    return value instanceof Boolean ? (Boolean)value : flag(STRICT);
  }

  private @Nullable String stringOption(@NotNull String name) {
    Object value = option(name);
    return value instanceof String ? (String)value : null;
  }

  private @NotNull List<String> stringList(@Nullable Object value) {
    // Non-string items are dropped, so ["a", 1, null] yields ["a"]; a missing or non-list value
    // yields an empty list.
    if (!(value instanceof List)) return Collections.emptyList();
    List<String> result = new ArrayList<>();
    for (Object item : (List<?>)value) {
      if (item instanceof String) result.add((String)item);
    }
    return result;
  }

  private @Nullable VirtualFile optionFile(@Nullable String path) {
    // Returns null when the path does not exist under the options base.
    return path == null ? null : myOptionsBase.findFileByRelativePath(FileUtil.toSystemIndependentName(path));
  }

  @Override
  public @Nullable String getRawCompilerOption(@NotNull String name) {
    Object value = option(name);
    // Integral Double values print without a fraction, e.g. 2.0 gives "2" while 2.5 stays "2.5";
    // any other value goes through String.valueOf.
    return value == null ? null : value instanceof Double && (Double)value == Math.rint((Double)value)
                                  ? String.valueOf(((Double)value).longValue()) : String.valueOf(value);
  }

  @Override
  public @NotNull Map<String, Object> getRawCompilerOptions() {
    // Read-only view of the merged options, inherited ones included.
    return Collections.unmodifiableMap(myOptions);
  }

  @Override
  public boolean hasCompilerOption(@NotNull String propertyName) {
    return option(propertyName) != null;
  }

  @Override
  public @NotNull LanguageTarget getLanguageTarget() {
    String target = stringOption(TARGET_OPTION);
    if (target == null) return DEFAULT_LANGUAGE_TARGET;
    String lower = target.toLowerCase(Locale.ROOT);
    // Matching is case-insensitive, so "ES2015" and "es6" both give ES6.
    return switch (lower) {
      case "es3" -> LanguageTarget.ES3;
      case "es5" -> LanguageTarget.ES5;
      case "es6", "es2015" -> LanguageTarget.ES6;
      case "esnext" -> LanguageTarget.NEXT;
      // Other es20xx names, e.g. "ES2017", become a target named by the lowercased value with the
      // non-standard priority; any other unknown name falls back to the default target.
      default -> lower.startsWith("es20") ? new LanguageTarget(lower, lower, LanguageTarget.NON_STANDARD_PRIORITY) : DEFAULT_LANGUAGE_TARGET;
    };
  }

  @Override
  public @NotNull JSModuleTarget getModule() {
    String module = stringOption(MODULE);
    if (module != null) return JSModuleTarget.fromOptionValue(module);
    LanguageTarget target = getLanguageTarget();
    // Without a module option the kind follows the target: targets ranked at or above ES6 give
    // ES2015, lower ones give CommonJS.
    return target.priority >= LanguageTarget.ES6.priority ? JSModuleTarget.ES2015 : JSModuleTarget.COMMONJS;
  }

  /**
   * The option when it is set; else, as the compiler decides: classic for AMD, UMD, System and ES modules, node for
   * CommonJS, the node16 forms for node16 and nodenext, bundler for preserve.
   */
  @Override
  public @NotNull JSModuleResolution getEffectiveModuleResolution() {
    JSModuleResolution explicit = JSModuleResolution.fromOptionValue(stringOption(MODULE_RESOLUTION));
    // Any value that fromOptionValue yields wins over the module-based choice below.
    if (explicit != null) return explicit;
    return switch (getModule()) {
      case NODE16 -> JSModuleResolution.NODE16;
      case NODENEXT -> JSModuleResolution.NODENEXT;
      case PRESERVE -> JSModuleResolution.BUNDLER;
      case COMMONJS, NONE, UNKNOWN -> JSModuleResolution.NODE;
      default -> JSModuleResolution.CLASSIC;
    };
  }

  @Override
  public @Nullable VirtualFile getBaseUrl() {
    return optionFile(stringOption(BASE_URL));
  }

  @Override
  public @Nullable String getOutDirectory() {
    VirtualFile dir = myOptionsBase;
    String outDir = stringOption(OUT_DIR);
    // The result is a normalized absolute path, e.g. base /p with outDir "./dist" gives /p/dist;
    // the directory need not exist.
    return outDir == null ? null : FileUtil.toCanonicalPath(dir.getPath() + "/" + FileUtil.toSystemIndependentName(outDir), '/');
  }

  @Override
  public @Nullable String getDeclarationDir() {
    // Built the same way as the output directory, against the options base.
    String declarationDir = stringOption(DECLARATION_DIR_PROPERTY);
    return declarationDir == null ? null
                                  : FileUtil.toCanonicalPath(myOptionsBase.getPath() + "/" + FileUtil.toSystemIndependentName(declarationDir), '/');
  }

  @Override
  public @Nullable VirtualFile getRootDirFile() {
    return optionFile(stringOption(ROOT_DIR));
  }

  @Override
  public @NotNull Collection<@NotNull VirtualFile> getRootDirsFiles() {
    List<VirtualFile> result = new ArrayList<>();
    // Entries that do not resolve to an existing file are skipped, so the result may be shorter
    // than the option.
    for (String path : stringList(option(ROOT_DIRS))) {
      VirtualFile dir = optionFile(path);
      if (dir != null) result.add(dir);
    }
    return result;
  }

  @Override
  public @NotNull Collection<PsiFileSystemItem> getRootDirs() {
    List<PsiFileSystemItem> result = new ArrayList<>();
    for (VirtualFile dir : getRootDirsFiles()) {
      // Directories for which no PSI directory is found are left out.
      PsiDirectory directory = PsiManager.getInstance(myProject).findDirectory(dir);
      if (directory != null) result.add(directory);
    }
    return result;
  }

  /**
   * The "paths" option: each pattern with the paths it maps to, relative to baseUrl (or the config's directory).
   */
  @Override
  public @NotNull JSModulePathMappings<JSModulePathSubstitution> getPathMappings() {
    // Read once into a local so the check and the return see the same value even if another thread
    // writes the field meanwhile.
    JSModulePathMappings<JSModulePathSubstitution> mappings = myPathMappings;
    if (mappings == null) {
      Object paths = option(PATHS);
      List<JSModulePathSubstitution> substitutions = new ArrayList<>();
      if (paths instanceof Map) {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>)paths).entrySet()) {
          List<JSModuleMapping> targets = new ArrayList<>();
          // A target value that is not a list gives a pattern with no mappings, yet the pattern is
          // still recorded.
          for (String target : stringList(entry.getValue())) targets.add(new JSModuleMapping(target));
          substitutions.add(new PathSubstitution(String.valueOf(entry.getKey()), targets));
        }
      }
      // An absent, non-object or empty paths option yields the empty mappings instead of a built
      // one.
      myPathMappings = mappings = substitutions.isEmpty() ? JSModulePathMappings.empty() : JSModulePathMappings.build(substitutions);
    }
    return mappings;
  }

  private record PathSubstitution(@NotNull String pattern, @NotNull Collection<JSModuleMapping> mappings)
    implements JSModulePathSubstitution {
    @Override
    public @NotNull String getPattern() {
      return pattern;
    }

    @Override
    public boolean canStartWith() {
      return false;
    }

    @Override
    public @NotNull Collection<JSModuleMapping> getMappings() {
      return mappings;
    }
  }

  @Override
  public boolean hasErrors() {
    return myHasErrors;
  }

  @Override
  public boolean isInlineSourceMap() {
    return flag(INLINE_SOURCE_MAP);
  }

  @Override
  public boolean isSourceMap() {
    return flag(SOURCE_MAP);
  }

  @Override
  public @NotNull Collection<@NotNull String> getLibNames() {
    return stringList(option(LIB));
  }

  @Override
  public @NotNull Collection<@NotNull VirtualFile> getTypeRoots() {
    List<VirtualFile> result = new ArrayList<>();
    List<String> roots = stringList(option(TYPE_ROOTS));
    if (roots.isEmpty()) {
      // With no usable typeRoots (missing, empty or holding no strings), each ancestor of the
      // config directory, nearest first, is checked for DEFAULT_TYPES_DIRECTORY.
      for (VirtualFile dir = getConfigDirectory(); dir != null; dir = dir.getParent()) {
        VirtualFile types = dir.findFileByRelativePath(DEFAULT_TYPES_DIRECTORY);
        if (types != null) result.add(types);
      }
      return result;
    }
    for (String root : roots) {
      // Explicit roots resolve against the options base and missing ones are skipped; the ancestor
      // walk is not applied then.
      VirtualFile dir = optionFile(root);
      if (dir != null) result.add(dir);
    }
    return result;
  }

  @Override
  public @NotNull Collection<@NotNull String> getTypes() {
    return stringList(option(TYPES));
  }

  @Override
  public @NotNull List<String> getPlugins() {
    List<String> result = new ArrayList<>();
    Object plugins = option(PLUGINS);
    if (plugins instanceof List) {
      for (Object plugin : (List<?>)plugins) {
        // Only object entries with a string name count; e.g. [{"name": "p"}, "q"] gives ["p"].
        if (plugin instanceof Map && ((Map<?, ?>)plugin).get("name") instanceof String) result.add((String)((Map<?, ?>)plugin).get("name"));
      }
    }
    return result;
  }

  @Override
  public @NotNull Collection<String> getModuleSuffixes() {
    return stringList(option(MODULE_SUFFIXES));
  }

  @Override
  public @NotNull Collection<@NotNull String> getCustomConditions() {
    return stringList(option(CUSTOM_CONDITIONS));
  }

  @Override
  public boolean hasExplicitCompileOnSave() {
    // Read from the merged top-level JSON, not compilerOptions, so an inherited value counts as
    // explicit too.
    return myJson.get(COMPILE_ON_SAVE) instanceof Boolean;
  }

  @Override
  public boolean compileOnSave() {
    return Boolean.TRUE.equals(myJson.get(COMPILE_ON_SAVE));
  }

  /**
   * For a config that isJSConfig accepts, JavaScript is allowed unless allowJs is explicitly
   * false; for any other config only allowJs true allows it.
   */
  @Override public boolean allowJs() { return flag(ALLOW_JS) || isJSConfig() && !Boolean.FALSE.equals(option(ALLOW_JS)); }
  @Override public boolean checkJs() { return flag(CHECK_JS); }
  @Override public boolean suppressExcessPropertyChecks() { return flag(SUPPRESS_EXCESS_PROPERTY_ERRORS); }
  @Override public boolean noImplicitAny() { return strictFlag(NO_IMPLICIT_ANY); }
  @Override public boolean noImplicitThis() { return strictFlag(NO_IMPLICIT_THIS); }
  @Override public boolean strictNullChecks() { return strictFlag(STRICT_NULL_CHECKS); }
  @Override public boolean strictBindCallApply() { return strictFlag(STRICT_BIND_CALL_APPLY); }
  @Override public boolean noLib() { return flag(NO_LIB); }
  @Override public boolean keyofStringsOnly() { return flag(KEYOF_STRINGS_ONLY); }
  @Override public boolean experimentalDecorators() { return flag(EXPERIMENTAL_DECORATORS); }
  @Override public boolean esModuleInterop() { return flag(ES_MODULE_INTEROP); }
  @Override public boolean verbatimModuleSyntax() { return flag(VERBATIM_MODULE_SYNTAX); }
  @Override public boolean allowImportingTsExtensions() { return flag(ALLOW_IMPORTING_TS_EXTENSIONS); }
  @Override public boolean rewriteRelativeImportExtensions() { return flag(REWRITE_RELATIVE_IMPORT_EXTENSIONS); }
  @Override public boolean isComposite() { return flag(COMPOSITE); }
  @Override public boolean resolveJsonModule() { return flag(RESOLVE_JSON_MODULE); }
  @Override public boolean isolatedModules() { return flag(ISOLATE_MODULES); }
  @Override public boolean noImplicitOverride() { return flag(NO_IMPLICIT_OVERRIDE); }
  @Override public @Nullable String jsxFactory() { return stringOption(JSX_FACTORY); }
  @Override public @Nullable String jsxFragmentFactory() { return stringOption(JSX_FRAGMENT_FACTORY); }
  @Override public @Nullable String jsx() { return stringOption(JSX); }
  @Override public @Nullable String jsxImportSource() { return stringOption(JSX_IMPORT_SOURCE); }

  /**
   * Set explicitly, or through esModuleInterop, or by the "system" module kind, as the compiler does.
   */
  @Override
  public boolean allowSyntheticDefaultImports() {
    Object value = option(ALLOW_SYNTHETIC_DEFAULT_IMPORTS);
    if (value instanceof Boolean) return (Boolean)value;
    // Without an explicit boolean, true when esModuleInterop is on, the module is system, or
    // resolution comes out as bundler, e.g. module preserve with no moduleResolution.
    return esModuleInterop() || getModule() == JSModuleTarget.SYSTEM || getEffectiveModuleResolution() == JSModuleResolution.BUNDLER;
  }

  @Override
  public @NotNull JSImportsValues importsNotUsedAsValues() {
    String value = stringOption(IMPORTS_NOT_USED_AS_VALUES);
    // Unset gives REMOVE; a set string is mapped by fromOptionValue.
    return value == null ? JSImportsValues.REMOVE : JSImportsValues.fromOptionValue(value);
  }

  // ---- files

  @Override
  public boolean hasFilesList() {
    // Only a JSON array counts; an object or string under files is treated as no files list.
    return myJson.get(FILES_PROPERTY) instanceof List;
  }

  @Override
  public boolean hasIncludesList() {
    return myJson.get(INCLUDES_PROPERTY) instanceof List;
  }

  @Override
  public @NotNull Collection<@NotNull String> getIncludePatterns() {
    return stringList(myJson.get(INCLUDES_PROPERTY));
  }

  @Override
  public @NotNull Collection<@NotNull String> getExcludePatterns() {
    return stringList(myJson.get(EXCLUDES_PROPERTY));
  }

  @Override
  public @NotNull Collection<@NotNull VirtualFile> getFileList() {
    List<VirtualFile> result = new ArrayList<>();
    for (String path : stringList(myJson.get(FILES_PROPERTY))) {
      // Paths resolve against this config's directory even when the list was inherited; missing
      // files are skipped.
      VirtualFile file = getConfigDirectory().findFileByRelativePath(FileUtil.toSystemIndependentName(path));
      if (file != null) result.add(file);
    }
    return result;
  }

  @Override
  public boolean isFromFileList(@NotNull VirtualFile file) {
    // Resolves the whole list on every call, so cost grows with the list size.
    return getFileList().contains(file);
  }

  @Override
  public boolean hasReferences() {
    return myJson.get(REFERENCES_PROPERTY) instanceof List;
  }

  @Override
  public @NotNull Collection<VirtualFile> getReferences() {
    List<VirtualFile> result = new ArrayList<>();
    Object references = myJson.get(REFERENCES_PROPERTY);
    if (!(references instanceof List)) return result;
    for (Object reference : (List<?>)references) {
      // Each reference must be an object whose path is a string; other entries are skipped.
      Object path = reference instanceof Map ? ((Map<?, ?>)reference).get(REFERENCES_PATH) : null;
      if (!(path instanceof String)) continue;
      VirtualFile target = getConfigDirectory().findFileByRelativePath(FileUtil.toSystemIndependentName((String)path));
      // A path naming a directory means its tsconfig.json; a path naming a file is kept as is, and
      // a directory without that child is dropped.
      if (target != null && target.isDirectory()) target = target.findChild(TS_CONFIG_JSON);
      if (target != null) result.add(target);
    }
    return result;
  }

  @Override
  public @NotNull Collection<@NotNull VirtualFile> getDependencies() {
    return Collections.unmodifiableList(myDependencies);
  }

  /**
   * A file of the "files" list, or a source file (TypeScript, and with allowJs also JavaScript) matched by an
   * "include" pattern ("**&#47;*" without one) and no "exclude" pattern (node_modules and the like, and the output
   * directory, without one). With checkIsOutOfSources, files in the output directory are left out in any case.
   */
  @Override
  public boolean isIncludedFile(@NotNull VirtualFile file, boolean checkIsOutOfSources) {
    // An explicitly listed file is accepted even if the extension check, the output directory or
    // an exclude pattern would reject it.
    if (isFromFileList(file)) return true;
    // A files list without include limits the config to exactly those files.
    if (hasFilesList() && !hasIncludesList()) return false;
    if (!hasSourceExtension(file.getName())) return false;
    String relative = VfsUtilCore.getRelativePath(file, getConfigDirectory(), '/');
    // Files outside the config directory have no relative path and never match a glob.
    if (relative == null) return false;
    if (checkIsOutOfSources && isInOutDirectory(file)) return false;
    // Example: include ["src"] and exclude ["src/gen"] accept src/a.ts but reject src/gen/b.ts.
    if (!matchesAny(getIncludeRegexes(), relative)) return false;
    return !matchesAny(getExcludeRegexes(), relative);
  }

  private boolean isInOutDirectory(@NotNull VirtualFile file) {
    String outDir = getOutDirectory();
    // The added slash keeps /p/dist2/a.ts from matching outDir /p/dist, while /p/dist/a.ts still
    // matches.
    return outDir != null && (file.getPath() + "/").startsWith(outDir + "/");
  }

  private boolean hasSourceExtension(@NotNull String name) {
    for (String extension : TS_EXTENSIONS) {
      if (name.endsWith(extension)) return true;
    }
    if (allowJs()) {
      for (String extension : JS_EXTENSIONS) {
        if (name.endsWith(extension)) return true;
      }
    }
    return false;
  }

  private static boolean matchesAny(@NotNull List<Pattern> patterns, @NotNull String relativePath) {
    for (Pattern pattern : patterns) {
      if (pattern.matcher(relativePath).matches()) return true;
    }
    return false;
  }

  private @NotNull List<Pattern> getIncludeRegexes() {
    List<Pattern> includes = myIncludes;
    if (includes == null) {
      // Without an include list the default glob matches every path under the config directory.
      Collection<String> patterns = hasIncludesList() ? getIncludePatterns() : List.of("**/*");
      myIncludes = includes = toRegexes(patterns);
    }
    return includes;
  }

  private @NotNull List<Pattern> getExcludeRegexes() {
    List<Pattern> excludes = myExcludes;
    if (excludes == null) {
      List<String> patterns = new ArrayList<>(getExcludePatterns());
      // Defaults are added only when exclude is absent or not an array; an explicit exclude, even
      // an empty one, replaces them.
      if (!(myJson.get(EXCLUDES_PROPERTY) instanceof List)) {
        for (String dir : JSLibraryUtil.LIBRARY_ROOT_DIR_NAME_SET) patterns.add("**/" + dir);
        String outDir = stringOption(OUT_DIR);
        // The raw outDir string is used as a glob relative to the config directory, not to the
        // options base.
        if (outDir != null) patterns.add(outDir);
      }
      myExcludes = excludes = toRegexes(patterns);
    }
    return excludes;
  }

  /**
   * Glob patterns relative to the config directory; a pattern naming a directory takes in everything under it.
   */
  private static @NotNull List<Pattern> toRegexes(@NotNull Collection<String> globs) {
    List<Pattern> result = new ArrayList<>();
    for (String glob : globs) {
      // Leading ./ and trailing slashes are stripped, so "./src/" and "src" give the same regex.
      String normalized = FileUtil.toSystemIndependentName(glob);
      while (normalized.startsWith("./")) normalized = normalized.substring(2);
      while (normalized.endsWith("/")) normalized = normalized.substring(0, normalized.length() - 1);
      StringBuilder regex = new StringBuilder();
      for (int i = 0; i < normalized.length(); i++) {
        char c = normalized.charAt(i);
        if (c == '*' && normalized.startsWith("**/", i)) {
          regex.append("(?:.*/)?");
          i += 2;
        }
        else if (c == '*' && normalized.startsWith("**", i)) {
          // A ** not followed by a slash matches any text, slashes included.
          regex.append(".*");
          i++;
        }
        else if (c == '*') {
          // A single * never crosses a directory separator, and ? below matches exactly one
          // character other than a slash.
          regex.append("[^/]*");
        }
        else if (c == '?') {
          regex.append("[^/]");
        }
        else {
          // Every other character is quoted, so dots and brackets match literally.
          regex.append(Pattern.quote(String.valueOf(c)));
        }
      }
      // Worked example of the directory rule: src becomes src(?:/.*)? and matches src itself as
      // well as src/a/b.ts.
      regex.append("(?:/.*)?");
      result.add(Pattern.compile(regex.toString()));
    }
    return result;
  }
}
