/*
 * Routes each kind of JavaScript, TypeScript, ES6 and JSDoc element to a visit method that, by
 * default, hands the node to the method of a broader kind, ending at the platform's visitElement,
 * visitFile or visitComment. A subclass overrides the methods for the kinds it handles; overriding
 * a general method such as visitJSExpression also catches every narrower kind that chains to it,
 * unless that narrower method is itself overridden without calling super. The visitor keeps no
 * state of its own.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6DoExpression;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.javascript.psi.ecma6.ES6DecoratorDeclaration;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.JSWithClause;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Visitor of JavaScript PSI: each kind of element falls back to the visit method of its more general kind.
 */
public class JSElementVisitor extends PsiElementVisitor {
  /**
   * Root of the JavaScript chain: every method here ends at this one, except the file and JSDoc
   * comment methods, which go to visitFile and visitComment.
   */
  public void visitJSElement(@NotNull JSElement node) {
    visitElement(node);
  }

  /**
   * Goes to visitFile, not visitJSElement, so an override of visitJSElement never receives files.
   */
  public void visitJSFile(@NotNull JSFile file) {
    visitFile(file);
  }

  /**
   * Most statement kinds fall back here and then to visitJSElement; function declarations bypass
   * it.
   */
  public void visitJSStatement(@NotNull JSStatement node) {
    visitJSElement(node);
  }

  /**
   * Broad fallback for expressions; overriding it covers calls, literals, operators and every
   * other kind that chains here.
   */
  public void visitJSExpression(@NotNull JSExpression node) {
    visitJSElement(node);
  }

  public void visitJSEmptyStatement(@NotNull JSEmptyStatement node) {
    visitJSStatement(node);
  }

  public void visitJSVarStatement(@NotNull JSVarStatement node) {
    visitJSStatement(node);
  }

  public void visitJSIfStatement(@NotNull JSIfStatement node) {
    visitJSStatement(node);
  }

  public void visitJSForStatement(@NotNull JSForStatement node) {
    visitJSStatement(node);
  }

  /**
   * For-in statements have their own path and do not pass through visitJSForStatement.
   */
  public void visitJSForInStatement(@NotNull JSForInStatement node) {
    visitJSStatement(node);
  }

  public void visitJSWhileStatement(@NotNull JSWhileStatement node) {
    visitJSStatement(node);
  }

  public void visitJSDoWhileStatement(@NotNull JSDoWhileStatement node) {
    visitJSStatement(node);
  }

  public void visitJSReturnStatement(@NotNull JSReturnStatement node) {
    visitJSStatement(node);
  }

  public void visitJSThrowStatement(@NotNull JSThrowStatement node) {
    visitJSStatement(node);
  }

  public void visitJSTryStatement(@NotNull JSTryStatement node) {
    visitJSStatement(node);
  }

  public void visitJSSwitchStatement(@NotNull JSSwitchStatement node) {
    visitJSStatement(node);
  }

  public void visitJSLabeledStatement(@NotNull JSLabeledStatement node) {
    visitJSStatement(node);
  }

  public void visitJSBreakStatement(@NotNull JSBreakStatement node) {
    visitJSStatement(node);
  }

  public void visitJSContinueStatement(@NotNull JSContinueStatement node) {
    visitJSStatement(node);
  }

  /**
   * Function declarations skip visitJSStatement and go straight to visitJSElement; decorator
   * declarations also arrive here.
   */
  public void visitJSFunctionDeclaration(@NotNull JSFunction node) {
    visitJSElement(node);
  }

  /**
   * Function expressions take the expression path, so visitJSFunctionDeclaration does not receive
   * them.
   */
  public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
    visitJSExpression(node);
  }

  public void visitJSProperty(@NotNull JSProperty node) {
    visitJSElement(node);
  }

  /**
   * A function property goes to visitJSProperty and then to visitJSElement, never through
   * visitJSFunctionDeclaration.
   */
  public void visitJSFunctionProperty(@NotNull JSFunctionProperty node) {
    visitJSProperty(node);
  }

  public void visitJSClass(@NotNull JSClass aClass) {
    visitJSElement(aClass);
  }

  public void visitJSVariable(@NotNull JSVariable node) {
    visitJSElement(node);
  }

  /**
   * Parameters fall back to visitJSVariable, so a variable handler also sees parameters unless
   * this method is overridden.
   */
  public void visitJSParameter(@NotNull JSParameter parameter) {
    visitJSVariable(parameter);
  }

  public void visitJSParameterList(@NotNull JSParameterList node) {
    visitJSElement(node);
  }

  /**
   * Argument lists are treated as elements, not expressions, in this chain.
   */
  public void visitJSArgumentList(@NotNull JSArgumentList node) {
    visitJSElement(node);
  }

  public void visitJSDestructuringElement(@NotNull JSDestructuringElement node) {
    visitJSElement(node);
  }

  /**
   * Destructuring objects and arrays each go straight to visitJSElement, not through
   * visitJSDestructuringElement.
   */
  public void visitJSDestructuringObject(@NotNull JSDestructuringObject node) {
    visitJSElement(node);
  }

  public void visitJSDestructuringArray(@NotNull JSDestructuringArray node) {
    visitJSElement(node);
  }

  /**
   * References take the expression path and end at visitJSElement.
   */
  public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
    visitJSExpression(node);
  }

  public void visitJSCallExpression(@NotNull JSCallExpression node) {
    visitJSExpression(node);
  }

  /**
   * Calls and new expressions are separate paths that both end at visitJSExpression.
   */
  public void visitJSNewExpression(@NotNull JSNewExpression node) {
    visitJSExpression(node);
  }

  public void visitJSLiteralExpression(@NotNull JSLiteralExpression node) {
    visitJSExpression(node);
  }

  /**
   * String templates chain through visitJSLiteralExpression, so a literal handler sees them as
   * well; XML literals do the same.
   */
  public void visitJSStringTemplateExpression(@NotNull JSStringTemplateExpression node) {
    visitJSLiteralExpression(node);
  }

  public void visitJSXmlLiteralExpression(@NotNull JSXmlLiteralExpression node) {
    visitJSLiteralExpression(node);
  }

  /**
   * Array and object literals go to visitJSExpression, not to visitJSLiteralExpression.
   */
  public void visitJSArrayLiteralExpression(@NotNull JSArrayLiteralExpression node) {
    visitJSExpression(node);
  }

  public void visitJSObjectLiteralExpression(@NotNull JSObjectLiteralExpression node) {
    visitJSExpression(node);
  }

  public void visitJSParenthesizedExpression(@NotNull JSParenthesizedExpression node) {
    visitJSExpression(node);
  }

  public void visitJSPrefixExpression(@NotNull JSPrefixExpression node) {
    visitJSExpression(node);
  }

  public void visitJSPostfixExpression(@NotNull JSPostfixExpression node) {
    visitJSExpression(node);
  }

  public void visitJSBinaryExpression(@NotNull JSBinaryExpression node) {
    visitJSExpression(node);
  }

  /**
   * Assignments go straight to visitJSExpression, not through visitJSBinaryExpression, so a
   * binary-expression handler does not receive them.
   */
  public void visitJSAssignmentExpression(@NotNull JSAssignmentExpression node) {
    visitJSExpression(node);
  }

  public void visitJSConditionalExpression(@NotNull JSConditionalExpression node) {
    visitJSExpression(node);
  }

  public void visitJSThisExpression(@NotNull JSThisExpression node) {
    visitJSExpression(node);
  }

  /**
   * Throw expressions take the expression path, apart from throw statements, which go through
   * visitJSStatement.
   */
  public void visitJSThrowExpression(@NotNull JSThrowExpression node) {
    visitJSExpression(node);
  }

  public void visitJSYieldExpression(@NotNull JSYieldExpression node) {
    visitJSExpression(node);
  }

  public void visitES6DoExpression(@NotNull ES6DoExpression node) {
    visitJSExpression(node);
  }

  /**
   * Computed names are elements, not expressions, in this chain.
   */
  public void visitES6ComputedName(@NotNull ES6ComputedName node) {
    visitJSElement(node);
  }

  /**
   * Decorator declarations chain through visitJSFunctionDeclaration to visitJSElement, so a
   * function declaration handler receives them too.
   */
  public void visitES6DecoratorDeclaration(@NotNull ES6DecoratorDeclaration node) {
    visitJSFunctionDeclaration(node);
  }

  /**
   * Import and export nodes each go straight to visitJSElement.
   */
  public void visitES6ImportDeclaration(@NotNull ES6ImportDeclaration node) {
    visitJSElement(node);
  }

  public void visitES6ExportDeclaration(@NotNull ES6ExportDeclaration node) {
    visitJSElement(node);
  }

  public void visitES6ExportDefaultAssignment(@NotNull ES6ExportDefaultAssignment node) {
    visitJSElement(node);
  }

  public void visitES6NamedImports(@NotNull ES6NamedImports node) {
    visitJSElement(node);
  }

  /**
   * Reference list members and with clauses go straight to visitJSElement.
   */
  public void visitReferenceListMember(@NotNull JSReferenceListMember node) {
    visitJSElement(node);
  }

  public void visitWithClause(@NotNull JSWithClause node) {
    visitJSElement(node);
  }

  /**
   * Root of the type chain; each TypeScript type method passes through visitTypeScriptType to
   * here. An object type goes visitTypeScriptObjectType, visitTypeScriptType,
   * visitJSTypeDeclaration, visitJSElement, visitElement.
   */
  public void visitJSTypeDeclaration(@NotNull JSTypeDeclaration node) {
    visitJSElement(node);
  }

  public void visitTypeScriptType(@NotNull TypeScriptType node) {
    visitJSTypeDeclaration(node);
  }

  public void visitTypeScriptObjectType(@NotNull TypeScriptObjectType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptLiteralType(@NotNull TypeScriptLiteralType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptIndexedAccessType(@NotNull TypeScriptIndexedAccessType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptInferType(@NotNull TypeScriptInferType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptMappedType(@NotNull TypeScriptMappedType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptNamedGenericArgumentType(@NotNull TypeScriptNamedGenericArgumentType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptTypeOfType(@NotNull TypeScriptTypeofType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptTypePredicate(@NotNull TypeScriptTypePredicate node) {
    visitTypeScriptType(node);
  }

  /**
   * Type parameters, mapped type parameters and type parameter lists do not pass through the type
   * chain; they go straight to visitJSElement.
   */
  public void visitTypeScriptTypeParameter(@NotNull TypeScriptTypeParameter node) {
    visitJSElement(node);
  }

  public void visitTypeScriptMappedTypeParameter(@NotNull TypeScriptMappedTypeParameter node) {
    visitJSElement(node);
  }

  public void visitTypeScriptTypeParameterList(@NotNull TypeScriptTypeParameterList node) {
    visitJSElement(node);
  }

  /**
   * Interfaces reach visitJSClass, so a class handler sees interfaces as well.
   */
  public void visitTypeScriptInterface(@NotNull TypeScriptInterface node) {
    visitJSClass(node);
  }

  /**
   * Function signatures go to visitJSElement, not to visitJSFunctionDeclaration.
   */
  public void visitTypeScriptFunctionSignature(@NotNull TypeScriptFunctionSignature node) {
    visitJSElement(node);
  }

  /**
   * Modules, import statements and export assignments take the statement path through
   * visitJSStatement.
   */
  public void visitTypeScriptModule(@NotNull TypeScriptModule node) {
    visitJSStatement(node);
  }

  /**
   * The implicit module goes straight to visitJSElement, unlike visitTypeScriptModule.
   */
  public void visitTypeScriptImplicitModule(@NotNull TypeScriptImplicitModule node) {
    visitJSElement(node);
  }

  public void visitTypeScriptImportStatement(@NotNull TypeScriptImportStatement node) {
    visitJSStatement(node);
  }

  public void visitTypeScriptExportAssignment(@NotNull TypeScriptExportAssignment node) {
    visitJSStatement(node);
  }

  /**
   * Expressions with type arguments take the expression path to visitJSExpression.
   */
  public void visitTypeScriptExpressionWithTypeArguments(@NotNull TypeScriptExpressionWithTypeArguments node) {
    visitJSExpression(node);
  }

  /**
   * JSDoc comments go to the platform's visitComment and never reach visitJSElement; the JSDoc
   * tags and tag parts below do reach it.
   */
  public void visitJSDocComment(@NotNull JSDocComment comment) {
    visitComment(comment);
  }

  public void visitJSDocTag(@NotNull JSDocTag tag) {
    visitJSElement(tag);
  }

  public void visitJSDocInlineTag(@NotNull JSDocInlineTag tag) {
    visitJSElement(tag);
  }

  public void visitJSDocTagValue(@NotNull JSDocTagValue value) {
    visitJSElement(value);
  }

  public void visitJSDocTagType(@NotNull JSDocTagType type) {
    visitJSElement(type);
  }

  /**
   * Namepaths, like the other JSDoc tag parts, go straight to visitJSElement.
   */
  public void visitJSDocTagNamepath(@NotNull JSDocTagNamepath namepath) {
    visitJSElement(namepath);
  }
}
