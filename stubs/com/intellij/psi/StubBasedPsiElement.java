// Stand-in for the host platform: a PSI element that can stand on a stub instead of the syntax tree.
package com.intellij.psi;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.psi.stubs.StubElement;
import org.jetbrains.annotations.Nullable;

public interface StubBasedPsiElement<Stub extends StubElement> extends PsiElement {
  /**
   * A default method, not one of the base class: javac rejects a type variable bounded by
   * StubBasedPsiElementBase<?> and an interface when the class declares this method too.
   */
  @SuppressWarnings("unchecked")
  default @Nullable Stub getStub() {
    return this instanceof StubBasedPsiElementBase<?> base ? (Stub)base.getGreenStub() : null;
  }
}
