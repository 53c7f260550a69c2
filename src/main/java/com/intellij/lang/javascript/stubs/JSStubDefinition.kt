package com.intellij.lang.javascript.stubs

import com.intellij.psi.stubs.LanguageStubDefinition

/**
 * A marker interface for a LanguageStubDefinition.
 */
interface JSStubDefinition : LanguageStubDefinition
