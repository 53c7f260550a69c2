package com.intellij.lang.javascript.types

/**
 * Marks the element types of block statements, eager and lazy.
 */
interface JSBlockStatementElementType
