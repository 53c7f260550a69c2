/*
 * Resolves module import paths against tables of patterns with at most one '*' wildcard, each
 * pattern leading to one or more target mappings. findMaxElementByPaths picks the pattern with the
 * longest literal prefix that fits the text and captures what the star covered. substituteMappings
 * and substituteStarForMapping splice that capture into the pattern's mappings, using getMappings
 * to sort them by whether they end with a star. Result strings are joined to a base directory, or
 * kept if absolute, and then looked up as VirtualFiles. Other helpers split mappings by a "./"
 * prefix, group them by implicit extension, and choose one mapping by conditions, module status
 * and types.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("StringConcatenationInLoop")
public final class JSPathMappingsUtil {
  public static JSModuleMapping replaceStarForMapping(@NotNull JSModuleMapping mapping, @Nullable JSModuleMapping matchedStar) {
    return matchedStar != null ? mapping.copyWithNewValue(mapping.getMapping().replace("*", matchedStar.getMapping())) : mapping;
  }

  public static @NotNull Collection<JSModuleMapping> substituteMappings(final @NotNull String path,
                                                                        final @NotNull JSModulePathMappings<? extends JSModulePathSubstitution> substitutions) {
    // A null pair means no pattern matched at all, so there is nothing to substitute.
    Pair<? extends JSModulePathSubstitution, JSModuleMapping> max = substitutions.findMaxElementByPaths(path);
    if (max == null) return Collections.emptyList();
    JSModulePathSubstitution matchedPattern = max.first;
    JSModuleMapping matchedStar = max.second;


    List<JSModuleMapping> result = new ArrayList<>();
    // A null capture means the pattern matched exactly, with no star, so the pattern's own mapping
    // collection is returned as is rather than the new list.
    if (matchedStar == null) {
      return matchedPattern.getMappings();
    }

    // Mappings that do not end with a star come first in the result, each with its star, if any,
    // replaced by the capture.
    for (JSModuleMapping mapping : getMappings(matchedPattern, matchedStar, false)) {
      result.add(replaceStarForMapping(mapping, matchedStar));
    }

    for (JSModuleMapping mapping : getMappings(matchedPattern, matchedStar, true)) {
      // A canStartWith pattern has no star to replace, so the capture is appended instead: mapping
      // "lib" with a capture of "/fp" gives "lib/fp".
      if (matchedPattern.canStartWith()) {
        result.add(mapping.copyWithNewValue(mapping.getMapping() + matchedStar.getMapping()));
      }
      else {
        result.add(replaceStarForMapping(mapping, matchedStar));
      }
    }
    return result;
  }

  public static @NotNull JSModuleMapping substituteStarForMapping(@NotNull JSModuleMapping path,
                                                                  @NotNull JSModulePathMappings<? extends JSModulePathSubstitution> substitutions) {
    // Only the first mapping of the matched substitution is used; the loop returns on its first
    // pass. With no match, or no mappings, the input comes back unchanged.
    Pair<? extends JSModulePathSubstitution, JSModuleMapping> max = substitutions.findMaxElementByPaths(path.getMapping());
    if (max != null) {
      JSModulePathSubstitution substitution = max.first;
      JSModuleMapping matchedStar = max.second;
      for (JSModuleMapping mapping : substitution.getMappings()) {
        return replaceStarForMapping(mapping, matchedStar);
      }
    }
    return path;
  }

  public static @NotNull List<String> getPathForExactReferences(@NotNull VirtualFile url,
                                                                final @Nullable JSModuleMapping matchedStar,
                                                                @NotNull Collection<JSModuleMapping> forExactReference) {

    // Output order follows the input collection, one path per mapping, each resolved against url's
    // path unless it is absolute or a supported remote URL.
    return forExactReference.stream()
      .map(el -> replaceStarForMapping(el, matchedStar))
      .map(el -> getStringPathRelativeBaseUrlOrSelfIfAbsolute(url, el.getMapping()))
      .collect(Collectors.toList());
  }

  public static <T extends JSModulePattern> @Nullable Pair<T, @Nullable String> findMaxElementByPaths(@NotNull String textToMatch,
                                                                                                      @NotNull Collection<? extends T> paths) {
    Pair<T, String> matchedElement = null;
    int longestMatchPrefixLength = -1;
    for (T path : paths) {
      String pattern = path.getPattern();

      int prefixMatchIndex = pattern.indexOf("*");
      // The suffix starts just past the star, so the star itself belongs to neither part.
      int suffixMatchIndex = prefixMatchIndex + 1;

      // With canStartWith the whole pattern is the prefix and the suffix is empty, so pattern
      // "lodash" fits "lodash/fp" and the capture is "/fp".
      if (path.canStartWith()) {
        prefixMatchIndex = pattern.length();
        suffixMatchIndex = prefixMatchIndex;
      }

      if (prefixMatchIndex == -1) {
        if (pattern.equals(textToMatch)) {
          return Pair.create(path, null);
        }
        continue;
      }

      String prefix = pattern.substring(0, prefixMatchIndex);
      String suffix = pattern.substring(suffixMatchIndex);
      if (checkPrefix(textToMatch, prefix, suffix) && prefix.length() > longestMatchPrefixLength) {
        longestMatchPrefixLength = prefix.length();
        int startIndex = prefix.length();

        if (textToMatch.endsWith(suffix)) {
          int endIndex = textToMatch.length() - suffix.length();
          if (startIndex <= endIndex) {
            matchedElement = Pair.create(path, textToMatch.substring(startIndex, endIndex));
          }
        }
        else {
          // Otherwise the capture ends at the first occurrence of the suffix after the prefix, not
          // the last.
          int endIndex = textToMatch.indexOf(suffix, startIndex);
          if (endIndex >= 0 && startIndex <= endIndex) {
            matchedElement = Pair.create(path, textToMatch.substring(startIndex, endIndex));
          }
        }
      }
    }
    return matchedElement;
  }

  /**
   * The length check stops prefix and suffix from sharing characters. The suffix may occur
   * anywhere in the text, and an empty suffix always passes.
   */
  private static boolean checkPrefix(@NotNull String unquotedRefText, @NotNull String prefix, @NotNull String suffix) {
    return unquotedRefText.length() >= prefix.length() + suffix.length() &&
           unquotedRefText.startsWith(prefix) &&
           unquotedRefText.contains(suffix);
  }

  public static boolean isPatternOrMappingEndsWithStar(final @NotNull String patternOrMapping) {
    return patternOrMapping.endsWith("/*") ||
           patternOrMapping.endsWith("\\*");
  }

  /**
   * Absolute mappings are looked up in the same file system as baseUrl, not always the local one.
   */
  public static @Nullable VirtualFile getPathRelativeBaseUrlOrSelfIfAbsolute(final @NotNull VirtualFile baseUrl, final @NotNull String mapping) {
    if (isAbsolutePath(mapping)) {
      return baseUrl.getFileSystem().findFileByPath(mapping);
    }
    return getPathRelativeBaseUrl(baseUrl, mapping);
  }

  public static boolean isAbsolutePath(@NotNull String mapping) {
    if (ApplicationManager.getApplication().isUnitTestMode() && mapping.startsWith("/")) {
      return true; //absolute virtual file urls on unit tests
    }
    return FileUtil.isAbsolute(mapping);
  }

  public static @Nullable VirtualFile getPathRelativeBaseUrl(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    // Backslashes become '/', then "." and ".." segments are collapsed before the lookup. An
    // invalid base directory yields null.
    mapping = FileUtil.toSystemIndependentName(mapping);
    mapping = FileUtil.toCanonicalPath(mapping, '/');
    return baseUrl.isValid() ? baseUrl.findFileByRelativePath(mapping) : null;
  }

  public static String getPatternOrMappingWithoutStar(@NotNull String patternOrMapping) {
    int length = patternOrMapping.length();
    String mapping = patternOrMapping.endsWith("*")
                     ? patternOrMapping.substring(0, patternOrMapping.length() > 2 ? length - 2 : 1)
                     : patternOrMapping;
    return mapping;
  }

  /**
   * endsWithStar:
   * - true: mappings which end with star and correspond to text after star
   * - false: mappings which does not end with star when pattern of this mappings ends with star
   */
  public static @NotNull Collection<JSModuleMapping> getMappings(@NotNull final JSModulePathSubstitution matchedPattern,
                                                                 final @Nullable JSModuleMapping matchedStar,
                                                                 boolean endsWithStar) {
    return getMappings(matchedPattern, matchedPattern.getMappings(), matchedStar, endsWithStar);
  }

  public static @NotNull Collection<JSModuleMapping> getMappings(@NotNull final JSModulePathSubstitution matchedPattern,
                                                                 @NotNull final Collection<JSModuleMapping> mappings,
                                                                 final @Nullable JSModuleMapping matchedStar,
                                                                 boolean endsWithStar) {
    final String pattern = matchedPattern.getPattern();
    // Only when there is a capture and the pattern ends in a slash-star, or is canStartWith, can
    // any mapping count as star-ending. Otherwise every mapping is non-star, so asking for
    // endsWithStar=true yields an empty collection.
    final boolean patternEndsWithStart = matchedStar != null && (isPatternOrMappingEndsWithStar(pattern) || matchedPattern.canStartWith());
    Collection<JSModuleMapping> result = new ArrayList<>();
    for (JSModuleMapping mapping : mappings) {
      // Under canStartWith every mapping counts as star-ending, whatever its own text.
      boolean mappingEndsWithStar = patternEndsWithStart && (isPatternOrMappingEndsWithStar(mapping.getMapping()) || matchedPattern.canStartWith());
      if (mappingEndsWithStar == endsWithStar) {
        result.add(mapping);
      }
    }
    return result;
  }

  public static String getStringPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    return getStringPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl.getPath(), mapping);
  }

  public static @NotNull String getStringPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull String canonicalUrl, @NotNull String mapping) {
    // Absolute paths and supported remote module URLs are returned untouched, without
    // normalization.
    if (isAbsolutePath(mapping) || JSUrlImportsUtil.isSupportedRemoteModuleUrl(mapping)) return mapping;
    mapping = FileUtil.toSystemIndependentName(mapping);
    // A non-empty base gets one '/' and a leading '/' is dropped from the mapping, so the join
    // never doubles the slash. Example: "/proj" and "./src/../lib" canonicalize to "/proj/lib"; an
    // empty base leaves the mapping alone.
    if (!canonicalUrl.isEmpty()) {
      canonicalUrl += "/";
    }
    canonicalUrl += mapping.startsWith("/") ? mapping.substring(1) : mapping;
    return FileUtil.toCanonicalPath(canonicalUrl, '/');
  }

  public static @Nullable VirtualFile getRelativeOrAbsoluteFilePath(@NotNull String path, VirtualFile baseDir) {
    // Blank input and input that canonicalizes to nothing both mean the base directory itself.
    if (StringUtil.isEmptyOrSpaces(path)) {
      return baseDir;
    }
    String normalizedPath = FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(path));
    if (StringUtil.isEmpty(normalizedPath)) {
      return baseDir;
    }
    // The absolute check uses the original path, while the lookup uses the normalized one.
    // Relative paths resolve under baseDir, absolute ones in the local file system.
    if (!isAbsolutePath(path)) {
      return baseDir.findFileByRelativePath(normalizedPath);
    }
    return LocalFileSystem.getInstance().findFileByPath(normalizedPath);
  }

  /**
   * Builds a fixed pattern that can be passed to findMaxElementByPaths, for instance a plain
   * prefix with canStartWith set.
   */
  public static @NotNull JSModulePattern createPatternForString(final @NotNull String partOfString, final boolean canStartWith) {
    return new JSModulePattern() {
      @Override
      public @NotNull String getPattern() {
        return partOfString;
      }

      @Override
      public boolean canStartWith() {
        return canStartWith;
      }
    };
  }

  /**
   * The scan stops at the second '*' and returns MORE without reading the rest of the string.
   */
  public static AsteriskCount hasZeroOrOneAsteriskCharacter(String str) {
    boolean seenAsterisk = false;
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == '*') {
        if (seenAsterisk) {
          return AsteriskCount.MORE;
        }
        seenAsterisk = true;
      }
    }
    return seenAsterisk ? AsteriskCount.ONE : AsteriskCount.ZERO;
  }

  /**
   * First holds mappings starting with "./", second holds all the rest, each in its original
   * order.
   */
  public static Pair<List<JSModuleMapping>,List<JSModuleMapping>> splitMappings(JSModulePathSubstitution substitution) {
    SmartList<JSModuleMapping> relativeMappings = new SmartList<>();
    SmartList<JSModuleMapping> externalPackageMappings = new SmartList<>();
    for (JSModuleMapping mapping : substitution.getMappings()) {
      if (mapping.getMapping().startsWith("./")) {
        relativeMappings.add(mapping);
      }
      else {
        externalPackageMappings.add(mapping);
      }
    }
    return Pair.create(relativeMappings, externalPackageMappings);
  }

  public static Map<String, List<JSModuleMapping>> mapWithExtensions(Collection<JSModuleMapping> mappings) {
    // The TreeMap keys by each extension's position in TYPESCRIPT_AND_JS_EXTENSIONS. Extensions
    // not in that array come after them, in name order.
    Map<String, List<JSModuleMapping>> result = new TreeMap<>(Comparator.<String>comparingInt(ext -> {
      int index = ArrayUtil.indexOf(TypeScriptUtil.TYPESCRIPT_AND_JS_EXTENSIONS, ext);
      return index >= 0 ? index : Integer.MAX_VALUE;
    }).thenComparing(Comparator.naturalOrder()));

    // A mapping with an implicit extension is stored with that extension trimmed from its value.
    // One without is stored unchanged under the "" key.
    for (JSModuleMapping mapping : mappings) {
      String fileName = mapping.getMapping();
      String extension = JSFileReferencesUtil.findImplicitExtension(fileName);
      if (extension == null) {
        extension = "";
      }

      JSModuleMapping newMapping = mapping;
      if (!extension.isEmpty()) {
        newMapping = mapping.copyWithNewValue(JSFileReferencesUtil.trimExistingExtension(fileName, extension));
      }

      List<JSModuleMapping> list = result.computeIfAbsent(extension, e -> new ArrayList<>());
      list.add(newMapping);
    }
    return result;
  }

  /**
   * Order of preference: a mapping with the custom conditions that also suits the module status,
   * then any with those conditions, then a types mapping suiting the status, then a types mapping
   * anywhere. After that, the first status match, or, if none suits the status, the first mapping
   * with a default. Null comes back only when no step finds anything.
   */
  public static @Nullable JSModuleMapping findMappingByConditionsAndModuleAndTypes(@NotNull Collection<JSModuleMapping> mappings,
                                                                                   @Nullable JSModuleStatusOwner.ModuleStatus moduleStatus,
                                                                                   @NotNull Collection<String> customConditions) {
    List<JSModuleMapping> conditionsMatches = ContainerUtil.filter(mappings, m -> m.hasCustomConditions(customConditions));
    if (!conditionsMatches.isEmpty()) {
      List<JSModuleMapping> conditionAndModuleMatches = ContainerUtil.filter(conditionsMatches, m -> m.suitableFor(moduleStatus));
      if (!conditionAndModuleMatches.isEmpty()) {
        return conditionAndModuleMatches.get(0); // match both by conditions and module, it's the best one
      }
      else {
        return conditionsMatches.get(0); // we have mapping fit by conditions, but not fit by module, let it be
      }
    }

    List<JSModuleMapping> moduleMatches = ContainerUtil.filter(mappings, m -> m.suitableFor(moduleStatus));

    JSModuleMapping typesInModuleMatches = firstWithTypes(moduleMatches);
    if (typesInModuleMatches != null) {
      return typesInModuleMatches;
    }

    JSModuleMapping typesAnywhere = firstWithTypes(mappings);
    if (typesAnywhere != null) {
      return typesAnywhere;
    }

    if (moduleMatches.isEmpty()) {
      return ContainerUtil.find(mappings, m -> m.hasDefault());
    }
    return ContainerUtil.getFirstItem(moduleMatches);
  }

  private static @Nullable JSModuleMapping firstWithTypes(@NotNull Collection<JSModuleMapping> mappings) {
    return ContainerUtil.find(mappings, m -> m.hasTypes());
  }

  /**
   * Result of hasZeroOrOneAsteriskCharacter; MORE covers two or more stars.
   */
  public static enum AsteriskCount {
    ZERO, ONE, MORE;
  }

}
