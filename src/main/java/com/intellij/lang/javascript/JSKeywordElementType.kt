package com.intellij.lang.javascript

import java.util.Locale

/**
 * Token type of a keyword; the debug name is the keyword in upper case with a _KEYWORD suffix.
 */
class JSKeywordElementType(val keyword: String) : JSElementType(keyword.uppercase(Locale.ROOT) + "_KEYWORD")
