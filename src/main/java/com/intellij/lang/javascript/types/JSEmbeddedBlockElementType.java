/*
 * Maps the five plain embedded-content element types from JSElementTypes to their module
 * counterparts, and recognizes the module ones, for implementors that are also IElementType
 * instances. Both default methods cast this to IElementType and pass it to static helpers in the
 * nested holder. The helpers compare the type against the constants by equals and by a TokenSet.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public interface JSEmbeddedBlockElementType {

  default boolean isModule() {
    // Implementors must be IElementType; with assertions disabled, any other implementor fails at
    // the cast with a ClassCastException instead.
    assert this instanceof IElementType;
    return ExplicitHolder.isModuleExplicit((IElementType)this);
  }

  /** returns the module counterpart of this embedded content type, or this type itself if it has none */
  @NotNull
  default IElementType toModule() {
    assert this instanceof IElementType;
    IElementType moduleContentTypeExplicit = ExplicitHolder.toModuleContentTypeExplicit((IElementType)this);
    return moduleContentTypeExplicit;
  }

  final class ExplicitHolder {
    private static IElementType toModuleContentTypeExplicit(@NotNull IElementType type) {
      if (JSElementTypes.EMBEDDED_CONTENT.equals(type)) {
        return JSElementTypes.MOD_EMBEDDED_CONTENT;
      }
      if (JSElementTypes.TS_EMBEDDED_CONTENT.equals(type)) {
        return JSElementTypes.MOD_TS_EMBEDDED_CONTENT;
      }
      if (JSElementTypes.TSX_EMBEDDED_CONTENT.equals(type)) {
        return JSElementTypes.MOD_TSX_EMBEDDED_CONTENT;
      }
      if (JSElementTypes.ES6_EMBEDDED_CONTENT.equals(type)) {
        return JSElementTypes.MOD_ES6_EMBEDDED_CONTENT;
      }
      if (JSElementTypes.FLOW_EMBEDDED_CONTENT.equals(type)) {
        return JSElementTypes.MOD_FLOW_EMBEDDED_CONTENT;
      }

      // Any type not in the five checks above is returned unchanged, so callers always get a
      // non-null result for a non-null input.
      return type;
    }

    /**
     * Holds exactly the five results of the mapping above, so isModule is true for whatever
     * toModule returns for a listed plain type.
     */
    private static final TokenSet MODULE_EMBEDDED_CONTENTS_EXPLICIT = TokenSet.create(
      JSElementTypes.MOD_EMBEDDED_CONTENT,
      JSElementTypes.MOD_ES6_EMBEDDED_CONTENT,
      JSElementTypes.MOD_TS_EMBEDDED_CONTENT,
      JSElementTypes.MOD_TSX_EMBEDDED_CONTENT,
      JSElementTypes.MOD_FLOW_EMBEDDED_CONTENT);

    private static boolean isModuleExplicit(@NotNull IElementType type) {
      return MODULE_EMBEDDED_CONTENTS_EXPLICIT.contains(type);
    }
  }
}
