/*
 * Adds nothing to TSUnionOrIntersectionType and is distinguished from TSUnionType only by type.
 */
package com.intellij.javascript.types;

public interface TSIntersectionType extends TSUnionOrIntersectionType {
}
