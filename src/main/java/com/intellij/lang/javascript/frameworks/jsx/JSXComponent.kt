/*
 * Describes a resolved JSX component: its props, PSI elements, and weak-resolve flag.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.psi.PsiElement

interface JSXComponent {
    val props: JSXProps
    val elements: Collection<PsiElement?>
    val isWeakResolve: Boolean
}
