/*
 * Adds the named element contract to the JS element base.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

public interface JSPsiNamedElementBase extends JSPsiElementBase, PsiNamedElement {
}
