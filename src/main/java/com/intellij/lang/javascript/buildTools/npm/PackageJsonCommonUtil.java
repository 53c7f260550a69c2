/*
 * Recognizes package.json files, both as PSI and as virtual files, by the exact name
 * "package.json" and walks their JSON tree to find top-level properties and dependency entries.
 * The element lookups first check the element's containing file and return null unless that file
 * passes. The dependency lookups start from the file's top-level JSON object and scan sections
 * named in ALL_DEPENDENCIES (or in a given collection). They read entries only from section values
 * that are JSON objects and skip anything else without error.
 */
package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PackageJsonCommonUtil {
  @NlsSafe
  private static final String FILE_NAME = "package.json";

  private static final String DEPENDENCIES = "dependencies";
  private static final String DEV_DEPENDENCIES = "devDependencies";

  /**
   * Section names treated as dependency maps; both the "bundledDependencies" and
   * "bundleDependencies" spellings are accepted. Lookups follow the order of sections in the file,
   * not the order of this list.
   */
  static final List<String> ALL_DEPENDENCIES = List.of(
    DEPENDENCIES,
    DEV_DEPENDENCIES,
    "optionalDependencies",
    "peerDependencies",
    "bundledDependencies",
    "bundleDependencies"
  );

  public static boolean isInsidePackageJsonFile(@NotNull final PsiElement element) {
    return getContainingPackageJsonFile(element) != null;
  }

  @Nullable
  public static JsonFile getContainingPackageJsonFile(@NotNull final PsiElement element) {
    final PsiFile file = element.getContainingFile();

    return asPackageJsonFile(file);
  }

  @Contract("null -> null")
  @Nullable
  public static JsonFile asPackageJsonFile(@Nullable final PsiFile file) {
    return isPackageJsonFile(file) ? (JsonFile)file : null;
  }

  @Contract("null -> false")
  public static boolean isPackageJsonFile(@Nullable final PsiFile file) {
    // The match is exact and case-sensitive, so "Package.json" or a non-JSON PSI file named
    // package.json fails.
    return file instanceof JsonFile && FILE_NAME.equals(file.getName());
  }

  @Contract("null -> false")
  public static boolean isPackageJsonFile(@Nullable final VirtualFile file) {
    // A directory named package.json is rejected even though its name matches.
    return file != null && !file.isDirectory() && StringUtil.equals(FILE_NAME, file.getNameSequence());
  }

  @Contract("null -> false")
  public static boolean isPackageJsonFileName(@Nullable final CharSequence fileName) {
    return StringUtil.equals(FILE_NAME, fileName);
  }

  public static boolean isTopLevelProperty(@NotNull final JsonProperty property) {
    PsiElement parent = property.getParent();
    // The property is top-level when its parent object sits directly under the JsonFile: "name" in
    // {"name": "x"} qualifies, but "lodash" inside "dependencies" does not, because its
    // grandparent is a JsonProperty.
    return parent != null && parent.getParent() instanceof JsonFile;
  }

  @Nullable
  public static JsonProperty findContainingProperty(@NotNull final PsiElement element) {
    if (isInsidePackageJsonFile(element)) {
      // With strict=false, an element that is itself a JsonProperty is returned unchanged.
      return PsiTreeUtil.getParentOfType(element, JsonProperty.class, false);
    }
    return null;
  }

  @Nullable
  public static JsonProperty findContainingTopLevelProperty(@Nullable final PsiElement element) {
    if (element != null && isInsidePackageJsonFile(element)) {
      JsonProperty property = PsiTreeUtil.getParentOfType(element, JsonProperty.class, false);
      // Walks outward one enclosing property at a time, with strict=true so the current one is
      // skipped. From the version string of "lodash" under "dependencies" it goes to "lodash",
      // then to "dependencies", which is returned. The result is null if no enclosing property is
      // top-level.
      while (property != null && !isTopLevelProperty(property)) {
        property = PsiTreeUtil.getParentOfType(property, JsonProperty.class, true);
      }
      return property;
    }
    return null;
  }

  public static boolean isPackageDependencyProperty(@NotNull final JsonProperty property) {
    final JsonObject parent = ObjectUtils.tryCast(property.getParent(), JsonObject.class);
    if (parent != null) {
      final JsonProperty prop = ObjectUtils.tryCast(parent.getParent(), JsonProperty.class);
      // True only for an entry inside a top-level dependency section: "react" in {"dependencies":
      // {"react": "^18"}} passes, while "dependencies" itself fails because its parent object is
      // the root.
      return prop != null && ALL_DEPENDENCIES.contains(prop.getName()) && isTopLevelProperty(prop);
    }
    return false;
  }

  public static boolean isPackageDependenciesProperty(@Nullable final JsonProperty property) {
    // Only the name is checked, not the position, so a nested property named "dependencies" also
    // matches.
    return property != null && ALL_DEPENDENCIES.contains(property.getName());
  }

  @NotNull
  public static List<JsonProperty> getAllDependencies(@NotNull final JsonFile packageJson) {
    return getDependencies(packageJson, ALL_DEPENDENCIES);
  }

  @NotNull
  public static List<JsonProperty> getDependencies(@NotNull final JsonFile packageJson,
                                                   @NotNull final Collection<String> enclosingParentAttributes) {
    // A root that is not an object, such as an array, yields an empty list.
    final JsonObject rootObject = ObjectUtils.tryCast(packageJson.getTopLevelValue(), JsonObject.class);
    final List<JsonProperty> result = new ArrayList<>();
    if (rootObject != null) {
      for (final JsonProperty prop : rootObject.getPropertyList()) {
        // Entries are appended in section order and are not deduplicated, so a package listed in
        // both dependencies and devDependencies appears twice.
        if (enclosingParentAttributes.contains(prop.getName())) {
          JsonObject depsObject = ObjectUtils.tryCast(prop.getValue(), JsonObject.class);
          if (depsObject != null) {
            result.addAll(depsObject.getPropertyList());
          }
        }
      }
    }

    return result;
  }

  @Nullable
  public static JsonProperty findDependencyByName(@NotNull final JsonFile packageJson, @NotNull String dependencyName) {
    final JsonObject rootObject = ObjectUtils.tryCast(packageJson.getTopLevelValue(), JsonObject.class);
    if (rootObject != null) {
      for (final JsonProperty prop : rootObject.getPropertyList()) {
        if (ALL_DEPENDENCIES.contains(prop.getName())) {
          JsonObject depsObject = ObjectUtils.tryCast(prop.getValue(), JsonObject.class);
          if (depsObject != null) {
            JsonProperty depByName = depsObject.findProperty(dependencyName);
            // The first section in file order that contains the name wins; later sections are not
            // searched.
            if (depByName != null) return depByName;
          }
        }
      }
    }
    return null;
  }

  public static @Nullable JsonProperty findProdDependencyByName(@NotNull JsonFile packageJson, @NotNull String dependencyName) {
    JsonObject rootObject = ObjectUtils.tryCast(packageJson.getTopLevelValue(), JsonObject.class);
    if (rootObject == null) return null;

    // Only the "dependencies" section is consulted, so devDependencies and the other sections are
    // ignored; each missing or non-object step returns null.
    JsonProperty prop = rootObject.findProperty(DEPENDENCIES);
    if (prop == null) return null;

    JsonObject depsObject = ObjectUtils.tryCast(prop.getValue(), JsonObject.class);
    if (depsObject == null) return null;

    return depsObject.findProperty(dependencyName);
  }
}
