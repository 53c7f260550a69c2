/*
 * An element that can report the export scope of its context, or return null.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSExportScope;

import org.jetbrains.annotations.Nullable;

public interface JSExportScopeProvider extends JSElement {
  @Nullable JSExportScope getContextExportScope();
}
