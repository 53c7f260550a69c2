/*
 * A statement that is also a qualified named element, adding no members.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSStatement;

public interface JSPackageStatement extends JSStatement, JSQualifiedNamedElement {
}
