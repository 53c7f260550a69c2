/*
 * Makes a while loop both a loop statement and an owner of a condition.
 */
package com.intellij.lang.javascript.psi;

public interface JSWhileStatement extends JSLoopStatement, JSConditionOwner {
}
