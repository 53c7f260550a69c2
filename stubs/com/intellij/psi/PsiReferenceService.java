// Stand-in for the host platform: the hints a reference query may carry.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public final class PsiReferenceService {
  private PsiReferenceService() {
  }

  /** What the caller wants references for: those that may resolve to target, and those covering an offset. */
  public static final class Hints {
    public static final Hints NO_HINTS = new Hints(null, null);

    public final @Nullable PsiElement target;
    public final @Nullable Integer offsetInElement;

    public Hints(@Nullable PsiElement target, @Nullable Integer offsetInElement) {
      this.target = target;
      this.offsetInElement = offsetInElement;
    }
  }
}
