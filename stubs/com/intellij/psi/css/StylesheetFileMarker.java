// Stand-in for the host platform's CSS plug-in: marks style sheet files.
package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

public interface StylesheetFileMarker extends PsiFile {
}
