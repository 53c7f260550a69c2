package com.intellij.javascript;

import com.intellij.psi.PsiReference;

/**
 * A reference to a module; of several references to one module name, those of the highest weight win.
 */
public interface JSModuleBaseReference extends PsiReference {
  /**
   * Compared only among references to one module name; every reference at the top weight wins.
   */
  int getWeight();
}
