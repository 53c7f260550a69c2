/*
 * A variable kind for namespace declarations, adding no members.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSVariable;

public interface JSNamespaceDeclaration extends JSVariable {
}
