// Stand-in for the host platform: the type of a token or tree node, kept in a global registry by index.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class IElementType {
  public static final IElementType[] EMPTY_ARRAY = new IElementType[0];
  public static final Predicate<IElementType> TRUE = type -> true;

  private static final List<IElementType> ourRegistry = new ArrayList<>();
  private static volatile int ourCount;

  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    this(debugName, language, true);
  }

  protected IElementType(@NonNls @NotNull String debugName, @Nullable Language language, boolean register) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    if (register) {
      synchronized (ourRegistry) {
        // The cast to short has no range check here, so once the registry holds more types than a
        // short can index, the index of each new type turns negative and find no longer returns
        // it; the platform throws instead when its short index range is full.
        myIndex = (short)ourRegistry.size();
        ourRegistry.add(this);
        ourCount = ourRegistry.size();
      }
    }
    else {
      myIndex = -1;
    }
  }

  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  public @NonNls @NotNull String getDebugName() {
    return myDebugName;
  }

  public final short getIndex() {
    return myIndex;
  }

  public boolean isLeftBound() {
    return false;
  }

  @Override
  public String toString() {
    return getDebugName();
  }

  public static @Nullable IElementType find(short idx) {
    synchronized (ourRegistry) {
      return idx >= 0 && idx < ourRegistry.size() ? ourRegistry.get(idx) : null;
    }
  }

  public static int getAllocatedTypesCount() {
    return ourCount;
  }

  public static IElementType @NotNull [] enumerate(@NotNull Predicate<? super IElementType> p) {
    List<IElementType> matches = new ArrayList<>();
    for (IElementType type : snapshot()) {
      if (p.test(type)) matches.add(type);
    }
    return matches.toArray(EMPTY_ARRAY);
  }

  static IElementType @NotNull [] snapshot() {
    synchronized (ourRegistry) {
      return ourRegistry.toArray(EMPTY_ARRAY);
    }
  }
}
