package com.intellij.lang.javascript.psi.types.evaluable;

/**
 * Marks evaluable-only types that have members.
 *
 * @see JSObjectLiteralExpressionType
 */
public interface JSPropertiesOwnerType extends JSEvaluableOnlyType {
}
