// Stand-in for the host platform: a PSI element that other parties may contribute references to.
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;

public interface PsiExternalReferenceHost extends PsiElement {
}
