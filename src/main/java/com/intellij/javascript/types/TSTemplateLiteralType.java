/*
 * Marker subtype of TSType with no members, recognised by type checks.
 */
package com.intellij.javascript.types;

public interface TSTemplateLiteralType extends TSType {
}
