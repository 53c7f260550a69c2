// Stand-in for the host platform: marks references that a rename binds to the renamed element.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiReference;

public interface BindablePsiReference extends PsiReference {
}
