package com.intellij.lang.javascript.psi.types;

import org.jetbrains.annotations.NotNull;

/**
 * The side of a declaration a type denotes: the constructor itself, its instances, or its prototype object.
 */
public enum JSTypeContext {
  STATIC, INSTANCE, PROTOTYPE, UNKNOWN;

  @SuppressWarnings("deprecation")
  public @NotNull JSContext toJSContext() {
    return switch (this) {
      case STATIC -> JSContext.STATIC;
      // PROTOTYPE has no JSContext of its own and maps to INSTANCE, so converting there and back
      // loses it.
      case INSTANCE, PROTOTYPE -> JSContext.INSTANCE;
      case UNKNOWN -> JSContext.UNKNOWN;
    };
  }

  public static @NotNull JSTypeContext fromJSContext(@NotNull JSContext context) {
    // By default an instance context stays INSTANCE and never becomes PROTOTYPE.
    return fromJSContext(context, true);
  }

  /**
   * @param instanceAsInstance whether an instance context stays an instance one; otherwise it denotes the prototype
   */
  public static @NotNull JSTypeContext fromJSContext(@NotNull JSContext context, boolean instanceAsInstance) {
    return switch (context) {
      case STATIC -> STATIC;
      case INSTANCE -> instanceAsInstance ? INSTANCE : PROTOTYPE;
      case UNKNOWN -> UNKNOWN;
    };
  }
}
