package com.intellij.lang.javascript.types

/**
 * Marks the element types of object literal properties.
 */
interface JSPropertyElementType
