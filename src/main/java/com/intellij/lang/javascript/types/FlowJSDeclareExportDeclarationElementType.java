package com.intellij.lang.javascript.types;

import com.intellij.lang.ecmascript6.types.ES6ExportDeclarationElementType;

/**
 * A Flow `declare export` declaration, built like an ES6 export declaration.
 */
public final class FlowJSDeclareExportDeclarationElementType extends ES6ExportDeclarationElementType {
  /**
   * Everything but the debug name comes from ES6ExportDeclarationElementType.
   */
  public FlowJSDeclareExportDeclarationElementType() {
    super("DECLARE_EXPORT_DECLARATION");
  }
}
