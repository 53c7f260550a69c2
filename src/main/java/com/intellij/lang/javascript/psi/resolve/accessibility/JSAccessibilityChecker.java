package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for resolve-time accessibility checks, where subclasses override getSuitableClasses and
 * checkImpl together.
 */
public abstract class JSAccessibilityChecker {
  protected JSResolveResult.@Nullable ProblemKind checkImpl(@Nullable PsiElement place, @NotNull PsiElement element) {
    throw new UnsupportedOperationException();
  }

  protected Class<? extends JSElement> @NotNull [] getSuitableClasses() {
    throw new UnsupportedOperationException();
  }

  /**
   * checker should return false, if there's no usages of such checker
   * @param handler information about processing
   * @param resolveProcessor resolve processor that can provide needed information
   * @return whether this checker has to be applied in the current resolve
   */
  public abstract boolean isAvailable(AccessibilityProcessingHandler handler, SinkResolveProcessor<?> resolveProcessor);

  /**
   * An empty array from getSuitableClasses makes every element unsuitable, so check always returns
   * null.
   */
  private boolean isClassSuitable(@NotNull PsiElement element) {
    for (Class<? extends  JSElement> cls : getSuitableClasses()) {
      if (cls.isInstance(element)) return true;
    }
    return false;
  }

  /**
   * Elements of unlisted classes are never passed to checkImpl, so checkImpl can assume one of the
   * suitable types.
   */
  public final JSResolveResult.@Nullable ProblemKind check(@Nullable PsiElement place, @NotNull PsiElement element) {
    if (isClassSuitable(element)) {
      return checkImpl(place, element);
    }
    return null;
  }
}
