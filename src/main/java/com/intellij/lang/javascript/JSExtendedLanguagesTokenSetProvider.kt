/*
 * Builds wider TokenSets over JavaScript, TypeScript, Flow and ActionScript element types by
 * combining the sets in JSElementTypes with sets matched by element type class. Fields initialize
 * in declaration order, so each set may only use fields above it. classTokenSet is the exception:
 * it is a getter that builds a fresh set on every read, so it works even though it is declared
 * last. Class-matched sets hold only the types registered when each field initializes.
 */
package com.intellij.lang.javascript

import com.intellij.lang.actionscript.ActionScriptElementTypes
import com.intellij.lang.javascript.flow.FlowJSElementTypesImpl
import com.intellij.lang.javascript.types.JSArgumentListElementType
import com.intellij.lang.javascript.types.JSCaseClauseElementType
import com.intellij.lang.javascript.types.JSClassElementTypeBase
import com.intellij.lang.javascript.types.JSDestructuringElementElementType
import com.intellij.lang.javascript.types.JSDestructuringParameterElementType
import com.intellij.lang.javascript.types.JSEmbeddedBlockElementType
import com.intellij.lang.javascript.types.JSExpressionElementType
import com.intellij.lang.javascript.types.JSParameterElementType
import com.intellij.lang.javascript.types.JSVariableElementType
import com.intellij.lang.javascript.types.TypeScriptVariableElementType
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.lang.typescript.TypeScriptElementTypes
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

object JSExtendedLanguagesTokenSetProvider {
  @JvmField
  val TYPESCRIPT_OR_ES6_TYPES: TokenSet = TokenSet.orSet(TypeScriptElementTypes.TYPESCRIPT_TYPES, TokenSet.create(
    FlowJSElementTypesImpl.MAYBE_TYPE,
    FlowJSElementTypesImpl.FLOW_FUNCTION_TYPE
  )
  )

  /**
   * Reads classTokenSet, which runs its forAllMatching scan at this point; CLASSES below reads it
   * again and gets a separately built set.
   */
  @JvmField
  val OUR_STUBBED_FILTER: TokenSet = TokenSet.orSet(TokenSet.create(
    ActionScriptElementTypes.ACTIONSCRIPT_CLASS,
    ActionScriptElementTypes.ACTIONSCRIPT_FUNCTION,
    JSElementTypes.ATTRIBUTE_LIST,
    ActionScriptElementTypes.ACTIONSCRIPT_ATTRIBUTE_LIST,
    ActionScriptElementTypes.INCLUDE_DIRECTIVE,
    JSElementTypes.ATTRIBUTE,
    JSElementTypes.PACKAGE_STATEMENT
  ),
    classTokenSet,
    BasicTypeScriptElementTypes.VAR_STATEMENTS
  )

  /**
   * Block statements matched by class, plus the listed statement types, then every TypeScript var
   * statement type. Function declarations and classes are added only in SOURCE_ELEMENTS.
   */
  @JvmField
  val STATEMENTS: TokenSet =
    TokenSet.orSet(
      JSElementTypes.BLOCK_STATEMENTS, TokenSet.create(JSElementTypes.LABELED_STATEMENT, JSElementTypes.EMPTY_STATEMENT,
                                                       JSElementTypes.IF_STATEMENT, JSElementTypes.CONTINUE_STATEMENT,
                                                       JSElementTypes.BREAK_STATEMENT, JSElementTypes.WITH_STATEMENT,
                                                       JSElementTypes.RETURN_STATEMENT, JSElementTypes.THROW_STATEMENT,
                                                       JSElementTypes.TRY_STATEMENT, JSElementTypes.SWITCH_STATEMENT,
                                                       JSElementTypes.FOR_IN_STATEMENT, JSElementTypes.FOR_STATEMENT,
                                                       JSElementTypes.WHILE_STATEMENT, JSElementTypes.DOWHILE_STATEMENT,
                                                       JSElementTypes.EXPRESSION_STATEMENT, JSElementTypes.IMPORT_STATEMENT,
                                                       JSElementTypes.PACKAGE_STATEMENT,
                                                       ActionScriptElementTypes.USE_NAMESPACE_DIRECTIVE,
                                                       JSElementTypes.DEBUGGER_STATEMENT, TypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT),
      BasicTypeScriptElementTypes.VAR_STATEMENTS)

  @JvmField
  val CLASSES: TokenSet = classTokenSet

  @JvmField
  val TYPESCRIPT_MODULES: TokenSet = TokenSet.create(JSElementTypes.TYPESCRIPT_MODULE, TypeScriptElementTypes.IMPLICIT_MODULE)

  /**
   * Relies on TYPESCRIPT_MODULES being initialized above; adds the Flow module type.
   */
  @JvmField
  val MODULES: TokenSet = TokenSet.orSet(TYPESCRIPT_MODULES, TokenSet.create(
    FlowJSElementTypesImpl.FLOW_MODULE
  )
  )

  @JvmField
  val ES6_MODULE_IMPORTS_AND_EXPORTS: TokenSet =
    TokenSet.create(JSElementTypes.EXPORT_DECLARATION, JSElementTypes.IMPORT_DECLARATION, JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT,
                    FlowJSElementTypesImpl.DECLARE_EXPORT_DECLARATION)

  /**
   * Union of statements, function declarations, classes, modules and ES6 import/export forms. It
   * also adds namespace, include and use-namespace directives, TypeScript export assignments, type
   * aliases and static blocks.
   */
  @JvmField
  val SOURCE_ELEMENTS: TokenSet =
    TokenSet.orSet(STATEMENTS, JSElementTypes.FUNCTION_DECLARATIONS, CLASSES, MODULES, ES6_MODULE_IMPORTS_AND_EXPORTS,
                   TokenSet.create(ActionScriptElementTypes.NAMESPACE_DECLARATION, ActionScriptElementTypes.INCLUDE_DIRECTIVE,
                                   ActionScriptElementTypes.USE_NAMESPACE_DIRECTIVE, TypeScriptElementTypes.EXPORT_ASSIGNMENT,
                                   JSElementTypes.TYPESCRIPT_TYPE_ALIAS, JSElementTypes.STATIC_BLOCK))

  /**
   * Every function kind, class and module, plus the TypeScript object and function types and the
   * Flow function type.
   */
  @JvmField
  val SCOPE_ELEMENTS: TokenSet = TokenSet.orSet(
    JSElementTypes.FUNCTIONS, CLASSES, MODULES,
    TokenSet.create(
      TypeScriptElementTypes.OBJECT_TYPE,
      TypeScriptElementTypes.FUNCTION_TYPE,
      FlowJSElementTypesImpl.FLOW_FUNCTION_TYPE
    )
  )

  @JvmField
  val OPERATIONS: TokenSet = TokenSet.orSet(JSTokenTypes.OPERATIONS, JSElementTypes.EQUAL_SIGNS)

  /**
   * Same TokenSet instance as JSElementTypes.ASSIGNMENT_OPERATIONS, not a copy.
   */
  @JvmField
  val ASSIGNMENT_OPERATIONS: TokenSet = JSElementTypes.ASSIGNMENT_OPERATIONS

  @JvmField
  val CASE_CLAUSES: TokenSet = TokenSet.forAllMatching { it: IElementType ->
    it is JSCaseClauseElementType
  }

  /**
   * JSParameterElementType instances matched by class, plus the destructuring and ActionScript
   * parameter types, which are named explicitly.
   */
  @JvmField
  val PARAMETERS: TokenSet = TokenSet.orSet(TokenSet.forAllMatching { it: IElementType ->
    it is JSParameterElementType
  }, TokenSet.create(
    JSElementTypes.DESTRUCTURING_PARAMETER,
    ActionScriptElementTypes.ACTIONSCRIPT_PARAMETER))


  /**
   * Includes PARAMETERS, so every parameter type also counts as a variable; BODY_VARIABLES removes
   * them again.
   */
  @JvmField
  val VARIABLES: TokenSet = TokenSet.orSet(TokenSet.forAllMatching { it: IElementType ->
    it is JSVariableElementType || it is TypeScriptVariableElementType
  },
                                           PARAMETERS)

  /**
   * Set difference: a type in both sets, such as DESTRUCTURING_PARAMETER, is dropped, leaving only
   * the variable types that are not parameters.
   */
  @JvmField
  val BODY_VARIABLES: TokenSet = TokenSet.andNot(VARIABLES, PARAMETERS)

  @JvmField
  val ARGUMENT_LISTS: TokenSet = TokenSet.forAllMatching { it: IElementType ->
    it is JSArgumentListElementType
  }

  /**
   * Widens JSElementTypes.EXPRESSIONS with every registered JSExpressionElementType, so expression
   * types missing from that fixed list still match.
   */
  @JvmField
  val EXPRESSIONS: TokenSet =
    TokenSet.orSet(TokenSet.forAllMatching { it: IElementType ->
                     it is JSExpressionElementType
                   }, JSElementTypes.EXPRESSIONS)

  /**
   * Subset of EMBEDDED_CONTENTS: the same class test, then only the types whose isModule flag is
   * true.
   */
  @JvmField
  val MODULE_EMBEDDED_CONTENTS: TokenSet = TokenSet.forAllMatching { elementType: IElementType ->
    elementType is JSEmbeddedBlockElementType && elementType.isModule
  }

  @JvmField
  val EMBEDDED_CONTENTS: TokenSet = TokenSet.forAllMatching { obj: IElementType ->
    obj is JSEmbeddedBlockElementType
  }

  /**
   * Destructuring element types with any type argument, plus destructuring parameter types.
   */
  @JvmField
  val DESTRUCTURING_ELEMENTS: TokenSet = TokenSet.forAllMatching { elementType: IElementType ->
    elementType is JSDestructuringElementElementType<*> || elementType is JSDestructuringParameterElementType
  }

  /**
   * Union of the variables (parameters included), the destructuring elements and EMPTY_EXPRESSION.
   */
  @JvmField
  val INITIALIZER_OWNERS: TokenSet = TokenSet.orSet(VARIABLES, DESTRUCTURING_ELEMENTS, TokenSet.create(
    JSElementTypes.EMPTY_EXPRESSION))

  /**
   * Getter with no backing field: each read calls forAllMatching again. It keeps class element
   * types plus the TypeScript interface and enum types, which are compared by identity to the
   * JSElementTypes fields.
   */
  private val classTokenSet: TokenSet
    get() {
      return TokenSet.forAllMatching { elementType: IElementType ->
        elementType is JSClassElementTypeBase<*> || elementType == JSElementTypes.TYPESCRIPT_INTERFACE || elementType == JSElementTypes.TYPESCRIPT_ENUM
      }
    }
}
