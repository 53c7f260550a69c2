// Stand-in for the host platform: an immutable set of element types, tested by the types' global indices.
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(IElementType.EMPTY_ARRAY);
  public static final TokenSet ANY = new TokenSet(IElementType.EMPTY_ARRAY) {
    @Override
    public boolean contains(@Nullable IElementType t) {
      return t != null;
    }

    @Override
    public IElementType @NotNull [] getTypes() {
      return IElementType.snapshot();
    }
  };
  public static final TokenSet WHITE_SPACE = create(TokenType.WHITE_SPACE);

  private volatile BitSet myIndices = new BitSet();
  private volatile Set<IElementType> myUnregistered;
  private volatile IElementType[] myTypes = IElementType.EMPTY_ARRAY;
  private final Predicate<? super IElementType> myPredicate;
  private volatile int myMatchedCount = -1;

  private TokenSet(IElementType @NotNull [] types) {
    myPredicate = null;
    setTypes(types);
  }

  private TokenSet(@NotNull Predicate<? super IElementType> predicate) {
    myPredicate = predicate;
  }

  private void setTypes(IElementType[] types) {
    Set<IElementType> distinct = new LinkedHashSet<>();
    BitSet indices = new BitSet();
    Set<IElementType> unregistered = null;
    for (IElementType type : types) {
      if (type == null || !distinct.add(type)) continue;
      if (type.getIndex() >= 0) {
        indices.set(type.getIndex());
      }
      else {
        if (unregistered == null) unregistered = new LinkedHashSet<>();
        unregistered.add(type);
      }
    }
    myIndices = indices;
    myUnregistered = unregistered;
    myTypes = distinct.toArray(IElementType.EMPTY_ARRAY);
  }

  // A predicate set takes in the types registered since it was last read.
  private void refresh() {
    if (myPredicate == null || IElementType.getAllocatedTypesCount() == myMatchedCount) return;
    synchronized (this) {
      int count = IElementType.getAllocatedTypesCount();
      if (count == myMatchedCount) return;
      setTypes(IElementType.enumerate(myPredicate));
      myMatchedCount = count;
    }
  }

  public boolean contains(@Nullable IElementType t) {
    if (t == null) return false;
    refresh();
    short index = t.getIndex();
    if (index >= 0) return myIndices.get(index);
    return myUnregistered != null && myUnregistered.contains(t);
  }

  public IElementType @NotNull [] getTypes() {
    refresh();
    return myTypes.clone();
  }

  public boolean isEmpty() {
    return getTypes().length == 0;
  }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) {
    return types.length == 0 ? EMPTY : new TokenSet(types);
  }

  public static @NotNull TokenSet forAllMatching(@NotNull Predicate<? super IElementType> predicate) {
    return new TokenSet(predicate);
  }

  public static @NotNull TokenSet orSet(TokenSet @NotNull ... sets) {
    List<IElementType> all = new ArrayList<>();
    for (TokenSet set : sets) {
      if (set == ANY) return ANY;
      all.addAll(List.of(set.getTypes()));
    }
    return create(all.toArray(IElementType.EMPTY_ARRAY));
  }

  public static @NotNull TokenSet andSet(@NotNull TokenSet a, @NotNull TokenSet b) {
    List<IElementType> common = new ArrayList<>();
    for (IElementType type : a.getTypes()) {
      if (b.contains(type)) common.add(type);
    }
    return create(common.toArray(IElementType.EMPTY_ARRAY));
  }

  public static @NotNull TokenSet andNot(@NotNull TokenSet a, @NotNull TokenSet b) {
    List<IElementType> rest = new ArrayList<>();
    for (IElementType type : a.getTypes()) {
      if (!b.contains(type)) rest.add(type);
    }
    return create(rest.toArray(IElementType.EMPTY_ARRAY));
  }

  @Override
  public String toString() {
    return List.of(getTypes()).toString();
  }
}
