/*
 * A with clause element that adds no members to a plain element.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSWithClause extends JSElement {
}
