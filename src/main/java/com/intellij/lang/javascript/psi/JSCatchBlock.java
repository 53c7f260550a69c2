/*
 * Marker type for catch blocks that adds no members to JSElement.
 */
package com.intellij.lang.javascript.psi;

public interface JSCatchBlock extends JSElement {
}
