/*
 * A file kind that adds nothing to JSFile.
 */
package com.intellij.lang.javascript.psi;

public interface JSExpressionCodeFragment extends JSFile {
}
