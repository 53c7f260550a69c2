package com.intellij.lang.javascript.psi.types;

/**
 * A union of the contextual types a position can have, such as the parameter types of several overloads; its members
 * are kept as they are, not merged.
 */
public interface JSContextualUnionType extends JSUnionOrIntersectionType {
}
