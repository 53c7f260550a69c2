package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type whose nodes are composite PSI elements, made by the element type itself.
 */
public abstract class JSCompositeElementType extends IElementType implements ICompositeElementType {
  public JSCompositeElementType(@NonNls @NotNull String debugName) {
    // Every such type belongs to the base JavaScript language, whatever dialect parses it.
    super(debugName, JavascriptLanguage.INSTANCE);
  }

  /**
   * Pairs a debug name with the constructor that makes the node, which is also its PSI element.
   */
  public static @NotNull JSCompositeElementType build(@NonNls @NotNull String debugName,
                                                      @NotNull Function<? super IElementType, ? extends ASTNode> factory) {
    // Makes a new anonymous subclass on each call, so two builds with the same name give two
    // distinct types.
    return new JSCompositeElementType(debugName) {
      @Override
      public @NotNull ASTNode createCompositeNode() {
        // The factory is handed this type, so the node it makes carries the element type that
        // created it.
        return factory.apply(this);
      }
    };
  }
}
