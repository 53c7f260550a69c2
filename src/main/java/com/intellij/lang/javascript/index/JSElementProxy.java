package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.impl.JSOffsetBasedImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * What the index keeps of an implicit element: its name and kind and the offset in its file where it was found.
 * Turned back into an element of the file when the file is read again.
 */
public final class JSElementProxy {
  private final @NotNull String myName;
  private final @NotNull JSImplicitElement.Type myType;
  private final int myOffset;

  public JSElementProxy(@NotNull String name, @NotNull JSImplicitElement.Type type, int offset) {
    myName = name;
    myType = type;
    myOffset = offset;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull JSImplicitElement.Type getType() {
    return myType;
  }

  public int getOffset() {
    return myOffset;
  }

  /**
   * The implicit element this proxy stands for, anchored at its offset in the file.
   */
  public @NotNull JSOffsetBasedImplicitElement toOffsetBasedImplicitElement(@NotNull PsiFile file) {
    // Only the name, type and offset survive indexing, so the rebuilt element carries nothing else
    // of the one that was found.
    JSImplicitElementImpl.Builder builder = new JSImplicitElementImpl.Builder(myName, null).setType(myType);
    return new JSOffsetBasedImplicitElement(builder, file, myOffset);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSElementProxy)) return false;
    JSElementProxy proxy = (JSElementProxy)o;
    // All three fields count, so the same name and type at two offsets stay two proxies; the type
    // is compared with ==.
    return myOffset == proxy.myOffset && myName.equals(proxy.myName) && myType == proxy.myType;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares.
    return Objects.hash(myName, myType, myOffset);
  }

  @Override
  public String toString() {
    // A proxy named foo at offset 42 prints as foo, a colon, its type, then @42.
    return myName + ":" + myType + "@" + myOffset;
  }
}
