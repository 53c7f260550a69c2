/*
 * Joins the JS named-entity base with the named element contract, adding nothing.
 */
package com.intellij.lang.javascript.psi;

public interface JSNamedElementBase extends JSPsiNamedElementBase, JSNamedElement {
}
