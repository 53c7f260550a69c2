/*
 * Callback set for walking the block tags of one doc comment: each method takes tags of one kind,
 * and every default except visitJSDocTag passes the tag on to visitJSDocTag, which does nothing.
 * An implementation overrides the kinds it cares about and may override visitJSDocTag to catch all
 * the rest. JSDocBlockTags.visitTag picks the method from the tag's definition, and
 * JSDocCommentImpl calls finishVisiting once after the last tag, so state gathered across tags can
 * be settled there.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visits the tags of a comment, one method a kind of tag; every kind falls back to visitJSDocTag.
 */
public interface JSDocCommentVisitor {
  /**
   * Common sink for every kind; a specific override that does not call this method keeps its tags
   * from reaching here.
   */
  default void visitJSDocTag(@NotNull JSDocTag tag) {
  }

  /**
   * Also receives virtual tags, since the ABSTRACT matcher accepts that synonym.
   */
  default void visitAbstractTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitAliasTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitBrowserTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitCallbackTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives class tags and their constructor synonym, both of which CLASS accepts.
   */
  default void visitClassTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives const as well, a synonym of CONSTANT.
   */
  default void visitConstantTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitConstructsTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitDeprecatedTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitEnumTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitEventTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitExportsTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives augments as well, a synonym of EXTENDS.
   */
  default void visitExtendsTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives host as well, a synonym of EXTERNAL.
   */
  default void visitExternalTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives func as well, a synonym of FUNCTION.
   */
  default void visitFunctionTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitGlobalTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitImplementsTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitInstanceTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitInterfaceTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitLendsTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitMemberOfTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives var as well, a synonym of MEMBER.
   */
  default void visitMemberTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitMethodTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitMixesTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitMixinTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitModuleTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitNameTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitNamespaceTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitPackageTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives param, arg and argument alike, as all three match PARAM.
   */
  default void visitParamTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitPrivateTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives prop as well, a synonym of PROPERTY.
   */
  default void visitPropertyTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitProtectedTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitPublicTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Receives return as well, a synonym of RETURNS.
   */
  default void visitReturnsTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitSinceTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitStaticTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitTemplateTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitThisTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitTutorialTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitTypeTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitTypedefTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  default void visitVariationTag(@NotNull JSDocTag tag) {
    visitJSDocTag(tag);
  }

  /**
   * Called once per walk by JSDocCommentImpl with the last visited tag, or with null when the
   * comment has no tags; the default does nothing.
   */
  default void finishVisiting(@Nullable JSDocTag lastTag) {
  }
}
