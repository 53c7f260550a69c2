// Stand-in for the host platform: a node of a file's stub tree (a light summary of its PSI). This host builds
// no stub trees; elements always stand on the syntax tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface StubElement<T extends PsiElement> {
  T getPsi();

  @Nullable StubElement<?> getParentStub();

  @NotNull List<StubElement<?>> getChildrenStubs();

  /** The element type of the node the stub stands for. */
  @NotNull IElementType getStubType();
}
