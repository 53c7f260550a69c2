/*
 * Adds no members to JSUnionOrIntersectionType; instanceof checks on it single out intersections.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

public interface JSIntersectionType extends JSUnionOrIntersectionType {
}
