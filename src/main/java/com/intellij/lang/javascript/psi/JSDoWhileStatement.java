/*
 * A loop statement that also owns a condition, adding no members.
 */
package com.intellij.lang.javascript.psi;

public interface JSDoWhileStatement extends JSLoopStatement, JSConditionOwner {
}
