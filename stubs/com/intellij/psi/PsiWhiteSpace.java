// Stand-in for the host platform: whitespace in the PSI tree.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
