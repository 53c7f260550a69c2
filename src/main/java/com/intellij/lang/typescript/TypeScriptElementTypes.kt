/*
 * Holds the TypeScript and JSDoc element types as single shared instances, each created once when
 * the object is first accessed and exposed as a static field through @JvmField so Java code reads
 * it directly. The individual fields are then combined into TokenSet groups: type expressions,
 * type members, imports, fields and class-like declarations. Callers can test a node's element
 * type against these groups with one membership check. A Kotlin object initializes its properties
 * from top to bottom, so every grouping must be declared below the fields it references, and the
 * private array must come before the set built from it.
 */
package com.intellij.lang.typescript

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.flow.flowJSElementTypes
import com.intellij.lang.javascript.jsElementTypes
import com.intellij.lang.javascript.psi.JSElementType
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.JSDocDecoratedType
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionType
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAwaitedType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptBooleanLiteralType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNumberLiteralType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType
import com.intellij.lang.javascript.types.TsxTagTypeArgumentListElementType
import com.intellij.lang.javascript.types.TypeScriptArrayTypeElementType
import com.intellij.lang.javascript.types.TypeScriptAwaitedTypeElementType
import com.intellij.lang.javascript.types.TypeScriptBooleanLiteralTypeElementType
import com.intellij.lang.javascript.types.TypeScriptConditionalTypeElementType
import com.intellij.lang.javascript.types.TypeScriptConstTypeElementType
import com.intellij.lang.javascript.types.TypeScriptEntityNameElementType
import com.intellij.lang.javascript.types.TypeScriptEnumFieldElementType
import com.intellij.lang.javascript.types.TypeScriptEnumFieldStatementElementType
import com.intellij.lang.javascript.types.TypeScriptExportAssignmentElementType
import com.intellij.lang.javascript.types.TypeScriptExternalModuleReferenceElementType
import com.intellij.lang.javascript.types.TypeScriptFieldElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionTypeElementType
import com.intellij.lang.javascript.types.TypeScriptGlobalModuleExportDeclarationElementType
import com.intellij.lang.javascript.types.TypeScriptImplicitModuleElementType
import com.intellij.lang.javascript.types.TypeScriptImportStatementElementType
import com.intellij.lang.javascript.types.TypeScriptIndexSignatureElementType
import com.intellij.lang.javascript.types.TypeScriptIndexedAccessTypeElementType
import com.intellij.lang.javascript.types.TypeScriptInferTypeElementType
import com.intellij.lang.javascript.types.TypeScriptMappedTypeElementType
import com.intellij.lang.javascript.types.TypeScriptMappedTypeParameterElementType
import com.intellij.lang.javascript.types.TypeScriptNamedGenericArgumentTypeElementType
import com.intellij.lang.javascript.types.TypeScriptNumberLiteralTypeElementType
import com.intellij.lang.javascript.types.TypeScriptObjectTypeElementType
import com.intellij.lang.javascript.types.TypeScriptParameterElementType
import com.intellij.lang.javascript.types.TypeScriptParameterListElementType
import com.intellij.lang.javascript.types.TypeScriptPropertySignatureElementType
import com.intellij.lang.javascript.types.TypeScriptSingleTypeElementType
import com.intellij.lang.javascript.types.TypeScriptStringLiteralTypeElementType
import com.intellij.lang.javascript.types.TypeScriptTemplateLiteralTypeElementType
import com.intellij.lang.javascript.types.TypeScriptThisTypeElementType
import com.intellij.lang.javascript.types.TypeScriptTupleMemberElementType
import com.intellij.lang.javascript.types.TypeScriptTupleTypeElementType
import com.intellij.lang.javascript.types.TypeScriptTypeArgumentListElementType
import com.intellij.lang.javascript.types.TypeScriptTypeElementType
import com.intellij.lang.javascript.types.TypeScriptTypeOperatorElementType
import com.intellij.lang.javascript.types.TypeScriptTypeParameterConstraintElementType
import com.intellij.lang.javascript.types.TypeScriptTypeParameterDefaultElementType
import com.intellij.lang.javascript.types.TypeScriptTypeParameterElementType
import com.intellij.lang.javascript.types.TypeScriptTypeParameterListElementType
import com.intellij.lang.javascript.types.TypeScriptTypePredicateElementType
import com.intellij.lang.javascript.types.TypeScriptTypeofTypeElementType
import com.intellij.lang.javascript.types.TypeScriptUnionOrIntersectionTypeElementType
import com.intellij.lang.javascript.types.TypeScriptVariableElementType
import com.intellij.lang.javascript.types.TypescriptParenthesizedTypeElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocDecoratedTypeElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocFunctionTypeElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocFunctionTypeParameterElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocPropertySignatureElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocSingleTypeElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocTupleTypeElementType
import com.intellij.lang.typescript.psi.TypeScriptEntityName
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference
import com.intellij.psi.tree.TokenSet

/**
 * Each field is constructed exactly once, while this object initializes, so every reference to a
 * field such as OBJECT_TYPE from any caller yields the same instance.
 */
object TypeScriptElementTypes {

    /**
     * Three distinct element types share the JSVariable PSI interface here, so the PSI class alone
     * cannot tell them apart. TYPESCRIPT_FIELDS groups only the field and enum-field kinds, so a
     * node typed TYPESCRIPT_VARIABLE is not in that set.
     */
    @JvmField val TYPESCRIPT_VARIABLE: JSElementType<JSVariable> = TypeScriptVariableElementType()
    @JvmField val TYPESCRIPT_FIELD: JSElementType<JSVariable> = TypeScriptFieldElementType()
    @JvmField val TYPESCRIPT_ENUM_FIELD: JSElementType<JSVariable> = TypeScriptEnumFieldElementType()
    @JvmField val TYPESCRIPT_PARAMETER: JSElementType<JSParameter> = TypeScriptParameterElementType()
    @JvmField val TYPESCRIPT_IMPORT_STATEMENT: JSElementType<TypeScriptImportStatement> = TypeScriptImportStatementElementType()
    /**
     * Every field declared as TypeScriptTypeElementType is listed in TYPES_ARRAY below. That array
     * is typed Array<JSElementType<*>>, so these fields must stay assignable to JSElementType or
     * the array stops compiling.
     */
    @JvmField val OBJECT_TYPE: TypeScriptTypeElementType<TypeScriptObjectType> = TypeScriptObjectTypeElementType()
    @JvmField val TUPLE_TYPE: TypeScriptTypeElementType<TypeScriptTupleType> = TypeScriptTupleTypeElementType()
    @JvmField val THIS_TYPE: TypeScriptTypeElementType<TypeScriptThisType> = TypeScriptThisTypeElementType()
    @JvmField val UNION_OR_INTERSECTION_TYPE: TypeScriptTypeElementType<TypeScriptUnionOrIntersectionType> = TypeScriptUnionOrIntersectionTypeElementType()
    @JvmField val CONDITIONAL_TYPE: TypeScriptTypeElementType<TypeScriptConditionalType> = TypeScriptConditionalTypeElementType()
    @JvmField val INFER_TYPE: TypeScriptTypeElementType<TypeScriptInferType> = TypeScriptInferTypeElementType()
    @JvmField val CONST_TYPE: TypeScriptTypeElementType<TypeScriptConstType> = TypeScriptConstTypeElementType()
    /**
     * Property signatures join INDEX_SIGNATURE and JSDOC_PROPERTY_SIGNATURE in TYPE_MEMBERS rather
     * than in TYPESCRIPT_TYPES, because they are members of an object type, not types themselves.
     */
    @JvmField val PROPERTY_SIGNATURE: JSElementType<TypeScriptPropertySignature> = TypeScriptPropertySignatureElementType()
    /**
     * Type parameter lists and type parameters are plain JSElementType fields and are left out of
     * every TokenSet in this object.
     */
    @JvmField val TYPE_PARAMETER_LIST: JSElementType<TypeScriptTypeParameterList> = TypeScriptTypeParameterListElementType()
    @JvmField val TYPE_PARAMETER: JSElementType<TypeScriptTypeParameter> = TypeScriptTypeParameterElementType()
    @JvmField val SINGLE_TYPE: TypeScriptTypeElementType<TypeScriptSingleType> = TypeScriptSingleTypeElementType()
    @JvmField val TYPE_ARGUMENT_LIST: JSElementType<TypeScriptTypeArgumentList> = TypeScriptTypeArgumentListElementType()
    /**
     * This element type shares the TypeScriptTypeArgumentList PSI interface with
     * TYPE_ARGUMENT_LIST but is a separate instance, so type argument lists on TSX tags can be
     * told apart from other type argument lists by element type alone.
     */
    @JvmField val TSX_TAG_TYPE_ARGUMENT_LIST: JSElementType<TypeScriptTypeArgumentList> = TsxTagTypeArgumentListElementType()
    @JvmField val IMPLICIT_MODULE: JSElementType<TypeScriptImplicitModule> = TypeScriptImplicitModuleElementType()
    @JvmField val EXPORT_ASSIGNMENT: JSElementType<TypeScriptExportAssignment> = TypeScriptExportAssignmentElementType()
    @JvmField val INDEX_SIGNATURE: JSElementType<TypeScriptIndexSignature> = TypeScriptIndexSignatureElementType()
    @JvmField val TYPE_PREDICATE: TypeScriptTypeElementType<TypeScriptTypePredicate> = TypeScriptTypePredicateElementType()
    @JvmField val ARRAY_TYPE: TypeScriptTypeElementType<TypeScriptArrayType> = TypeScriptArrayTypeElementType()
    @JvmField val STRING_LITERAL_TYPE: TypeScriptTypeElementType<TypeScriptStringLiteralType> = TypeScriptStringLiteralTypeElementType()
    @JvmField val NUMBER_LITERAL_TYPE: TypeScriptTypeElementType<TypeScriptNumberLiteralType> = TypeScriptNumberLiteralTypeElementType()
    @JvmField val BOOLEAN_LITERAL_TYPE: TypeScriptTypeElementType<TypeScriptBooleanLiteralType> = TypeScriptBooleanLiteralTypeElementType()
    @JvmField val TYPEOF_TYPE: TypeScriptTypeElementType<TypeScriptTypeofType> = TypeScriptTypeofTypeElementType()
    @JvmField val FUNCTION_TYPE: TypeScriptTypeElementType<TypeScriptFunctionType> = TypeScriptFunctionTypeElementType()
    @JvmField val TYPE_OPERATOR: TypeScriptTypeElementType<TypeScriptTypeOperator> = TypeScriptTypeOperatorElementType()
    @JvmField val AWAITED_TYPE: TypeScriptTypeElementType<TypeScriptAwaitedType> = TypeScriptAwaitedTypeElementType()
    @JvmField val NAMED_GENERIC_ARG: TypeScriptTypeElementType<TypeScriptNamedGenericArgumentType> = TypeScriptNamedGenericArgumentTypeElementType()
    @JvmField val INDEXED_ACCESS_TYPE: TypeScriptTypeElementType<TypeScriptIndexedAccessType> = TypeScriptIndexedAccessTypeElementType()
    @JvmField val MAPPED_TYPE: TypeScriptTypeElementType<TypeScriptMappedType> = TypeScriptMappedTypeElementType()
    /**
     * The parenthesized form is its own entry in TYPES_ARRAY, so a node for (A | B) matches
     * TYPESCRIPT_TYPES directly without unwrapping to the union inside.
     */
    @JvmField val PARENTHESIZED: TypeScriptTypeElementType<TypeScriptParenthesizedType> = TypescriptParenthesizedTypeElementType()

    /**
     * None of the JSElementType fields from here down to ENUM_FIELD_STATEMENT appears in any
     * TokenSet built at the bottom of this object.
     */
    @JvmField val MAPPED_TYPE_PARAMETER: JSElementType<TypeScriptMappedTypeParameter> = TypeScriptMappedTypeParameterElementType()
    @JvmField val EXTERNAL_MODULE_REFERENCE: JSElementType<TypeScriptExternalModuleReference> = TypeScriptExternalModuleReferenceElementType()
    @JvmField val ENTITY_NAME: JSElementType<TypeScriptEntityName> = TypeScriptEntityNameElementType()
    @JvmField val TYPESCRIPT_PARAMETER_LIST: JSElementType<JSParameterList> = TypeScriptParameterListElementType()
    @JvmField val TYPESCRIPT_GLOBAL_MODULE_EXPORT: JSElementType<TypeScriptGlobalModuleExportDeclaration> = TypeScriptGlobalModuleExportDeclarationElementType()

    @JvmField val TYPE_PARAMETER_DEFAULT = TypeScriptTypeParameterDefaultElementType()
    @JvmField val TYPE_PARAMETER_CONSTRAINT = TypeScriptTypeParameterConstraintElementType()

    @JvmField val TUPLE_MEMBER_ELEMENT = TypeScriptTupleMemberElementType()

    /**
     * This element type is typed by the JSVarStatement that holds enum members, while
     * TYPESCRIPT_ENUM_FIELD is typed by the JSVariable for each member, so the two are kept
     * separate.
     */
    @JvmField val ENUM_FIELD_STATEMENT: JSElementType<JSVarStatement> = TypeScriptEnumFieldStatementElementType()

    /**
     * Although its type is inferred, this field is listed in TYPES_ARRAY, so its class must be a
     * JSElementType subtype for that array to accept it.
     */
    @JvmField val TEMPLATE_LITERAL_TYPE  = TypeScriptTemplateLiteralTypeElementType()

    /**
     * The JSDoc function type parameter is not in any TokenSet here, while the JSDoc function type
     * that contains it is in TYPESCRIPT_TYPES.
     */
    @JvmField val JSDOC_FUNCTION_TYPE_PARAMETER: JSElementType<JSDocFunctionTypeParameter> = JSDocFunctionTypeParameterElementType()

    /**
     * The JSDoc function, decorated, tuple and single types are all listed in TYPES_ARRAY, so a
     * JSDoc type expression passes the same TYPESCRIPT_TYPES check as a TypeScript one.
     */
    @JvmField val JSDOC_FUNCTION_TYPE: TypeScriptTypeElementType<JSDocFunctionType> = JSDocFunctionTypeElementType()
    @JvmField val JSDOC_DECORATED_TYPE: TypeScriptTypeElementType<JSDocDecoratedType> = JSDocDecoratedTypeElementType()
    @JvmField val JSDOC_TUPLE_TYPE = JSDocTupleTypeElementType()
    /**
     * Unlike the JSDoc type fields around it, JSDOC_PROPERTY_SIGNATURE goes into TYPE_MEMBERS, not
     * into TYPESCRIPT_TYPES.
     */
    @JvmField val JSDOC_PROPERTY_SIGNATURE = JSDocPropertySignatureElementType()
    @JvmField val JSDOC_SINGLE_TYPE = JSDocSingleTypeElementType()

    /**
     * This array is the only source of TYPESCRIPT_TYPES and lists 26 entries. A new type field is
     * not a member of that set until it is added here. Because Kotlin reads these fields in
     * declaration order, every entry must be declared above this array; an entry declared below it
     * would still be null when the array is built. Set membership ignores order, so entries can be
     * rearranged freely.
     */
    private val TYPES_ARRAY: Array<JSElementType<*>> = arrayOf(
            FUNCTION_TYPE,
            OBJECT_TYPE,
            SINGLE_TYPE,
            ARRAY_TYPE,
            STRING_LITERAL_TYPE,
            NUMBER_LITERAL_TYPE,
            BOOLEAN_LITERAL_TYPE,
            TYPEOF_TYPE,
            TUPLE_TYPE,
            THIS_TYPE,
            TYPE_OPERATOR,
            MAPPED_TYPE,
            INDEXED_ACCESS_TYPE,
            UNION_OR_INTERSECTION_TYPE,
            CONDITIONAL_TYPE,
            INFER_TYPE,
            TYPE_PREDICATE,
            NAMED_GENERIC_ARG,
            CONST_TYPE,
            PARENTHESIZED,
            AWAITED_TYPE,
            TEMPLATE_LITERAL_TYPE,
            JSDOC_FUNCTION_TYPE,
            JSDOC_DECORATED_TYPE,
            JSDOC_TUPLE_TYPE,
            JSDOC_SINGLE_TYPE
    )

    /**
     * Call signatures and function signatures come from the shared JS registry, and the Flow
     * function signature is included as well. A Flow function signature node therefore counts as a
     * callable type member and, through the union below, as a type member.
     */
    @JvmField val CALLABLE_TYPE_MEMBERS = TokenSet.create(jsElementTypes.callSignature, jsElementTypes.functionSignature, flowJSElementTypes.flowFunctionSignature)
    /**
     * The union adds the three non-callable member kinds to the callable set, giving six element
     * types in total. A call-signature node matches both this set and CALLABLE_TYPE_MEMBERS, while
     * an INDEX_SIGNATURE node matches only this one. This set must stay below
     * CALLABLE_TYPE_MEMBERS, which it reads while being built.
     */
    @JvmField val TYPE_MEMBERS = TokenSet.orSet(TokenSet.create(INDEX_SIGNATURE, PROPERTY_SIGNATURE, JSDOC_PROPERTY_SIGNATURE), CALLABLE_TYPE_MEMBERS)
    /**
     * The JS import declaration and the TypeScript import statement are grouped so that one check
     * covers both import forms.
     */
    @JvmField val TYPESCRIPT_IMPORTS = TokenSet.create(JSElementTypes.IMPORT_DECLARATION, TYPESCRIPT_IMPORT_STATEMENT)
    /**
     * The spread operator passes each array element as a separate vararg to TokenSet.create. This
     * set must stay below TYPES_ARRAY, which must already be filled when this set is built.
     */
    @JvmField val TYPESCRIPT_TYPES = TokenSet.create(*TYPES_ARRAY)
    /**
     * Only the field and enum-field kinds are grouped here; TYPESCRIPT_VARIABLE and
     * TYPESCRIPT_PARAMETER are excluded, even though TYPESCRIPT_VARIABLE shares the JSVariable PSI
     * interface.
     */
    @JvmField val TYPESCRIPT_FIELDS = TokenSet.create(TYPESCRIPT_FIELD, TYPESCRIPT_ENUM_FIELD)
    /**
     * Five declaration kinds from JSElementTypes count as class-like, and type aliases and
     * interfaces are included alongside classes and enums.
     */
    @JvmField val CLASS_LIKE_TYPES = TokenSet.create(JSElementTypes.TYPESCRIPT_ENUM, JSElementTypes.TYPESCRIPT_CLASS_EXPRESSION, JSElementTypes.TYPESCRIPT_CLASS, JSElementTypes.TYPESCRIPT_TYPE_ALIAS, JSElementTypes.TYPESCRIPT_INTERFACE)
}
