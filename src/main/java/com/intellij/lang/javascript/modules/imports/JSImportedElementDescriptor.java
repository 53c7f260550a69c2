/*
 * Describes a single imported or exported element: its exported and imported names, its import
 * type, and the keyword kind of its statement, from which the prefix text is built.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.util.ObjectUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSImportedElementDescriptor {
  @Nullable String getExportedName();

  @Nullable String getImportedName();

  /**
   * Prefers the imported name and falls back to the exported name; throws NullPointerException
   * when both are null.
   */
  default @NotNull String getEffectiveName() {
    return Objects.requireNonNull(ObjectUtils.coalesce(getImportedName(), getExportedName()));
  }

  @NotNull JSImportExportType getImportType();

  @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind();

  default @NotNull String getPrefix() {
    // IMPORT_TYPE_OR_SIMPLE renders as plain import, and any kind not listed yields an empty
    // prefix.
    return switch (getImportExportPrefixKind()) {
      case EXPORT -> "export";
      case IMPORT, IMPORT_TYPE_OR_SIMPLE -> "import";
      case IMPORT_TYPE -> "import type";
      case IMPORT_TYPEOF -> "import typeof";
      case IMPORT_DEFER -> "import defer";
      case IMPORT_SOURCE -> "import source";
      default -> "";
    };
  }

}
