/*
 * Declares a tree element that holds an ordered array of reference list members.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;

public interface JSReferenceList extends JSElement {
  JSReferenceListMember @NotNull [] getMembers();
}
