/*
 * Value part of a tag; it adds nothing to JSDocTagPart.
 */
package com.intellij.lang.javascript.psi.jsdoc;

public interface JSDocTagValue extends JSDocTagPart {
}
