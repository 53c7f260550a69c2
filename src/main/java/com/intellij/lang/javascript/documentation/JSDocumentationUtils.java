package com.intellij.lang.javascript.documentation;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocDescriptionProcessor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Helpers for documentation comments: finding the comment of a declaration and the declaration of a comment,
 * reading their tags, and the small text rules of JSDoc names.
 */
public final class JSDocumentationUtils {
  /**
   * Renders a description as its text without the leading asterisks of the comment lines.
   */
  public static final JSDocDescriptionProcessor DEFAULT_DESCRIPTION_PROCESSOR = description -> description.getTextWithoutLeadingAsterisks();

  /**
   * JSDoc lets built-in object types be written in lower case; they mean the capitalized types.
   */
  private static final Map<String, String> CAPITALIZED_TYPES = Map.of(
    "object", "Object",
    "function", "Function",
    "array", "Array",
    "date", "Date",
    "regexp", "RegExp",
    "error", "Error",
    "promise", "Promise"
  );

  /**
   * Namepath separators: "." for static members, "#" for instance members, "~" for inner members.
   */
  private static final String NAMEPATH_SEPARATORS = ".#~";

  private JSDocumentationUtils() {
  }

  /**
   * The documentation comment of the declaration: its own first child, or the comment right before it (before its
   * statement for a variable declared alone or an assignment, see {@link #getCommentAnchor}). Null when there is none.
   */
  public static PsiComment findDocComment(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement first = element.getFirstChild();
    if (first instanceof JSDocComment) return (PsiComment)first;
    PsiElement anchor = getCommentAnchor(element);
    // A statement can hold the doc comment as its own first child, so that is tried before the
    // sibling before it.
    if (anchor != element) {
      PsiElement statementFirst = anchor.getFirstChild();
      if (statementFirst instanceof JSDocComment) return (PsiComment)statementFirst;
    }
    PsiElement prev = anchor.getPrevSibling();
    // Only whitespace is skipped: a plain comment between a doc comment and the declaration hides
    // the doc comment.
    while (prev instanceof PsiWhiteSpace) {
      prev = prev.getPrevSibling();
    }
    return prev instanceof JSDocComment ? (PsiComment)prev : null;
  }

  /**
   * The element the comments of a declaration stand before: the var statement of a variable declared alone, the
   * expression statement of an assignment to it ({@code Point.prototype.length = ...}), else the declaration itself.
   */
  static @NotNull PsiElement getCommentAnchor(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // Only for a lone variable. In "var a, b" a comment before the statement belongs to neither
    // variable.
    if (element instanceof JSVariable && parent instanceof JSVarStatement && ((JSVarStatement)parent).getVariables().length == 1) return parent;
    // Only when the assignment is a whole statement. Within a larger expression the declaration is
    // its own anchor.
    if (element instanceof JSDefinitionExpression && parent instanceof JSAssignmentExpression &&
        parent.getParent() instanceof JSExpressionStatement) {
      return parent.getParent();
    }
    return element;
  }

  /**
   * The declaration the documentation comment belongs to: the element it is the first child of, or the element
   * right after it (the variable of a var statement with one variable).
   */
  public static @Nullable PsiElement findAssociatedElement(@NotNull PsiComment comment) {
    PsiElement parent = comment.getParent();
    // A comment that opens the file is not taken as documenting the file; it goes on to the
    // sibling check.
    if (parent != null && parent.getFirstChild() == comment && !(parent instanceof com.intellij.psi.PsiFile)) {
      return unwrapVarStatement(parent);
    }
    PsiElement next = comment.getNextSibling();
    while (next instanceof PsiWhiteSpace) {
      next = next.getNextSibling();
    }
    // A comment followed by another comment documents nothing, and neither does the last child of
    // its parent.
    return next == null || next instanceof PsiComment ? null : unwrapVarStatement(next);
  }

  /**
   * The declaration a comment documents; the same as {@link #findAssociatedElement}.
   */
  public static @Nullable PsiElement findAttachedElementFromComment(@NotNull PsiComment comment) {
    return findAssociatedElement(comment);
  }

  private static @NotNull PsiElement unwrapVarStatement(@NotNull PsiElement element) {
    if (element instanceof JSVarStatement) {
      JSVariable[] variables = ((JSVarStatement)element).getVariables();
      // With several variables the statement itself is returned, as no single variable owns the
      // comment.
      if (variables.length == 1) return variables[0];
    }
    return element;
  }

  /**
   * Whether the documentation comment of the element has a tag of one of the names.
   */
  public static boolean hasJSDocTag(@Nullable PsiElement element, String @NotNull ... tagNames) {
    PsiComment comment = findDocComment(element);
    if (!(comment instanceof JSDocComment)) return false;
    for (JSDocTag tag : ((JSDocComment)comment).getTags()) {
      for (String name : tagNames) {
        if (tag.is(name)) return true;
      }
    }
    return false;
  }

  /**
   * Whether the documentation comment of the element has one of the tags, under any of its names.
   */
  public static boolean hasJSDocTag(@Nullable PsiElement element, JSDocTagDefinition @NotNull ... tags) {
    PsiComment comment = findDocComment(element);
    if (!(comment instanceof JSDocComment)) return false;
    for (JSDocTag tag : ((JSDocComment)comment).getTags()) {
      for (JSDocTagDefinition definition : tags) {
        if (tag.is(definition)) return true;
      }
    }
    return false;
  }

  /**
   * Only the tag written "deprecated" counts.
   */
  public static boolean calculateDeprecated(@NotNull PsiElement element) {
    return hasJSDocTag(element, "deprecated");
  }

  /**
   * Whether the documentation comment declares the element a class ({@code @class}, {@code @constructor}) or an
   * interface.
   */
  public static @NotNull JSElementBase.ClassOrInterface isClassOrInterface(@NotNull PsiElement element) {
    // When both are present, interface wins over class.
    if (hasJSDocTag(element, "interface")) return JSElementBase.ClassOrInterface.INTERFACE;
    if (hasJSDocTag(element, "class", "constructor")) return JSElementBase.ClassOrInterface.CLASS;
    return JSElementBase.ClassOrInterface.NONE;
  }

  /**
   * The type {@code this} has inside the documented function, from {@code @this}, or the namespace its members go
   * to, from {@code @lends} or {@code @memberOf}; null when the comment names none.
   */
  public static @Nullable JSType findContextType(@Nullable PsiElement container) {
    PsiComment comment = findDocComment(container);
    if (!(comment instanceof JSDocComment)) return null;
    // The first tag that names a type wins, in comment order; a tag with empty text is passed
    // over.
    for (JSDocTag tag : ((JSDocComment)comment).getTags()) {
      if (tag.is("this")) {
        JSDocTagType type = tag.getType();
        // The type in braces is preferred, else the namepath text, which may still carry braces.
        String text = type != null ? type.getTypeText() : tag.getNamepathText();
        if (text != null && !text.isEmpty()) {
          // @this always gives the instance side.
          return JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedName(unwrapBraces(text)), JSContext.INSTANCE, container, true);
        }
      }
      else if (tag.is("lends") || tag.is("memberOf") || tag.is("memberof")) {
        String namepath = tag.getNamepathText();
        if (namepath != null && !namepath.isEmpty()) {
          // "Foo#" and "Foo.prototype" both give Foo on the instance side; "Foo" gives Foo on the
          // static side.
          boolean instance = namepath.endsWith("#") || namepath.endsWith(".prototype");
          String name = instance
                        ? namepath.endsWith("#") ? namepath.substring(0, namepath.length() - 1) : namepath.substring(0, namepath.length() - ".prototype".length())
                        : namepath;
          return JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedName(name),
                                                    instance ? JSContext.INSTANCE : JSContext.STATIC, container, true);
        }
      }
    }
    return null;
  }

  private static @NotNull String unwrapBraces(@NotNull String text) {
    String trimmed = text.trim();
    // Only one pair of braces is removed: "{{A}}" gives "{A}".
    if (trimmed.startsWith("{") && trimmed.endsWith("}")) trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
    return trimmed;
  }

  /**
   * The tag after the tag the element is in, within the same comment.
   */
  public static @Nullable JSDocTag getNextJSDocTag(@NotNull PsiElement element) {
    JSDocTag tag = element instanceof JSDocTag ? (JSDocTag)element : PsiTreeUtil.getParentOfType(element, JSDocTag.class);
    if (tag == null) return null;
    // Only later siblings are searched. Null when the element is in no tag or its tag is the last
    // one.
    for (PsiElement next = tag.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof JSDocTag) return (JSDocTag)next;
    }
    return null;
  }

  /**
   * For a {@code @config} tag, the {@code @param} tag it describes a property of: the nearest one before it with
   * only {@code @config} tags in between.
   */
  public static @Nullable JSDocTag getPreviousParamTagForConfigTag(@Nullable JSDocTag tag) {
    if (tag == null || !isConfigTag(tag)) return null;
    for (PsiElement prev = tag.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      // Skips non-tags and other config tags. The first other tag decides: if it isn't @param the
      // answer is null.
      if (!(prev instanceof JSDocTag prevTag) || isConfigTag(prevTag)) continue;
      return prevTag.is(JSDocBlockTags.PARAM) ? prevTag : null;
    }
    return null;
  }

  /**
   * By its written name: the definition of a config tag is the one of the tag it stands for, found through this.
   */
  private static boolean isConfigTag(@NotNull JSDocTag tag) {
    // Matched by written name, ignoring case.
    return "config".equalsIgnoreCase(tag.getName());
  }

  /**
   * The built-in object type a lower-case JSDoc type name stands for ({@code object} is {@code Object}), else the
   * name itself.
   */
  public static @NotNull String doCapitalizeCommentTypeIfNeeded(@NotNull String type) {
    // Only the exact lower-case names are mapped; "Object" or "OBJECT" comes back as given.
    String capitalized = CAPITALIZED_TYPES.get(type);
    return capitalized != null ? capitalized : type;
  }

  /**
   * The text that stands for a whitespace node of a comment: a line break when the whitespace spans lines (the
   * leading asterisk of the next line is dropped separately), else the whitespace itself.
   */
  public static @NotNull String getWhitespaceTextAsterisksAware(@NotNull ASTNode node) {
    String text = node.getText();
    // For example "\n   " gives "\n", while "  " stays "  ".
    return text.indexOf('\n') >= 0 ? "\n" : text;
  }

  /**
   * The position of the next separator of a namepath ({@code .}, {@code #} or {@code ~}) at or after the index,
   * skipping quoted parts; the length of the value when there is none, -1 when a quote is left open.
   */
  public static int findNextNamepathSeparator(@NotNull String value, int from) {
    char quote = 0;
    // A negative start is treated as 0.
    for (int i = Math.max(0, from); i < value.length(); i++) {
      char c = value.charAt(i);
      // Inside a quote, separators are ignored until the same quote character; there are no
      // escapes. In a."b.c".d from 2 the answer is 7.
      if (quote != 0) {
        if (c == quote) quote = 0;
        continue;
      }
      if (c == '"' || c == '\'') {
        quote = c;
        continue;
      }
      if (NAMEPATH_SEPARATORS.indexOf(c) >= 0) return i;
    }
    // -1 when a quote is left open, as in a."b from 2.
    return quote != 0 ? -1 : value.length();
  }

  /**
   * Whether the text is a namepath beyond plain qualified names: with instance ({@code #}) or inner
   * ({@code ~}) members, or a {@code module:}, {@code event:} or {@code external:} prefix.
   */
  public static boolean isExtendedTypeName(@Nullable String text) {
    if (text == null || text.isEmpty()) return false;
    // A plain "." alone does not make a name extended.
    return text.indexOf('#') >= 0 || text.indexOf('~') >= 0 ||
           text.startsWith("module:") || text.startsWith("event:") || text.startsWith("external:");
  }

  /**
   * The namepath with the prefix (such as {@code module:}) unless it has it already.
   */
  public static @NotNull String appendPrefixToName(@NotNull String namepath, @NotNull String prefix) {
    // No separator is added: "x" with "module:" gives "module:x".
    return namepath.startsWith(prefix) ? namepath : prefix + namepath;
  }

  /**
   * The text of a comment without its delimiters ({@code /**}, {@code /*}, {@code //}, the closing {@code * /})
   * and without the leading asterisk of each line.
   */
  public static @NotNull String unwrapCommentDelimiters(@NotNull String text) {
    String result = text;
    if (result.startsWith("/**")) result = result.substring(3);
    else if (result.startsWith("/*")) result = result.substring(2);
    else if (result.startsWith("//")) result = result.substring(2);
    if (result.endsWith("*/")) result = result.substring(0, result.length() - 2);
    StringBuilder builder = new StringBuilder();
    // Limit -1 keeps trailing empty lines, so the line count matches the comment.
    String[] lines = result.split("\n", -1);
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      String stripped = line.stripLeading();
      // Only the first asterisk and the whitespace before it go. A line without one keeps its
      // indentation, and "**x" becomes "*x".
      if (stripped.startsWith("*")) line = stripped.substring(1);
      if (i > 0) builder.append('\n');
      builder.append(line);
    }
    return builder.toString();
  }
}
