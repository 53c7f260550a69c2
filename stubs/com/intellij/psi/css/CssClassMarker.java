// Stand-in for the host platform's CSS plug-in: marks PSI elements that are CSS class selectors.
package com.intellij.psi.css;

import com.intellij.psi.PsiNamedElement;

public interface CssClassMarker extends PsiNamedElement {
}
