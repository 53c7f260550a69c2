/*
 * Single-method interface letting a lambda answer `seq in container` membership checks.
 */
package com.intellij.lang.javascript.psi.jsdoc

fun interface CharSequenceContainer {
    operator fun contains(seq: CharSequence): Boolean
}
