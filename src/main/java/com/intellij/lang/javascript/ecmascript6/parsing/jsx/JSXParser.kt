package com.intellij.lang.javascript.ecmascript6.parsing.jsx

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.JSLanguageDialect

/**
 * JavaScript with JSX elements. The lexer marks the tags; the expression parser builds an element
 * wherever one starts.
 */
class JSXParser(dialect: JSLanguageDialect, builder: PsiBuilder) : ES6Parser(dialect, builder)
