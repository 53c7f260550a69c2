/*
 * The four intrinsic string-mapping type names, each constant holding its display name, with a
 * lookup from that name back to the constant.
 */
package com.intellij.lang.javascript.psi.types;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum TypeScriptIntrinsicTypeKind {
  UPPERCASE("Uppercase"),
  LOWERCASE("Lowercase"),
  CAPITALIZE("Capitalize"),
  UNCAPITALIZE("Uncapitalize");

  @NotNull private final String myName;

  public static final Set<TypeScriptIntrinsicTypeKind> STRING_MAPPINGS;

  static {
    // The set holds all four constants and cannot be modified, so callers cannot add or remove
    // kinds.
    STRING_MAPPINGS = Collections.unmodifiableSet(EnumSet.of(UPPERCASE, LOWERCASE, CAPITALIZE, UNCAPITALIZE));
  }

  TypeScriptIntrinsicTypeKind(@NotNull String name) {
    myName = name;
  }

  @NotNull
  String getName() {
    return myName;
  }

  @Nullable
  public static TypeScriptIntrinsicTypeKind fromString(@Nullable String name) {
    // Matching is exact and case-sensitive, so "uppercase" yields null just as a null or unknown
    // name does.
    return name == null ? null : switch (name) {
      case "Uppercase" -> UPPERCASE;
      case "Lowercase" -> LOWERCASE;
      case "Capitalize" -> CAPITALIZE;
      case "Uncapitalize" -> UNCAPITALIZE;
      default -> null;
    };
  }
}
