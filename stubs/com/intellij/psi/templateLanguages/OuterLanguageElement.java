// Stand-in for the host platform: a piece of another (template) language inside a file's tree.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

public interface OuterLanguageElement extends PsiElement {
}
