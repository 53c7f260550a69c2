package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType

/**
 * Token type of the JavaScript lexers.
 */
open class JSElementType(debugName: String) : IElementType(debugName, JavascriptLanguage)
