package com.intellij.lang.javascript

/**
 * Token type of the plain assignment sign.
 */
class JSEqualElementType : JSElementType("EQ")
