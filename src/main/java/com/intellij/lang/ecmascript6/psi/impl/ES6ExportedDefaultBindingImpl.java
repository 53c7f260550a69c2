package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;

import org.jetbrains.annotations.NotNull;

/**
 * `name` in `export name from "module"`: it re-exports the module's default export under a name.
 */
public class ES6ExportedDefaultBindingImpl extends ES6ImportedBindingImpl implements ES6ExportedDefaultBinding {
  /**
   * Reuses ES6ImportedBindingImpl wholesale, so lookup and resolution match the import-side
   * default binding.
   */
  public ES6ExportedDefaultBindingImpl(@NotNull ASTNode node) {
    super(node);
  }
}
