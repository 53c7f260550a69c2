package com.intellij.lang.javascript.types

/**
 * Marks the element types of functions written as object properties.
 */
interface JSFunctionPropertyElementType
