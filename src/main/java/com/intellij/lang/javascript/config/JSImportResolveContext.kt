package com.intellij.lang.javascript.config

/**
 * The context a module reference is resolved in, handed to a [JSDirectFileReferenceResolverProvider].
 */
interface JSImportResolveContext
