/*
 * A JavaScript PSI element that is also a reference resolving to several targets.
 */
package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiPolyVariantReference;

public interface TypeScriptEntityName extends JSElement, PsiPolyVariantReference {
}
