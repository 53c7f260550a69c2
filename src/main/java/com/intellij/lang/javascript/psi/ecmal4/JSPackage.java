/*
 * A qualified named element kind for packages, with no members of its own.
 */
package com.intellij.lang.javascript.psi.ecmal4;

public interface JSPackage extends JSQualifiedNamedElement {
}
