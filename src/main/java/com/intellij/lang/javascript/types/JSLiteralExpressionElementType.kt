package com.intellij.lang.javascript.types

/**
 * Marks the element types of literal expressions.
 */
interface JSLiteralExpressionElementType
