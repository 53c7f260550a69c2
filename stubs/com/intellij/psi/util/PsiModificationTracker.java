// Stand-in for the host platform: counts changes of any PSI tree, for caches that depend on the PSI.
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.impl.source.tree.TreeElement;

/**
 * Here a tracker over a global count; the platform's MODIFICATION_COUNT is a key.
 */
public interface PsiModificationTracker extends ModificationTracker {
  /** A dependency that changes whenever any syntax tree changes. */
  PsiModificationTracker MODIFICATION_COUNT = TreeElement::getModificationCount;
}
