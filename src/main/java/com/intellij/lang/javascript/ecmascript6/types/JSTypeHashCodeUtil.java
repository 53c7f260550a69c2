/*
 * Combines hashes over a collection the way `List.hashCode` does: start at 1, then for each
 * element multiply by 31 and add its hash, with null counting as 0. The three collection methods
 * differ only in which per-element hash they use. For element hashes 2 and 3: 31*(31*1+2)+3 =
 * 1026. Order matters, and an empty collection gives 1.
 */
package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeHashCodeUtil {

  public static int getHashCode(@NotNull Collection<?> objects) {
    int result = 1;
    for (Object element : objects)
      result = 31 * result + (element == null ? 0 : element.hashCode());
    return result;
  }

  public static int getMembersHashCode(@NotNull Collection<? extends JSRecordType.TypeMember> objects) {
    int result = 1;
    for (JSRecordType.TypeMember element : objects)
      result = 31 * result + (element == null ? 0 : element.getMemberHashCode());
    return result;
  }

  public static int getHashCodeForDecorators(@NotNull Collection<? extends JSParameterTypeDecorator> decorators) {
    int result = 1;
    for (JSParameterTypeDecorator element : decorators)
      result = 31 * result + (element == null ? 0 : element.getDecoratorHashCode());
    return result;
  }

  public static int getHashCodeSafe(@Nullable JSType type) {
    // A null type hashes to the hash of a fixed string rather than to 0.
    return type == null ? "$null$".hashCode() : type.hashCode();
  }
}
