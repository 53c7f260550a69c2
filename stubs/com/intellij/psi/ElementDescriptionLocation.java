// Stand-in for the host platform: the place an element description is shown in (usage view, highlighting...).
package com.intellij.psi;

public abstract class ElementDescriptionLocation {
}
