/*
 * A JS element that also carries a name.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiNamedElement;

public interface JSAttribute extends JSElement, PsiNamedElement {
}
