package com.intellij.lang.javascript.config

/**
 * Resolves a module reference straight to the files it names, as created by a [JSDirectFileReferenceResolverProvider].
 */
interface JSDirectFileReferenceResolver
