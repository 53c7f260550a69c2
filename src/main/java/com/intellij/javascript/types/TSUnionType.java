/*
 * Adds nothing to TSUnionOrIntersectionType and is separated from intersections only by type.
 */
package com.intellij.javascript.types;

public interface TSUnionType extends TSUnionOrIntersectionType {
}
