/*
 * Flags that classify an import or export form. Every flag defaults to false except isES6, which
 * defaults to true, so implementers override only the flags that apply.
 */
package com.intellij.lang.javascript.modules.imports;

public interface JSImportExportType {

  default boolean isES6() {
    return true;
  }

  default boolean isSpecifier() {
    return false;
  }

  default boolean isDefault() {
    return false;
  }

  default boolean isBare() {
    return false;
  }

  default boolean isBindingAll() {
    return false;
  }

  default boolean isComposite() {
    return false;
  }

  default boolean isNamespace() {
    return false;
  }

  default boolean isTypeScriptRequire() {
    return false;
  }

}
