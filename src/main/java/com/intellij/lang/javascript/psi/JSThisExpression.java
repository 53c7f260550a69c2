/*
 * A this expression that acts as both a reference item and a reference.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiReference;

public interface JSThisExpression extends JSExpression, JSReferenceItem, PsiReference {
}
