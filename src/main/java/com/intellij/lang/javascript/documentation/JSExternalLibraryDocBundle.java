/*
 * Reads documentation metadata for external JavaScript libraries from a resource bundle whose keys
 * look like base.property, such as lib.rules or lib.element.a.B. Some methods scan every key for a
 * property suffix and strip that suffix to recover a base key from a URL, library name or file
 * path. Others add a property name to a known base key. Callers resolve a base key first and then
 * query its properties. The bundle is loaded lazily and held through a soft reference, so it can
 * be loaded again after being collected.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.reference.SoftReference;

import java.lang.ref.Reference;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSExternalLibraryDocBundle {
  /**
   * The referent can be collected under memory pressure, and getBundle loads the bundle again when
   * it is gone.
   */
  private static Reference<ResourceBundle> ourBundle;
  @NonNls public static final String BUNDLE = "com.intellij.lang.javascript.documentation.JSExternalLibraryDoc";
  @NonNls
  private static final String BASE_URL = "baseUrl";
  @NonNls
  private static final String RULES = "rules";
  @NonNls
  private static final String PREFIX = "prefix";
  @NonNls
  private static final String ELEMENT = "element";
  @NonNls
  private static final String PATTERNS = "patterns";
  @NonNls
  private static final String LOWER_CASE = "lowerCase";
  @NonNls
  private static final String OFFLINE_DOC_URL = "offlineDocUrl";
  @NonNls
  private static final String OFFLINE_DOC_EXT = "offlineDocExt";
  @NonNls
  private static final String OFFLINE_DOC_PROVIDER = "offlineDocProvider";
  @NonNls
  private static final String LIBRARY_NAME = "name";

  @NonNls
  private static final String VERSION_MATCHER = "versionMatcher";

  private JSExternalLibraryDocBundle() {
  }

 @Nullable
  public static String getBaseURLKey(final String baseUrl) {
    final Set<String> set = getBundle().keySet();
    for (String key : set) {
      if (key.endsWith(BASE_URL)) {
        final String s = getBundle().getString(key);
        if (baseUrl.startsWith(s)) {
          // For key lib.baseUrl this yields lib, because replace removes the .baseUrl segment.
          return key.replace("." + BASE_URL, "");
        }
      }
    }
    return null;
  }

  @Nullable
  public static String getBaseKey(String name, String libraryVersion) {
    final Set<String> set = getBundle().keySet();
    for (String key : set) {
      if (key.endsWith(LIBRARY_NAME)) {
        final String baseLibraryName = getBundle().getString(key);
        if (baseLibraryName.equals(name)) {
          final String baseKey = key.replace("." + LIBRARY_NAME, "");
          if (libraryVersion == null) return baseKey;
          // When a version is given, the versionMatcher of the base, a regex, must match the whole version string if the base has one.
          String versionMatcher = getVersionMatcher(baseKey);
          // If the matcher rejects the version, the scan goes on to other bases that carry the
          // same name.
          if (versionMatcher == null || libraryVersion.matches(versionMatcher)) return baseKey;
        }
      }
    }
    return null;
  }

  @NotNull
  public static String getRules(@NotNull final String baseKey) {
    // A missing rules entry comes back as an empty string because mustContain is true, so the
    // assertion holds and the result is non-null.
    final String result = getProperty(baseKey, RULES, true);
    assert result != null;
    return result;
  }

  @NotNull
  public static String getPrefix(@NotNull final String baseKey) {
    final String result = getProperty(baseKey, PREFIX, true);
    assert result != null;
    return result;
  }

  @Nullable
  public static String getBaseUrl(@NotNull final String baseKey) {
    return getProperty(baseKey, BASE_URL, false);
  }

  @Nullable
  public static String getPatterns(@NotNull final String baseKey) {
    return getProperty(baseKey, PATTERNS, false);
  }

  @Nullable
  public static String getOfflineDocProvider(@NotNull final String baseKey) {
    return getProperty(baseKey, OFFLINE_DOC_PROVIDER, false);
  }

  @Nullable
  public static String getLibraryName(@NotNull final String baseKey) {
    return getProperty(baseKey, LIBRARY_NAME, false);
  }

  @Nullable
  public static String getVersionMatcher(@NotNull final String baseKey) {
    return getProperty(baseKey, VERSION_MATCHER, false);
  }

  public static boolean isLowerCase(@NotNull final String baseKey) {
    final String lowerCase = getProperty(baseKey, LOWER_CASE, false);
    // An absent entry, or any value other than true in any letter case, counts as false.
    if (lowerCase == null) return false;
    return Boolean.parseBoolean(lowerCase);
  }

  @Nullable
  private static String getProperty(@NotNull final String baseKey, final String propertyName, final boolean mustContain) {
    final String fullPropertyKey = baseKey + "." + propertyName;
    final ResourceBundle bundle = getBundle();
    // For a missing key, mustContain chooses the fallback: an empty string when true, null when
    // false.
    return bundle.containsKey(fullPropertyKey) ? bundle.getString(fullPropertyKey) : mustContain ? "" : null;
  }

  @Nullable
  public static String getElementUrl(@NotNull final String baseKey, @NotNull final String elementFQN) {
    // For base lib and element a.B, the key looked up is lib.element.a.B.
    final String elementKey = baseKey + "." + ELEMENT + "." + elementFQN;
    if (!getBundle().containsKey(elementKey)) return null;
    return getBundle().getString(elementKey);
  }

  @Nullable
  public static String getOfflineDocUrl(@NotNull final String baseKey) {
    return getProperty(baseKey, OFFLINE_DOC_URL, false);
  }

  @NotNull
  public static String getOfflineDocExt(@NotNull final String offlineDocUrl) {
    // Finds the base whose offlineDocUrl equals the argument exactly. No match, or a base without
    // offlineDocExt, results in an empty string.
    String baseKey = null;
    final Set<String> set = getBundle().keySet();
    for (String key : set) {
      if (!key.endsWith(OFFLINE_DOC_URL)) continue;
      final String s = getBundle().getString(key);
      if (offlineDocUrl.equals(s)) {
        baseKey = key.replace("." + OFFLINE_DOC_URL, "");
        break;
      }
    }
    final String ext = baseKey != null ? getProperty(baseKey, OFFLINE_DOC_EXT, true) : null;
    return ext == null ? "" : ext;
  }

  @Nullable
  public static String findMatchingDocKey(@NotNull final String filePath) {
    final Set<String> set = getBundle().keySet();
    for (String key : set) {
      if (key.endsWith(OFFLINE_DOC_URL)) {
        final String url = getBundle().getString(key);
        // The path is tested for the name that makeUniqueFileName derives from the offline URL,
        // not for the URL text itself.
        final String s = JSLibraryUtil.makeUniqueFileName(url, false);
        if (filePath.contains(s)) {
          return key.replace("." + OFFLINE_DOC_URL, "");
        }
      }
    }
    return null;
  }

  public static Set<String> getBasePatternKeys() {
    final ResourceBundle bundle = getBundle();

    // A set, so each base with a patterns entry is reported once.
    final Set<String> set = new HashSet<>();
    for (String key : bundle.keySet()) {
      if (key.endsWith(PATTERNS)) {
        set.add(key.replace("." + PATTERNS, ""));
      }
    }

    return set;
  }

  private static ResourceBundle getBundle() {
    // A null result, whether the field is still unset or its referent was collected, triggers a
    // fresh load.
    ResourceBundle bundle = SoftReference.dereference(ourBundle);
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(BUNDLE);
      ourBundle = new java.lang.ref.SoftReference<>(bundle);
    }
    return bundle;
  }
}
