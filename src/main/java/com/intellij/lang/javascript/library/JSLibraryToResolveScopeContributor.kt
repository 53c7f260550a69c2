package com.intellij.lang.javascript.library

/**
 * Marker interface for classes that contribute JavaScript libraries to the resolve scope.
 */
interface JSLibraryToResolveScopeContributor
