package com.intellij.lang.javascript.config

/**
 * Where the JSX factory of a file comes from: the namespace that must be in scope for JSX (such as `React`), and the
 * module the factory is imported from automatically (the `jsxImportSource`). Null when not known.
 */
data class JSXNamespaceInfo(val namespace: String?, val importSource: String?)
