/*
 * Parses a type text by recursive descent using one cursor, myPos, which each method moves past
 * the text it consumes. A union holds postfix terms. A postfix term wraps a primary, and a primary
 * is a group, record, *, literal, function, import or name. A failing step returns null, and every
 * caller passes that null up, so one bad part fails the whole text. The cursor is never reset, so
 * one instance serves one parse. parseNamepath and parseParameterType both require the rest of the
 * text to be blank. Each name and import is reported to the visitor with its start offset.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses the type expressions of documentation comments ({@code string|number}, {@code Array.<T>}, {@code ?Foo},
 * {@code function(a, b): c}, {@code {a: T, b}}, {@code ...T}, {@code T=}, {@code import("m").T}) into types. Each
 * name of a type in the text is reported to the visitor with its offset.
 */
public final class JSTypeParser {
  private final @NotNull String myText;
  private final @NotNull JSTypeVisitor myVisitor;
  private final @NotNull JSTypeSource mySource;
  /**
   * Index of the next unread character; it moves back only when parseName or parseNumber fails.
   */
  private int myPos;

  /**
   * The project is ignored, and the source is always JSTypeSource.EMPTY.
   */
  public JSTypeParser(@Nullable Project project, @NotNull String text, @NotNull JSTypeVisitor visitor) {
    this(text, JSTypeSource.EMPTY, visitor);
  }

  private JSTypeParser(@NotNull String text, @NotNull JSTypeSource source, @NotNull JSTypeVisitor visitor) {
    myText = text;
    mySource = source;
    myVisitor = visitor;
  }

  /**
   * The type of the whole text, or null when the text is no type expression.
   */
  public static @Nullable JSType createType(@NotNull String text, @NotNull JSTypeSource source) {
    // The visitor here has only the interface's empty default methods, so no names are reported;
    // "...T" and "T=" both yield T.
    return new JSTypeParser(text, source, new JSTypeVisitor() {}).parseParameterType();
  }

  public static @Nullable JSType createTypeFromJSDoc(@Nullable Project project, @Nullable String text, @NotNull JSTypeSource source) {
    return text != null ? createType(text, source) : null;
  }

  /**
   * A name path such as {@code a.b#c~d}; the whole of it is one name.
   */
  public @Nullable JSType parseNamepath() {
    skipSpaces();
    int start = myPos;
    while (myPos < myText.length() && !Character.isWhitespace(myText.charAt(myPos))) myPos++;
    if (myPos == start || !atEnd()) return null;
    String name = myText.substring(start, myPos);
    JSType type = JSNamedTypeFactory.createType(name, mySource, JSContext.INSTANCE);
    myVisitor.visitSingleType(start, type, name);
    return type;
  }

  /**
   * The type of a parameter: a type expression, maybe with {@code ...} before it or {@code =} after it.
   */
  public @Nullable JSType parseParameterType() {
    skipSpaces();
    // A rest marker is consumed and dropped, so "...number=" yields number.
    accept("...");
    JSType type = parseUnion();
    if (type == null) return null;
    skipSpaces();
    accept("=");
    // Any text left after the optional "=" makes the result null, for example "number foo".
    return atEnd() ? type : null;
  }

  private boolean atEnd() {
    skipSpaces();
    return myPos >= myText.length();
  }

  private @Nullable JSType parseUnion() {
    List<JSType> members = new ArrayList<>();
    do {
      JSType member = parsePostfix();
      if (member == null) return null;
      members.add(member);
      skipSpaces();
    }
    while (accept("|"));
    // A single member is returned unwrapped; a trailing "|" fails because the next member finds no
    // primary.
    return members.size() == 1 ? members.get(0) : JSCompositeTypeFactory.createUnionType(mySource, members);
  }

  private @Nullable JSType parsePostfix() {
    skipSpaces();
    boolean nullable = false;
    if (accept("?")) {
      skipSpaces();
      // A lone "?" at the end or before one of these characters is the unknown type, as in
      // "Array.<?>"; no suffixes are read after it.
      if (myPos >= myText.length() || ",)|}>=]".indexOf(myText.charAt(myPos)) >= 0) {
        return JSUnknownType.JS_INSTANCE;
      }
      nullable = true;
    }
    else {
      // The prefix "!" is accepted and ignored, so "!Foo" is Foo.
      accept("!");
    }
    JSType type = parsePrimary();
    if (type == null) return null;
    while (true) {
      skipSpaces();
      if (!accept("[]")) break;
      // Each "[]" wraps the type once, and null is added only after all wrapping, so "?string[]"
      // is string[]|null.
      type = new JSArrayTypeImpl(type, mySource);
    }
    if (accept("?")) nullable = true;
    // A prefix "?", a suffix "?" or both give a single union with null, so "Foo?" is Foo|null.
    return nullable ? JSCompositeTypeFactory.createUnionType(mySource, type, JSNamedTypeFactory.createNullType(mySource)) : type;
  }

  private @Nullable JSType parsePrimary() {
    skipSpaces();
    if (myPos >= myText.length()) return null;
    char c = myText.charAt(myPos);
    if (c == '(') {
      myPos++;
      JSType type = parseUnion();
      return type != null && accept(")") ? type : null;
    }
    if (c == '{') return parseRecord();
    if (c == '*') {
      myPos++;
      return JSAnyType.get(mySource);
    }
    if (c == '"' || c == '\'') {
      String value = parseString();
      return value != null ? new JSStringLiteralTypeImpl(value, false, mySource) : null;
    }
    if (Character.isDigit(c) || c == '-') return parseNumber();
    int start = myPos;
    String name = parseName();
    if (name == null) return null;
    // "function" and "import" are special only when "(" follows; on their own they are ordinary
    // names.
    if (name.equals("function")) {
      skipSpaces();
      if (myPos < myText.length() && myText.charAt(myPos) == '(') return parseFunction();
    }
    if (name.equals("import")) {
      skipSpaces();
      if (myPos < myText.length() && myText.charAt(myPos) == '(') return parseImport(start);
    }
    JSType type = JSNamedTypeFactory.createType(name, mySource, JSContext.INSTANCE);
    myVisitor.visitSingleType(start, type, name);
    skipSpaces();
    // parseName stops before a "." with no identifier start after it, so both "Array.<T>" and
    // "Array<T>" reach this point; the base name is reported first.
    if (accept(".<") || accept("<")) {
      // The arguments are comma-separated unions; an empty "<>" or a missing ">" fails.
      List<JSType> arguments = parseList(">");
      if (arguments == null) return null;
      type = new JSGenericTypeImpl(mySource, type, arguments);
    }
    return type;
  }

  private @Nullable String parseName() {
    int start = myPos;
    // Identifier characters and '$' are always taken. '.', '#' and '~' join parts only when an
    // identifier start follows. ':' does so only after "module", "event" or "external", because &&
    // binds tighter than ||.
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos);
      if (Character.isJavaIdentifierPart(c) || c == '$') {
        myPos++;
      }
      else if ((c == '.' || c == '#' || c == '~' || c == ':' && isNamepathPrefix(myText.substring(start, myPos))) &&
               myPos + 1 < myText.length() &&
               Character.isJavaIdentifierStart(myText.charAt(myPos + 1))) {
        myPos++;
      }
      else {
        break;
      }
    }
    if (myPos == start || !Character.isJavaIdentifierStart(myText.charAt(start))) {
      myPos = start;
      return null;
    }
    String name = myText.substring(start, myPos);
    // The factory and the visitor receive the value returned by doCapitalizeCommentTypeIfNeeded,
    // not the raw substring.
    return JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(name);
  }

  private static boolean isNamepathPrefix(@NotNull String name) {
    return name.equals("module") || name.equals("event") || name.equals("external");
  }

  private @Nullable String parseString() {
    char quote = myText.charAt(myPos);
    // Escapes are not handled: the next matching quote ends the literal; with no match, null is
    // returned and the cursor stays put.
    int end = myText.indexOf(quote, myPos + 1);
    if (end < 0) return null;
    String value = myText.substring(myPos + 1, end);
    myPos = end + 1;
    return value;
  }

  private @Nullable JSType parseNumber() {
    int start = myPos;
    // Double.parseDouble judges the digits and dots taken here. "1.50" keeps its text with the
    // value 1.5, while "1.2.3" restores the cursor and fails.
    if (myText.charAt(myPos) == '-') myPos++;
    while (myPos < myText.length() && (Character.isDigit(myText.charAt(myPos)) || myText.charAt(myPos) == '.')) myPos++;
    try {
      String text = myText.substring(start, myPos);
      return new JSNumberLiteralTypeImpl(Double.parseDouble(text), false, mySource, text);
    }
    catch (NumberFormatException e) {
      myPos = start;
      return null;
    }
  }

  /**
   * {@code function(this:T, new:T, a, ...b): r}
   */
  private @Nullable JSType parseFunction() {
    accept("(");
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    JSType thisType = null;
    skipSpaces();
    if (!accept(")")) {
      do {
        skipSpaces();
        // "this:" or "new:" sets the this type without adding a parameter; continue jumps to the
        // "," test.
        if (accept("this:") || accept("new:")) {
          thisType = parseUnion();
          if (thisType == null) return null;
          skipSpaces();
          continue;
        }
        // "function(string=, ...number)" has an optional string parameter and a rest number
        // parameter.
        boolean rest = accept("...");
        JSType type = parseUnion();
        if (type == null) return null;
        skipSpaces();
        boolean optional = accept("=");
        parameters.add(new JSParameterTypeDecoratorImpl(type, optional, rest, true));
        skipSpaces();
      }
      while (accept(","));
      if (!accept(")")) return null;
    }
    skipSpaces();
    JSType returnType = null;
    if (accept(":")) {
      // The return type is a postfix term: "function(): a|b" returns a, and the outer union joins
      // that function with b.
      returnType = parsePostfix();
      if (returnType == null) return null;
    }
    return new JSFunctionTypeImpl(mySource, parameters, returnType, thisType);
  }

  /**
   * {@code {a: T, b, 'c': U}}
   */
  private @Nullable JSType parseRecord() {
    accept("{");
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    skipSpaces();
    if (!accept("}")) {
      do {
        skipSpaces();
        // Keys are quoted strings or names; names used as keys are not reported to the visitor.
        String name = myPos < myText.length() && (myText.charAt(myPos) == '"' || myText.charAt(myPos) == '\'') ? parseString() : parseName();
        if (name == null) return null;
        skipSpaces();
        // A key with no ":" gets a null type, as a does in "{a, b: number}".
        JSType type = null;
        if (accept(":")) {
          type = parseUnion();
          if (type == null) return null;
        }
        members.add(new PropertySignatureImpl(name, type, false, false, (com.intellij.psi.PsiElement)null));
        skipSpaces();
      }
      while (accept(","));
      if (!accept("}")) return null;
    }
    return new JSRecordTypeImpl(mySource, members);
  }

  /**
   * {@code import("module")} maybe followed by {@code .Name}; the whole text is reported as one name.
   */
  private @Nullable JSType parseImport(int start) {
    accept("(");
    skipSpaces();
    if (myPos >= myText.length() || (myText.charAt(myPos) != '"' && myText.charAt(myPos) != '\'')) return null;
    String module = parseString();
    skipSpaces();
    if (module == null || !accept(")")) return null;
    String qualifier = null;
    // No whitespace is skipped before ".", so in "import('m') .T" the " .T" stays unread and
    // parsing fails.
    if (accept(".")) {
      qualifier = parseName();
      if (qualifier == null) return null;
    }
    JSType type = new JSImportType(module, qualifier, mySource);
    // The visitor gets the whole text, from "import" to the end of the qualifier, as one name.
    myVisitor.visitSingleType(start, type, myText.substring(start, myPos));
    return type;
  }

  private @Nullable List<JSType> parseList(@NotNull String end) {
    List<JSType> result = new ArrayList<>();
    do {
      JSType type = parseUnion();
      if (type == null) return null;
      result.add(type);
      skipSpaces();
    }
    while (accept(","));
    return accept(end) ? result : null;
  }

  private boolean accept(@NotNull String token) {
    if (myText.startsWith(token, myPos)) {
      myPos += token.length();
      return true;
    }
    return false;
  }

  private void skipSpaces() {
    while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
  }
}
