/*
 * Answers structural queries over the JavaScript PSI by walking AST child nodes in document order.
 * These queries find the nearest context of given element types, the direct children of a file or
 * module, descendants with stop types, and the expressions a function returns. Others link doc
 * comments to the declarations they document, follow chained assignments to the element that
 * finally gets the value, and list the functions a call may run. Local resolution passes a
 * name-matching processor to JSStubBasedScopeHandler and keeps the first declaration it reports.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree queries that keep to the elements a stub tree holds (declarations, statements of files and
 * modules, returned expressions), so that they give the same answer from stubs and from the AST.
 */
public final class JSStubBasedPsiTreeUtil {
  /**
   * No instances; every member is static.
   */
  private JSStubBasedPsiTreeUtil() {
  }

  /**
   * Orders elements by their start in the file.
   */
  public static final Comparator<PsiElement> TEXT_OFFSET_COMPARATOR =
    Comparator.comparingInt(element -> element.getTextRange().getStartOffset());

  /**
   * True for any element of a stub-based class, whether or not a stub currently backs it; null
   * gives false through instanceof.
   */
  public static boolean isStubBased(@Nullable PsiElement element) {
    return element instanceof StubBasedPsiElementBase<?>;
  }

  /**
   * True only when the element is at this moment backed by a stub rather than by its AST; null
   * gives false.
   */
  public static boolean hasStub(@Nullable PsiElement element) {
    return element instanceof StubBasedPsiElementBase<?> && ((StubBasedPsiElementBase<?>)element).getStub() != null;
  }

  /**
   * A file is treated as a tree root, so its own parent is never returned.
   */
  public static @Nullable PsiElement getParentOrNull(@NotNull PsiElement element) {
    return element instanceof PsiFile ? null : element.getParent();
  }

  /**
   * The nearest context of the element (the element itself unless strict) whose type is one of
   * the types; the file counts as the outermost such context.
   */
  public static @Nullable PsiElement getContextOfType(@Nullable PsiElement element, @NotNull TokenSet types, boolean strict) {
    // With strict the walk starts at the context, so the element itself is never returned; a null
    // element gives null in either mode.
    PsiElement current = element == null || !strict ? element : element.getContext();
    while (current != null) {
      // A file ends the walk before its type is checked, so it is returned even when types does
      // not contain it.
      if (current instanceof PsiFile) return current;
      // An element without an AST node cannot match and is stepped over.
      ASTNode node = current.getNode();
      if (node != null && types.contains(node.getElementType())) return current;
      current = current.getContext();
    }
    return null;
  }

  public static @Nullable PsiElement getStubOrPsiChild(@NotNull StubBasedPsiElementBase<?> element, @NotNull TokenSet types) {
    // With an empty stop set, every direct child is scanned.
    return getStubOrPsiChild(element, types, TokenSet.EMPTY);
  }

  /**
   * The first child of one of the types, looking no further than the first child of a stop type.
   */
  public static @Nullable PsiElement getStubOrPsiChild(@NotNull StubBasedPsiElementBase<?> element,
                                                       @NotNull TokenSet types,
                                                       @NotNull TokenSet stopAt) {
    // Only direct children are scanned. The type test runs before the stop test, so a child of
    // both sets is returned. For example, with types {A}, stopAt {B} and children C, B, A, the
    // scan stops at B and gives null.
    for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) return child.getPsi();
      if (stopAt.contains(child.getElementType())) return null;
    }
    return null;
  }

  /**
   * The children of the given types of a file, an embedded script or a module (whose statements
   * sit in its body).
   */
  public static @NotNull List<PsiElement> getChildrenByType(@NotNull PsiElement scope, @NotNull TokenSet types) {
    List<PsiElement> result = new ArrayList<>();
    PsiElement container = scope;
    // A module keeps its statements in its block body, so that body is scanned instead; a module
    // without a body is scanned itself.
    if (scope instanceof TypeScriptModule) {
      JSBlockStatement body = PsiTreeUtil.getChildOfType(scope, JSBlockStatement.class);
      if (body != null) container = body;
    }
    ASTNode node = container.getNode();
    // An element without an AST node gives an empty list.
    if (node == null) return result;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) result.add(child.getPsi());
    }
    return result;
  }

  public static <T> @NotNull Stream<T> getFilteredFileOrModuleChildrenStream(@NotNull PsiElement scope,
                                                                            @NotNull TokenSet types,
                                                                            @NotNull Class<T> clazz) {
    // Children whose PSI is not of the class are dropped rather than failing the cast.
    return getChildrenByType(scope, types).stream().filter(clazz::isInstance).map(clazz::cast);
  }

  /**
   * Descendants of the root of the given types; the walk does not go below elements of the stop
   * types, which are themselves still reported when they match.
   */
  public static @NotNull Collection<PsiElement> findDescendants(@NotNull PsiElement root,
                                                                @NotNull TokenSet types,
                                                                @NotNull TokenSet stopAt) {
    List<PsiElement> result = new ArrayList<>();
    ASTNode node = root.getNode();
    // The root itself is never reported, only elements below it.
    if (node != null) collectDescendants(node, types, stopAt, result);
    return result;
  }

  private static void collectDescendants(@NotNull ASTNode node, @NotNull TokenSet types, @NotNull TokenSet stopAt,
                                         @NotNull List<PsiElement> result) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) result.add(child.getPsi());
      // The stop test comes after the match, so a stop-type child is reported but its subtree is
      // not entered. Recursion depth follows tree depth.
      if (!stopAt.contains(child.getElementType())) collectDescendants(child, types, stopAt, result);
    }
  }

  /**
   * The expressions the function returns: those of its return statements, outside nested
   * functions, and the body of a shorthand arrow function; parentheses are looked through.
   */
  public static @NotNull Collection<JSExpression> findReturnedExpressions(@NotNull JSFunction function) {
    return findReturnedExpressions(function, JSExpression.class);
  }

  public static <T extends JSExpression> @NotNull Collection<T> findReturnedExpressions(@NotNull JSFunction function,
                                                                                       @NotNull Class<T> clazz) {
    List<T> result = new ArrayList<>();
    // Only direct children are examined: an expression child is taken as a shorthand arrow body,
    // and a block child is searched for return statements.
    for (ASTNode child = function.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      PsiElement psi = child.getPsi();
      if (psi instanceof JSExpression) {
        addReturned((JSExpression)psi, clazz, result);
      }
      else if (psi instanceof JSBlockStatement) {
        collectReturns(child, clazz, result);
      }
    }
    return result;
  }

  private static <T extends JSExpression> void collectReturns(@NotNull ASTNode node, @NotNull Class<T> clazz, @NotNull List<T> result) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      PsiElement psi = child.getPsi();
      // Nested functions are skipped so their returns are not counted as this function's.
      if (psi instanceof JSFunction) continue;
      if (psi instanceof JSReturnStatement) {
        JSExpression expression = ((JSReturnStatement)psi).getExpression();
        if (expression != null) addReturned(expression, clazz, result);
        // A bare return adds nothing, and the returned expression is not searched further.
        continue;
      }
      // Expression subtrees are not entered; only statements are searched for returns.
      if (!(psi instanceof JSExpression)) collectReturns(child, clazz, result);
    }
  }

  private static <T extends JSExpression> void addReturned(@NotNull JSExpression expression, @NotNull Class<T> clazz, @NotNull List<T> result) {
    // Parentheses are stripped before the type test, so return (x) yields x; an expression that is
    // not of the class after unwrapping is dropped.
    JSExpression unparenthesized = JSUtils.unparenthesize(expression);
    if (clazz.isInstance(unparenthesized)) result.add(clazz.cast(unparenthesized));
  }

  /**
   * The element that finally receives the value: for {@code var a = b.c = value} the definition
   * {@code b.c}.
   */
  public static @NotNull PsiElement calculateMeaningfulElement(@NotNull PsiElement element) {
    PsiElement current = element;
    // Follows a chain of assignments in initializers. For var a = b.c = value, a's initializer is
    // an assignment whose definition is b.c, so current becomes b.c. The loop goes on only while
    // the new element is itself an initializer owner, and stops when an initializer is not an
    // assignment or has no definition.
    while (current instanceof JSInitializerOwner) {
      JSExpression initializer = ((JSInitializerOwner)current).getInitializerOrStub();
      if (!(initializer instanceof JSAssignmentExpression)) break;
      JSDefinitionExpression definition = ((JSAssignmentExpression)initializer).getDefinitionExpression();
      if (definition == null) break;
      current = definition;
    }
    return current;
  }

  /**
   * Only named elements give a name; the name they give may itself be null.
   */
  public static @Nullable String extractNameIfAcceptable(@Nullable PsiElement element) {
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }

  public static @Nullable JSDocComment findOwnDocComment(@NotNull PsiElement element) {
    PsiElement anchor = element;
    // In var a, b the doc comment sits before the statement, so the first variable looks there;
    // later variables in the same statement do not.
    if (element instanceof JSVariable && element.getParent() instanceof JSVarStatement statement &&
        statement.getVariables().length > 0 && statement.getVariables()[0] == element) {
      anchor = statement;
    }
    // A doc comment that opens the element itself takes precedence over one before it.
    if (anchor.getFirstChild() instanceof JSDocComment) return (JSDocComment)anchor.getFirstChild();
    PsiElement prev = anchor.getPrevSibling();
    // Steps back over whitespace and plain comments only, since && binds tighter than ||. Any
    // other element ends the search, so a doc comment separated from the anchor by code is not
    // claimed.
    while (prev instanceof PsiWhiteSpace || prev instanceof PsiComment && !(prev instanceof JSDocComment)) {
      prev = prev.getPrevSibling();
    }
    return prev instanceof JSDocComment ? (JSDocComment)prev : null;
  }

  /**
   * The element that the comment documents: the declaration it precedes or opens.
   */
  public static @Nullable PsiElement findAssociatedElement(@NotNull JSDocComment comment) {
    PsiElement parent = comment.getParent();
    // A comment that opens a JS element documents that element; files are excluded, so a doc
    // comment at the top of a file goes to the statement after it.
    if (parent instanceof JSElement && !(parent instanceof PsiFile) && parent.getFirstChild() == comment) {
      return unwrapDeclaration(parent);
    }
    PsiElement next = comment.getNextSibling();
    // Skips whitespace and every kind of comment, including other doc comments, to reach the next
    // real element.
    while (next instanceof PsiWhiteSpace || next instanceof PsiComment) {
      next = next.getNextSibling();
    }
    return next == null ? null : unwrapDeclaration(next);
  }

  /**
   * Maps a statement to the declaration it carries: var statement to its first variable,
   * expression statement to its assignment target or expression, export default to its named
   * element. Otherwise the element is returned unchanged.
   */
  private static @NotNull PsiElement unwrapDeclaration(@NotNull PsiElement element) {
    if (element instanceof JSVarStatement) {
      JSVariable[] variables = ((JSVarStatement)element).getVariables();
      return variables.length > 0 ? variables[0] : element;
    }
    if (element instanceof JSExpressionStatement) {
      JSExpression expression = ((JSExpressionStatement)element).getExpression();
      if (expression instanceof JSAssignmentExpression) {
        JSDefinitionExpression definition = ((JSAssignmentExpression)expression).getDefinitionExpression();
        if (definition != null) return definition;
      }
      return expression != null ? expression : element;
    }
    if (element instanceof ES6ExportDefaultAssignment) {
      PsiElement named = ((ES6ExportDefaultAssignment)element).getNamedElement();
      return named != null ? named : element;
    }
    return element;
  }

  public static boolean processDeclarationsInScope(@NotNull PsiElement anchor,
                                                   @NotNull PsiScopeProcessor processor,
                                                   boolean processByParentLevels) {
    return JSStubBasedScopeHandler.INSTANCE.processDeclarationsInScope(anchor, processor, processByParentLevels);
  }

  /**
   * The declaration named so that is visible at the place through its enclosing scopes.
   */
  public static @Nullable PsiElement resolveLocally(@NotNull String name, @NotNull PsiElement place) {
    Ref<PsiElement> result = Ref.create();
    // Enclosing scopes are searched too. The processor returns false on the first declaration
    // whose name matches, which ends the walk; the result stays null when none matches.
    processDeclarationsInScope(place, new PsiScopeProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        if (!name.equals(extractNameIfAcceptable(element))) return true;
        result.set(element);
        return false;
      }
    }, true);
    return result.get();
  }

  public static @Nullable PsiElement resolveReferenceLocally(@NotNull PsiPolyVariantReference reference, @NotNull String referenceName) {
    // Resolution starts from the reference's element and uses the name passed in, not one read
    // from the reference.
    return resolveLocally(referenceName, reference.getElement());
  }

  public static @NotNull Collection<JSFunctionWithSubstitutor> calculatePossibleFunctions(@NotNull PsiElement element,
                                                                                         @Nullable PsiElement methodExpression,
                                                                                         boolean varToFunctionGoto) {
    // No visited set is passed, and overloads are included.
    return calculatePossibleFunctions(element, methodExpression, null, varToFunctionGoto, true);
  }

  /**
   * The functions a call through the element may run: the function itself, every declaration of an
   * overloaded one when overloads are included, or the call signatures of a variable's type.
   */
  public static @NotNull Collection<JSFunctionWithSubstitutor> calculatePossibleFunctions(@NotNull PsiElement element,
                                                                                         @Nullable PsiElement methodExpression,
                                                                                         @Nullable Set<PsiElement> visitedTypeElements,
                                                                                         boolean varToFunctionGoto,
                                                                                         boolean includeOverloads) {
    // This branch is tested before the general function-item branch. A TypeScript function with
    // includeOverloads therefore yields every overload signature, each with an empty substitutor,
    // in a mutable list.
    if (element instanceof TypeScriptFunction && includeOverloads) {
      List<JSFunctionWithSubstitutor> result = new ArrayList<>();
      for (JSFunctionItem item : TypeScriptPsiUtil.getAllOverloadSignatures((TypeScriptFunction)element)) {
        result.add(new JSFunctionWithSubstitutor(item, JSTypeSubstitutor.EMPTY));
      }
      return result;
    }
    // A single function item gives a one-element immutable list with an empty substitutor.
    if (element instanceof JSFunctionItem) {
      return List.of(new JSFunctionWithSubstitutor((JSFunctionItem)element, JSTypeSubstitutor.EMPTY));
    }
    // Variables and fields are passed to the signature chooser together with the method
    // expression, the visited set and the goto flag.
    if (element instanceof JSFieldVariable) {
      return TypeScriptSignatureChooser.calculatePossibleFunctionForVariable((JSFieldVariable)element, methodExpression,
                                                                            visitedTypeElements, varToFunctionGoto);
    }
    // Any other element gives an empty immutable list.
    return List.of();
  }
}
