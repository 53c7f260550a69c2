/*
 * Any part of a tag, giving its text without leading asterisks.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSDocTagPart extends JSElement {
  String getTextWithoutLeadingAsterisks();
}
