/*
 * Collects tree helpers shared across the PSI implementations. They locate a function's name token
 * and arrow body, find the element an expression initializes and from it the namespace of a
 * declaration, and read names and computed names. They also recognise optional chains,
 * dynamic-code strings and with statements, split template strings into text ranges, and print
 * numbers as JavaScript does. Each helper reads the given nodes on demand and keeps no mutable
 * state; the only static values are the immutable name set and the substitutor converter.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElementBase;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.Processor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree helpers shared by the PSI implementations.
 */
public final class JSPsiImplUtils {
  /**
   * Pairs a function with the empty substitutor, for callers that want that pair form with no type
   * substitution.
   */
  public static final Function<JSFunctionItem, JSFunctionWithSubstitutor> TO_FUNCTION_WITH_SUBSTITUTOR =
    function -> new JSFunctionWithSubstitutor(function, JSTypeSubstitutor.EMPTY);

  /**
   * Global function names whose string argument is run as code, matched by isDynamicJSCode against
   * the callee's name.
   */
  private static final Set<String> DYNAMIC_CODE_FUNCTIONS = Set.of("eval", "setTimeout", "setInterval", "execScript");

  private JSPsiImplUtils() {
  }

  /**
   * The name token of a function: the first name after the `function` keyword, the `*`, the
   * accessor keyword and the modifiers. For an expression the name follows the `function` keyword.
   */
  public static @Nullable ASTNode findNameIdentifierOfFunction(@NotNull ASTNode function, boolean isExpression) {
    // The scan starts after the function keyword when there is one; a method without the keyword
    // is scanned from its first child.
    ASTNode functionKeyword = function.findChildByType(JSTokenTypes.FUNCTION_KEYWORD);
    ASTNode start = functionKeyword != null ? functionKeyword.getTreeNext() : function.getFirstChildNode();
    // An expression without the function keyword gets no name token.
    if (isExpression && functionKeyword == null) return null;
    for (ASTNode node = start; node != null; node = node.getTreeNext()) {
      IElementType type = node.getElementType();
      // Reaching the parameters, the body, an arrow or type parameters means no name was written,
      // as in `function () {}`.
      if (type == JSTokenTypes.LPAR || type == JSTokenTypes.LBRACE || type == JSTokenTypes.EQGT || type == JSTokenTypes.LT) return null;
      // get, set, async and static are modifiers only when a name follows them. Otherwise they are
      // the name, as in a method written `get() {}`.
      if (JSTokenTypes.GET_SET.contains(type) || type == JSTokenTypes.ASYNC_KEYWORD || type == JSTokenTypes.STATIC_KEYWORD) {
        if (hasNameAfter(node)) continue;
        return node;
      }
      if (JSKeywordSets.PROPERTY_NAMES.contains(type)) return node;
    }
    return null;
  }

  private static boolean hasNameAfter(@NotNull ASTNode node) {
    for (ASTNode next = node.getTreeNext(); next != null; next = next.getTreeNext()) {
      IElementType type = next.getElementType();
      if (type == JSTokenTypes.LPAR || type == JSTokenTypes.LT) return false;
      // A computed name also counts, so in `get [key]()` get is a modifier. The main loop then
      // reaches the parenthesis and returns no name token.
      if (JSKeywordSets.PROPERTY_NAMES.contains(type) || next.getPsi() instanceof ES6ComputedName) return true;
    }
    return false;
  }

  public static boolean isArrowFunction(@NotNull JSFunction function) {
    return function.getNode().findChildByType(JSTokenTypes.EQGT) != null;
  }

  /**
   * An arrow function whose body is an expression rather than a block.
   */
  public static boolean isShorthandArrowFunction(@NotNull JSFunction function) {
    // An arrow whose body is an expression; tryGetArrowFunctionReturnExpression finds that
    // expression.
    return isArrowFunction(function) && function.getBlock() == null;
  }

  public static @Nullable JSExpression tryGetArrowFunctionReturnExpression(@Nullable PsiElement element) {
    if (!(element instanceof JSFunction function) || !isShorthandArrowFunction(function)) return null;
    ASTNode arrow = function.getNode().findChildByType(JSTokenTypes.EQGT);
    // The body is the first expression after the arrow token, so for `x => x + 1` it is `x + 1`.
    for (ASTNode node = arrow != null ? arrow.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  public static boolean isGetterOrSetter(@NotNull JSFunction function) {
    return function.isGetProperty() || function.isSetProperty();
  }

  public static boolean hasModifier(@NotNull JSAttributeListOwner owner, @NotNull JSAttributeList.ModifierType modifier) {
    return owner.hasModifier(modifier);
  }

  /**
   * The element an expression is the value of: the variable, property or assignment target.
   */
  public static @Nullable JSQualifiedNamedElement getInitializedElement(@NotNull PsiElement expression) {
    return getInitializedElement(expression, true);
  }

  public static @Nullable JSQualifiedNamedElement getInitializedElement(@NotNull PsiElement expression, boolean isAstAccessAllowed) {
    PsiElement parent = expression.getParent();
    // Parentheses are climbed, so in `var a = ((x));` x still counts as a's initializer.
    while (parent instanceof JSParenthesizedExpression) {
      expression = parent;
      parent = parent.getParent();
    }
    // The identity checks make sure the expression is the initializer itself and not some other
    // child of the variable or property.
    if (parent instanceof JSVariable variable && variable.getInitializerOrStub() == expression) return variable;
    if (parent instanceof JSProperty property && property.getInitializerOrStub() == expression) return property;
    // Assignment targets are considered only when AST access is allowed; a missing definition
    // gives null.
    if (isAstAccessAllowed && parent instanceof JSAssignmentExpression assignment && assignment.getROperand() == expression) {
      JSDefinitionExpression definition = assignment.getDefinitionExpression();
      if (definition != null) return definition;
    }
    return null;
  }

  public static @Nullable JSNamespace getJSNamespaceFromInitializedElement(@NotNull PsiElement expression) {
    JSQualifiedNamedElement initialized = getInitializedElement(expression);
    // Null when the expression initializes nothing.
    return initialized != null ? JSNamedTypeFactory.buildProvidedNamespace(initialized, true) : null;
  }

  public static @Nullable JSQualifiedName getNamespaceFromJSNamespace(@NotNull JSPsiElementBase element) {
    return element.getJSNamespace().getQualifiedName();
  }

  /**
   * The qualified name of the namespace an element is declared in, read from the tree: the class of a member, the
   * TypeScript namespace whose body holds it ({@code declare global} is none), the variable or property an object literal
   * initializes, the declaration an object type is written for; null at the top level and inside functions and comments
   * (the members of a JSDoc record type).
   */
  public static @Nullable JSQualifiedName calculateNamespace(@NotNull PsiElement element) {
    // The walk ends below the file, so an element with none of these kinds above it gets null.
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      // A declare global block is passed over, and the walk goes on to its parent.
      if (parent instanceof TypeScriptModule && parent.getNode().findChildByType(JSTokenTypes.GLOBAL_KEYWORD) != null) continue;
      if (parent instanceof TypeScriptObjectType) {
        // `declare var a: { b: string }` gives a.b
        JSQualifiedNamedElement owner = PsiTreeUtil.getParentOfType(parent, JSQualifiedNamedElement.class, true, PsiComment.class);
        return owner != null ? JSQualifiedNameImpl.fromQualifiedName(owner.getQualifiedName()) : null;
      }
      if (parent instanceof JSClass || parent instanceof TypeScriptModule) {
        // The nearest class or TypeScript namespace gives the namespace, unless a literal or
        // object type was met below it.
        return JSQualifiedNameImpl.fromQualifiedName(((JSQualifiedNamedElement)parent).getQualifiedName());
      }
      if (parent instanceof JSObjectLiteralExpression) {
        JSQualifiedNamedElement initialized = getInitializedElement(parent);
        // A literal that initializes nothing, such as a call argument, gives no namespace.
        return initialized != null ? JSQualifiedNameImpl.fromQualifiedName(initialized.getQualifiedName()) : null;
      }
      // Functions, embedded content and comments end the search, so locals inside a function body
      // have no namespace.
      if (parent instanceof JSFunction || parent instanceof JSEmbeddedContent || parent instanceof PsiComment) return null;
    }
    return null;
  }

  /**
   * The namespace part of the element's qualified name.
   */
  public static @Nullable JSQualifiedName buildNamespaceFromQualifiedName(@NotNull JSPsiElementBase element) {
    JSQualifiedName qualifiedName = JSQualifiedNameImpl.fromQualifiedName(element.getQualifiedName());
    return qualifiedName != null ? qualifiedName.getParent() : null;
  }

  public static @Nullable String getValidNameFromComputedName(@Nullable ES6ComputedName computedName) {
    return computedName != null ? computedName.getExpressionAsPropertyName() : null;
  }

  /**
   * The text between the brackets of a computed name.
   */
  public static @Nullable String getComputedPropertyNameWithoutBrackets(@NotNull JSComputedPropertyNameOwner owner) {
    ES6ComputedName computedName = owner.getComputedPropertyName();
    JSExpression expression = computedName != null ? computedName.getExpression() : null;
    return expression != null ? expression.getText() : null;
  }

  public static @Nullable String getNameOrComputedPropertyName(@NotNull JSNamedElementBase element, boolean withBrackets) {
    String name = element.getName();
    // A real name always wins; only computed-name owners fall back to the computed text.
    if (name != null || !(element instanceof JSComputedPropertyNameOwner owner)) return name;
    String computed = getComputedPropertyNameWithoutBrackets(owner);
    // For `[key]` the result is key, or `[key]` when brackets are asked for. With no computed
    // expression the result is null either way.
    return computed != null && withBrackets ? "[" + computed + "]" : computed;
  }

  /**
   * A reference to a well-known symbol, such as `Symbol.iterator`.
   */
  public static boolean isSymbolRef(@Nullable JSExpression expression) {
    // Only the two-level form Symbol.x matches; `window.Symbol.iterator` and a bare Symbol do not.
    return expression instanceof JSReferenceExpression reference &&
           reference.getQualifier() instanceof JSReferenceExpression qualifier &&
           qualifier.getQualifier() == null && "Symbol".equals(qualifier.getReferenceName());
  }

  public static boolean isPrivateName(@NotNull JSQualifiedNamedElement element) {
    ASTNode name = element.findNameIdentifier();
    // A private name such as #x is recognised by the token type of its name.
    return name != null && name.getElementType() == JSTokenTypes.PRIVATE_IDENTIFIER;
  }

  /**
   * How many classes enclose the element.
   */
  public static int getPrivateNameDepthOfContext(@NotNull PsiElement element) {
    int depth = 0;
    // Every class on the context chain is counted, so a method of a class nested in another class
    // gives 2.
    for (PsiElement parent = element.getContext(); parent != null; parent = parent.getContext()) {
      if (parent instanceof JSClass) depth++;
    }
    return depth;
  }

  /**
   * Whether the expression is an optional access `a?.b` or stands inside an optional chain.
   */
  public static boolean isElvisOrInOptChain(@Nullable PsiElement expression) {
    for (PsiElement element = expression; element instanceof JSExpression; ) {
      // Each level is checked for its own ?. token, then the walk moves to the qualifier or
      // callee. `a?.b.c()` is found through c down to `a?.b`.
      if (element.getNode().findChildByType(JSTokenTypes.ELVIS) != null) return true;
      if (element instanceof JSReferenceExpression reference) element = reference.getQualifier();
      else if (element instanceof JSCallExpression call) element = call.getMethodExpression();
      else return false;
    }
    return false;
  }

  public static @NotNull PsiElement getNonParenthesizeParent(@NotNull JSParenthesizedExpression expression) {
    PsiElement parent = expression.getParent();
    while (parent instanceof JSParenthesizedExpression) parent = parent.getParent();
    return parent;
  }

  /**
   * Whether a string literal holds code run at run time: an argument of `eval`, `setTimeout` and
   * the like, or of `new Function`.
   */
  public static boolean isDynamicJSCode(@NotNull JSLiteralExpression literal) {
    // Only the grandparent is checked, which for a call argument is the call itself.
    PsiElement call = literal.getParent() != null ? literal.getParent().getParent() : null;
    if (call instanceof JSNewExpression newExpression) {
      // Only the callee's last name is compared, so a qualified callee such as `window.setTimeout`
      // also matches.
      return newExpression.getMethodExpression() instanceof JSReferenceExpression reference && "Function".equals(reference.getReferenceName());
    }
    return call instanceof JSCallExpression callExpression &&
           callExpression.getMethodExpression() instanceof JSReferenceExpression reference &&
           DYNAMIC_CODE_FUNCTIONS.contains(reference.getReferenceName());
  }

  /**
   * The `with` statements whose body holds the element, innermost first, up to its function.
   */
  public static @NotNull List<PsiElement> getWithStatementContexts(@NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    PsiElement child = element;
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      // The child must be the with statement's body, so an element in the object part of `with
      // (obj)` does not count.
      if (parent instanceof JSWithStatementImpl withStatement && withStatement.getStatement() == child) result.add(parent);
      // The walk stops at the first enclosing function, so with statements outside it are not
      // reported.
      if (parent instanceof JSFunction) break;
      child = parent;
    }
    return result;
  }

  public static boolean differentPackageName(@Nullable String package1, @Nullable String package2) {
    // Null and the empty string are treated as the same package.
    return !Objects.equals(Objects.requireNonNullElse(package1, ""), Objects.requireNonNullElse(package2, ""));
  }

  /**
   * The first node inside the body block of the function, after its brace.
   */
  public static @Nullable PsiElement findFirstFunctionStatement(@NotNull JSFunction function) {
    JSBlockStatement block = function.getBlock();
    PsiElement first = block != null ? block.getFirstChild() : null;
    // Only the opening brace is skipped, so the result may be whitespace or, for `{}`, the closing
    // brace.
    return first != null && first.getNode().getElementType() == JSTokenTypes.LBRACE ? first.getNextSibling() : first;
  }

  /**
   * Feeds the processor the comments at the top of the file, before its first statement.
   */
  public static void processTopLevelComment(@NotNull PsiFile file, @NotNull Processor<? super PsiComment> processor) {
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiComment comment) {
        // Stops as soon as the processor returns false.
        if (!processor.process(comment)) return;
      }
      else if (!(child instanceof PsiWhiteSpace)) {
        // Whitespace between comments is passed over, and the first other child ends the scan.
        // Comments after code are never fed to the processor.
        return;
      }
    }
  }

  /**
   * The first string literal token among the children, with its unquoted value.
   */
  public static @Nullable Pair<String, PsiElement> getChildStringLiteralWithText(@NotNull PsiElement element) {
    for (ASTNode node = element.getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      if (JSTokenTypes.STRING_LITERALS.contains(node.getElementType())) {
        // Only direct child tokens are searched; a string inside a nested expression is not found.
        return Pair.create(JSStringUtil.unquoteStringLiteralValue(node.getText()), node.getPsi());
      }
    }
    return null;
  }

  /**
   * The ranges, in the template, of its literal text parts. With includeEmpty, an empty range
   * stands for each text part that is absent between two delimiters.
   */
  public static TextRange @NotNull [] getTemplateStringRanges(@NotNull JSStringTemplateExpression template, boolean includeEmpty) {
    List<TextRange> ranges = new ArrayList<>();
    ASTNode templateNode = template.getNode();
    // Ranges are relative to the template's own start, not to the file.
    int base = templateNode.getStartOffset();
    // slotOpen marks a place where a text part may appear, and slotFilled records that one did.
    boolean slotOpen = false;
    boolean slotFilled = false;
    for (ASTNode node = templateNode.getFirstChildNode(); node != null; node = node.getTreeNext()) {
      IElementType type = node.getElementType();
      int start = node.getStartOffset() - base;
      if (type == JSTokenTypes.STRING_TEMPLATE_PART) {
        ranges.add(TextRange.from(start, node.getTextLength()));
        slotFilled = true;
      }
      else if (type == JSTokenTypes.BACKQUOTE || type == JSTokenTypes.DOLLAR) {
        // An empty slot is reported at the delimiter that closes it. With includeEmpty, ``
        // `${a}${b}` `` gives three empty ranges: at each $ and at the closing backquote; an empty
        // template gives one.
        if (slotOpen && !slotFilled && includeEmpty) ranges.add(TextRange.from(start, 0));
        // Only the first backquote opens a slot. A $ closes one, and the next slot opens at the }
        // that ends the embedded expression.
        slotOpen = type == JSTokenTypes.BACKQUOTE && node == templateNode.getFirstChildNode();
        slotFilled = false;
      }
      else if (type == JSTokenTypes.RBRACE) {
        // After an embedded expression's }, any text that follows forms a new part.
        slotOpen = true;
        slotFilled = false;
      }
    }
    return ranges.toArray(TextRange.EMPTY_ARRAY);
  }

  /**
   * A number as ECMAScript's Number#toString writes it: integers without a fraction, and the
   * exponent form below 1e-6 and from 1e21.
   */
  public static @NotNull String convertECMAScriptNumberToString(double value) {
    if (Double.isNaN(value)) return "NaN";
    if (Double.isInfinite(value)) return value > 0 ? "Infinity" : "-Infinity";
    // Both +0 and -0 compare equal to zero and print as 0.
    if (value == 0) return "0";
    double abs = Math.abs(value);
    if (abs >= 1e21 || abs < 1e-6) {
      // Exponent form: 1e21 gives 1e+21, and 1.5e-7 gives 1.5e-7.
      String text = new BigDecimal(Double.toString(value)).stripTrailingZeros().toString().replace("E", "e");
      return text;
    }
    // Plain form: 100.0 gives 100, and 1e-6 gives 0.000001.
    return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
  }
}
