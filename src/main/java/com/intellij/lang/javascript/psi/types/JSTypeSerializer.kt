/*
 * Turns JSType values and their parts into a compact character string and reads them back through
 * a CharacterIterator, so that types can be stored as text and rebuilt later. Each serialized type
 * is a start character, then a registered id string that selects a constructor from
 * JS_TYPE_CONSTRUCTORS, then the payload the type writes with its own serialize method. Nested
 * types and record members recurse through the same serializers. Strings and integers end in SEP,
 * while booleans and context tags are single characters, so writers and readers must handle fields
 * in the same order. The id tables are filled once in the init block and shared by every reader
 * and writer.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSRecordType.CallSignature
import com.intellij.lang.javascript.psi.JSRecordType.ComputedMember
import com.intellij.lang.javascript.psi.JSRecordType.FunctionMember
import com.intellij.lang.javascript.psi.JSRecordType.IndexSignature
import com.intellij.lang.javascript.psi.JSRecordType.PropertySignature
import com.intellij.lang.javascript.psi.JSRecordType.TypeMember
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.types.evaluable.ES6ImportCallType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyIndexedAccessType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyTypeofType
import com.intellij.lang.javascript.psi.types.evaluable.JSBestChoiceTypeImpl
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSModuleReferenceType
import com.intellij.lang.javascript.psi.types.evaluable.JSNumericIndexerAccessType
import com.intellij.lang.javascript.psi.types.evaluable.JSObjectLiteralExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSReturnedExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSStubBasedExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSThisType
import com.intellij.lang.javascript.psi.types.evaluable.JSUnwrapPromiseType
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.JSIntType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveReadonlyArrayType
import com.intellij.lang.javascript.psi.types.primitives.JSStringTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.JSUintType
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptIntrinsicJSTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverTypeImpl
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.ComputedPropertySignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.FunctionSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import java.text.CharacterIterator

/**
 * Kotlin initializes this object's properties in textual order and then runs the init block, so
 * the two registry maps must stay declared above the init block, and each list serializer must
 * stay below the element serializer it wraps.
 */
object JSTypeSerializer {
    /**
     * Terminator written after every string and integer field; readString and readInt stop at it
     * and then step past it.
     */
    private const val SEP = 0x1E.toChar()
    private const val UNIT_SEP = 0x1F.toChar()
    /**
     * Put by writeString before any character found in SPECIAL_CHARS; readString drops it and
     * appends the following character as is, even if that character is SEP.
     */
    private const val ESCAPE_CHAR = 0x1B.toChar()
    private const val SPECIAL_CHARS = ""
    /**
     * Maps a type id string to the function that reads the rest of that type from the stream; only
     * registerJSTypeClass writes to it.
     */
    private val JS_TYPE_CONSTRUCTORS: HashMap<String, (JSTypeSource, CharacterIterator) -> JSType> = HashMap()
    /**
     * Reverse map from runtime class to id; lookups use value.javaClass, so a subclass that was
     * not registered itself finds no id.
     */
    private val JS_TYPE_IDS: HashMap<Class<out JSType>, String> = HashMap()
    @JvmField
    val TYPE_SERIALIZER: JSTypeStreamSerializer<JSType> = object : JSTypeStreamSerializer<JSType> {
        override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSType {
            var r = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
            if (r == null) {
                Logger.getInstance(JSTypeSerializer::class.java).error("null type read")
                r = JSAnyType.get(typeSource)
            }
            return r
        }

        // Writes exactly what the nullable variant writes, so the output can be read back by
        // either serializer.
        override fun write(value: JSType, outputStream: StringBuilder) {
            NULLABLE_TYPE_SERIALIZER.write(value, outputStream)
        }
    }
    @JvmField
    val NULLABLE_TYPE_SERIALIZER: JSTypeStreamSerializer<JSType?> = object : JSTypeStreamSerializer<JSType?> {
        override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSType? {
            // 0x1D marks the start of a serialized type
            if (inputStream.current() != 0x1D.toChar()) throw JSTypeDeserializationException("Expected type start symbol")
            inputStream.next()
            // A SEP right after the start character is the null marker; it is consumed so that the
            // next field starts at the right place.
            if (inputStream.current() == SEP) {
                inputStream.next()
                return null
            }
            val jsTypeId = readString(inputStream)
            val constructor = JS_TYPE_CONSTRUCTORS[jsTypeId]
            // Reading stops on an unregistered id, since nothing else tells how long the payload
            // that follows is.
            if (constructor == null) throw JSTypeDeserializationException("No type constructor found: $jsTypeId")
            return constructor(typeSource, inputStream)
        }

        override fun write(value: JSType?, outputStream: StringBuilder) {
            outputStream.append(0x1D.toChar())
            if (value == null) {
                outputStream.append(SEP)
            } else {
                // Exact-class lookup; an unregistered class is logged and written under the id
                // "*", which the init block registers for the any type.
                var typeId = JS_TYPE_IDS[value.javaClass]
                if (typeId == null) {
                    Logger.getInstance(JSTypeSerializer::class.java)
                        .error("No serializer found for class ${value.javaClass}")
                    typeId = "*"
                }
                writeString(typeId, outputStream)
                // The type appends its own fields after the id, and its registered constructor
                // must read them back in the same order.
                value.serialize(outputStream)
            }
        }
    }
    @JvmField
    val TYPE_MEMBER_SERIALIZER: JSTypeStreamSerializer<TypeMember> = object : JSTypeStreamSerializer<TypeMember> {
        override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeMember {
            val type = inputStream.current()
            inputStream.next()
            when (type) {
                'p', 'f', 't' -> {
                    val memberName = readString(inputStream)
                    val isOptional = inputStream.current() == '?'
                    if (isOptional) inputStream.next()
                    val isReadonly = inputStream.current() == '@'
                    if (isReadonly) inputStream.next()
                    val isPrivateName = inputStream.current() == '#'
                    if (isPrivateName) inputStream.next()
                    // Each flag test only looks at the current character, so the tests must follow
                    // the order write emits them in; the depth after them begins with a digit or
                    // '-' and so is never taken for a flag.
                    val isNumericKey = inputStream.current() == 'N'
                    if (isNumericKey) inputStream.next()
                    val privateNameDepth = readInt(inputStream)
                    val jsType = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
                    // Function members get the private-name data but no numeric-key flag; computed
                    // members get only the name, type, optional and readonly flags; plain
                    // properties get every field plus an empty member source.
                    return when (type) {
                        'f' -> FunctionSignatureImpl(
                            memberName, jsType, isOptional, isReadonly, isPrivateName, privateNameDepth
                        )
                        't' -> ComputedPropertySignatureImpl(
                            memberName, jsType, isOptional, isReadonly, JSRecordMemberSourceFactory.createEmptySource()
                        )
                        else -> {
                            PropertySignatureImpl(
                                memberName, isPrivateName, privateNameDepth, isReadonly, jsType, null, isOptional, isNumericKey,
                                JSRecordMemberSourceFactory.createEmptySource()
                            )
                        }
                    }
                }
                'c' -> {
                    return CALL_SIGNATURE_SERIALIZER.read(typeSource, inputStream)
                }
                'i' -> {
                    return INDEX_SIGNATURE_SERIALIZER.read(typeSource, inputStream)
                }
                else -> throw JSTypeDeserializationException()
            }
        }

        override fun write(value: TypeMember, outputStream: StringBuilder) {
            if (value is PropertySignature) {
                val isFunctionSignature = value is FunctionMember
                val isComputedProperty = value is ComputedMember
                // FunctionMember is tested before ComputedMember, so a member that is both gets
                // the 'f' tag.
                outputStream.append(if (isFunctionSignature) 'f' else if (isComputedProperty) 't' else 'p')
                // A computed member's name is read from nameRef through a cast to
                // ComputedPropertySignatureImpl, so any other ComputedMember implementation fails
                // here with a ClassCastException; a null name fails at the !! below.
                val memberName = if (isComputedProperty
                ) (value as ComputedPropertySignatureImpl).nameRef
                else value.memberName
                writeString(memberName!!, outputStream)
                if (value.isOptional) outputStream.append('?')
                // isConst is written as the '@' flag, which the reader passes on as isReadonly.
                if (value.isConst) outputStream.append('@')
                if (value.isPrivateName) outputStream.append('#')
                // The 'N' flag is also written for a TypeScript property whose computed name is a
                // numeric literal expression, even when isNumericKey is false.
                if (value.isNumericKey
                    || (value as? TypeScriptPropertySignature)?.computedPropertyName?.isExpressionNumericLiteral == true
                ) outputStream.append('N')
                writeInt(value.privateNameDepth, outputStream)
                NULLABLE_TYPE_SERIALIZER.write(value.jsType, outputStream)
            } else if (value is CallSignature) {
                outputStream.append('c')
                CALL_SIGNATURE_SERIALIZER.write(value, outputStream)
            } else if (value is IndexSignature) {
                outputStream.append('i')
                INDEX_SIGNATURE_SERIALIZER.write(value, outputStream)
            } else throw IllegalArgumentException("Unknown TypeMember " + value.javaClass)
        }

    }
    @JvmField
    val INDEX_SIGNATURE_SERIALIZER: JSTypeStreamSerializer<IndexSignature> = object : JSTypeStreamSerializer<IndexSignature> {
        override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): IndexSignature {
            val typeParameter = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
            val typeReturn = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
            val isForComputedProp = readBoolean(inputStream)
            return IndexSignatureImpl(typeParameter, typeReturn, JSRecordMemberSourceFactory.createEmptySource(), isForComputedProp)
        }

        override fun write(value: IndexSignature, outputStream: StringBuilder) {
            NULLABLE_TYPE_SERIALIZER.write(value.memberParameterType, outputStream)
            NULLABLE_TYPE_SERIALIZER.write(value.memberType, outputStream)
            writeBoolean(value.isForComputedProperty, outputStream)
        }
    }

    @JvmField
    val CALL_SIGNATURE_SERIALIZER: JSTypeStreamSerializer<CallSignature> = object : JSTypeStreamSerializer<CallSignature> {
        override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): CallSignature {
            val hasNew = readBoolean(inputStream)
            val type = TYPE_SERIALIZER.read(typeSource, inputStream)
            // A type that is not a function type is logged and replaced by an empty function type
            // for the same source, so read still returns a usable signature.
            if (type !is JSFunctionType) Logger.getInstance(JSTypeSerializer::class.java).error("function type expected")
            return CallSignatureImpl(hasNew, if (type is JSFunctionType) type else JSFunctionTypeImpl(typeSource, emptyList(), null))
        }

        override fun write(value: CallSignature, outputStream: StringBuilder) {
            writeBoolean(value.hasNew(), outputStream)
            val functionType = value.functionType
            TYPE_SERIALIZER.write(functionType, outputStream)
        }

    }
    /**
     * These list serializers capture their element serializers at initialization, which is why
     * each is declared after the one it wraps.
     */
    @JvmField
    val TYPE_MEMBERS_SERIALIZER = createListSerializer(TYPE_MEMBER_SERIALIZER)
    @JvmField
    val TYPES_SERIALIZER = createListSerializer(NULLABLE_TYPE_SERIALIZER)
    /**
     * Layout: the optional, rest and has-name flags, the name only when has-name is 't', then the
     * nullable parameter type. Example: a required, non-rest parameter named a with no type is
     * 'f', 'f', 't', a, SEP, start character, SEP.
     */
    private val PARAMETER_TYPE_DECORATOR_SERIALIZER: JSTypeStreamSerializer<JSParameterTypeDecorator> =
        object : JSTypeStreamSerializer<JSParameterTypeDecorator> {
            override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSParameterTypeDecorator {
                val isOptional = readBoolean(inputStream)
                val isRest = readBoolean(inputStream)
                val hasName = readBoolean(inputStream)
                val name = if (hasName) readString(inputStream) else null
                val jsType = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
                return JSParameterTypeDecoratorImpl(name, jsType, isOptional, isRest, true)
            }

            override fun write(value: JSParameterTypeDecorator, outputStream: StringBuilder) {
                writeBoolean(value.isOptional, outputStream)
                writeBoolean(value.isRest, outputStream)
                val name = value.name
                val hasName = name != null
                writeBoolean(hasName, outputStream)
                // The name != null test repeats hasName so that the compiler can treat name as
                // non-null in writeString.
                if (hasName && name != null) writeString(name, outputStream)
                NULLABLE_TYPE_SERIALIZER.write(value.simpleType, outputStream)
            }

        }
    @JvmField
    val PARAMETER_LIST = createListSerializer(PARAMETER_TYPE_DECORATOR_SERIALIZER)
    @JvmField
    val STRING_LIST = createListSerializer(object : JSTypeStreamSerializer<String> {
        override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): String {
            return readString(inputStream)
        }

        override fun write(value: String, outputStream: StringBuilder) {
            writeString(value, outputStream)
        }

    })

    @JvmStatic
    fun readTypeContext(inputStream: CharacterIterator): JSTypeContext {
        val type = inputStream.current()
        inputStream.next()
        when (type) {
            's' -> return JSTypeContext.STATIC
            'i' -> return JSTypeContext.INSTANCE
            'p' -> return JSTypeContext.PROTOTYPE
            'u' -> return JSTypeContext.UNKNOWN
            else ->
                throw JSTypeDeserializationException()
        }
    }

    @JvmStatic
    fun writeTypeContext(typeContext: JSTypeContext, builder: StringBuilder): Unit {
        when (typeContext) {
            JSTypeContext.PROTOTYPE ->
                builder.append('p')
            JSTypeContext.STATIC ->
                builder.append('s')
            JSTypeContext.INSTANCE ->
                builder.append('i')
            JSTypeContext.UNKNOWN ->
                builder.append('u')
        }
    }

    @JvmStatic
    fun writeGenericId(id: JSTypeGenericId, builder: StringBuilder): Unit {
        val isInfer = id is JSInferTypeId
        writeBoolean(isInfer, builder)
        writeString(id.name, builder)
    }

    @JvmStatic
    fun readGenericId(inputStream: CharacterIterator): JSTypeGenericId {
        val isInfer = readBoolean(inputStream)
        val name = readString(inputStream)
        if (isInfer)
            return JSTypeSubstitutor.InferStringGenericId(name)
        return JSTypeSubstitutor.StringGenericId(name)
    }

    @JvmStatic
    fun readBoolean(inputStream: CharacterIterator): Boolean {
        val type = inputStream.current()
        inputStream.next()
        when (type) {
            't' -> return true
            'f' -> return false
            else -> throw JSTypeDeserializationException()
        }
    }

    @JvmStatic
    fun writeBoolean(value: Boolean, builder: StringBuilder): Unit {
        builder.append(if (value) 't' else 'f')
    }

    @JvmStatic
    fun readString(inputStream: CharacterIterator): String {
        var sym = inputStream.current()
        val builder = StringBuilder()
        while (sym != SEP) {
            if (sym == ESCAPE_CHAR) sym = inputStream.next()
            builder.append(sym)
            sym = inputStream.next()
            // Reaching the iterator's end before any SEP means the string was cut off, and reading
            // stops with an exception.
            if (inputStream.index == inputStream.endIndex) throw JSTypeDeserializationException("expected separator, found EOF")
        }
        inputStream.next()
        return builder.toString()
    }

    @JvmStatic
    fun writeString(value: String, builder: StringBuilder) {
        // Fast path: the value is appended unchanged when it holds none of SPECIAL_CHARS;
        // otherwise each such character gets ESCAPE_CHAR in front of it.
        if (!StringUtil.containsAnyChar(value, SPECIAL_CHARS)) builder.append(value) else {
            for (c in value) {
                if (SPECIAL_CHARS.contains(c)) builder.append(ESCAPE_CHAR)
                builder.append(c)
            }
        }
        // The terminator is always written, so even an empty value takes one character.
        builder.append(SEP)
    }

    @JvmStatic
    fun readSegment(inputStream: CharacterIterator): Segment {
        val start = readInt(inputStream)
        val end = readInt(inputStream)
        return TextRange(start, end)
    }

    @JvmStatic
    fun writeSegment(value: Segment, builder: StringBuilder) {
        writeInt(value.startOffset, builder)
        writeInt(value.endOffset, builder)
    }

    @JvmStatic
    fun readInt(inputStream: CharacterIterator): Int {
        var sym = inputStream.current()
        val builder = StringBuilder()
        var first = true
        while (sym != SEP) {
            if (sym == CharacterIterator.DONE || !Character.isDigit(sym)) {
                if (!first || sym != '-') throw JSTypeDeserializationException()
                first = false
            }
            builder.append(sym)
            sym = inputStream.next()
        }
        inputStream.next()
        return builder.toString().toInt()
    }

    @JvmStatic
    fun writeInt(value: Int, builder: StringBuilder) {
        builder.append(value)
        builder.append(SEP)
    }

    /**
     * The list layout itself comes from JSTypeSerializerCreateListSerializerClosure; this only
     * wraps the given element serializer.
     */
    private fun <T> createListSerializer(elementSerializer: JSTypeStreamSerializer<T>): JSTypeStreamSerializer<List<T>> {
        return JSTypeSerializerCreateListSerializerClosure(elementSerializer)
    }

    /**
     * The class key comes from the reified type argument, so the type argument decides which
     * runtime class maps to the id.
     */
    private inline fun <reified T : JSType> registerJSTypeClass(
        id: String,
        noinline serializer: (JSTypeSource, CharacterIterator) -> T
    ) {
        registerJSTypeClass(id, T::class.java, serializer)
    }

    /**
     * Fills both maps for one id and class; a repeated id is logged, but both maps are still
     * updated, so the later constructor replaces the earlier one for that id.
     */
    private fun <T : JSType> registerJSTypeClass(
        id: String,
        clazz: Class<T>,
        serializer: (JSTypeSource, CharacterIterator) -> T
    ) {
        if (JS_TYPE_CONSTRUCTORS.containsKey(id)) Logger.getInstance(JSTypeSerializer::class.java)
            .error("$id alreadyRegistered. ${JS_TYPE_CONSTRUCTORS[id]}, ${clazz.name}")
        JS_TYPE_IDS[clazz] = id
        JS_TYPE_CONSTRUCTORS[id] = serializer
    }

    /**
     * Runs once when the object is first used; every type that can be written needs an entry here,
     * and the id chosen on write must lead back to a constructor that reads the same payload.
     */
    init {
        // The any type reads its own payload and ignores the type source.
        registerJSTypeClass("*") { _, stream -> JSAnyType.deserialize(stream) }
        registerJSTypeClass("?") { _, stream ->
            return@registerJSTypeClass if (readString(stream) == "") JSUnknownType.JS_INSTANCE else JSUnknownType.TS_INSTANCE
        }
        registerJSTypeClass<JSTypeImpl>("", JSTypeImplDeserializer)
        registerJSTypeClass<JSBooleanTypeImpl>("bool", JSBooleanTypeImplDeserializer)
        registerJSTypeClass<JSIntType>("int", JSIntTypeDeserializer)
        // The null, undefined and never types are rebuilt from the type source alone and read no
        // payload after their id.
        registerJSTypeClass("null") { typeSource, _ -> JSNamedTypeFactory.createNullType(typeSource) }
        registerJSTypeClass<JSNumberTypeImpl>("num", JSNumberTypeImplDeserializer)
        registerJSTypeClass<JSBigIntTypeImpl>("bint", JSBigIntTypeImplDeserializer)
        registerJSTypeClass<JSObjectType>("obj", JSObjectTypeDeserializer)
        registerJSTypeClass<JSPrimitiveArrayType>("parr", JSPrimitiveArrayTypeDeserializer)
        registerJSTypeClass<JSPrimitiveReadonlyArrayType>("prarr", JSPrimitiveReadonlyArrayTypeDeserializer)
        registerJSTypeClass<JSPrimitiveFunctionType>("pfun", JSPrimitiveFunctionTypeDeserializer)
        registerJSTypeClass<JSStringTypeImpl>("str", JSStringTypeImplDeserializer)
        registerJSTypeClass<JSSymbolTypeImpl>("", JSSymbolTypeImplDeserializer)
        registerJSTypeClass<JSUintType>("uint", JSUintTypeDeserializer)
        registerJSTypeClass("undef") { typeSource, _ -> JSNamedTypeFactory.createUndefinedType(typeSource) }
        registerJSTypeClass<JSVoidType>("void", JSVoidTypeDeserializer)
        // The cast makes TypeScriptNeverTypeImpl the inferred class key for this id.
        registerJSTypeClass("never") { typeSource, _ -> JSNamedTypeFactory.createNeverType(typeSource) as TypeScriptNeverTypeImpl }
        registerJSTypeClass<JSApplyCallType>("appcall", JSApplyCallTypeDeserializer)
        registerJSTypeClass<JSApplyNewType>("appnew", JSApplyNewTypeDeserializer)
        registerJSTypeClass<JSApplyTypeofType>("apptypeof", JSApplyTypeofTypeDeserializer)
        registerJSTypeClass<JSApplyIndexedAccessType>("appind", JSApplyIndexedAccessTypeDeserializer)
        registerJSTypeClass<JSArrayTypeImpl>("arr", JSArrayTypeImplDeserializer)
        registerJSTypeClass<JSReadonlyArrayTypeImpl>("rarr", JSReadonlyArrayTypeImplDeserializer)
        registerJSTypeClass<JSBooleanLiteralTypeImpl>("blit", JSBooleanLiteralTypeImplDeserializer)
        registerJSTypeClass<JSCompositeTypeImpl>("comp", JSCompositeTypeImplDeserializer)
        registerJSTypeClass<JSIntersectionTypeImpl>("inter", JSIntersectionTypeImplDeserializer)
        registerJSTypeClass<JSFunctionTypeImpl>("", JSFunctionTypeImplDeserializer)
        registerJSTypeClass<TypeScriptJSFunctionTypeImpl>("tsfun", TypeScriptJSFunctionTypeImplDeserializer)
        registerJSTypeClass<JSImportType>("", JSImportTypeDeserializer)
        registerJSTypeClass<JSGenericParameterImpl>("gpam", JSGenericParameterImplDeserializer)
        registerJSTypeClass<TypeScriptGenericParameterImpl>("", TypeScriptGenericParameterImplDeserializer)
        registerJSTypeClass<JSGenericTypeImpl>("gtype", JSGenericTypeImplDeserializer)
        registerJSTypeClass<JSNamedTypeSubstitutorType>("gnam", JSNamedTypeSubstitutorTypeDeserializer)
        registerJSTypeClass<JSIterableComponentTypeImpl>("iter", JSIterableComponentTypeImplDeserializer)
        registerJSTypeClass<JSRestTypeImpl>("rest", JSRestTypeImplDeserializer)
        registerJSTypeClass<JSNumberLiteralTypeImpl>("numlit", JSNumberLiteralTypeImplDeserializer)
        registerJSTypeClass<JSBigIntLiteralTypeImpl>("bintlit", JSBigIntLiteralTypeImplDeserializer)
        registerJSTypeClass<JSRecordTypeImpl>("rec", JSRecordTypeImplDeserializer)
        registerJSTypeClass<JSReferenceType>("ref", JSReferenceTypeDeserializer)
        registerJSTypeClass<JSQualifiedReferenceType>("qref", JSQualifiedReferenceTypeDeserializer)
        registerJSTypeClass<JSNumericIndexerAccessType>("", JSNumericIndexerAccessTypeDeserializer)
        registerJSTypeClass<JSRequireCallExpressionType>("req", JSRequireCallExpressionTypeDeserializer)
        registerJSTypeClass<JSModuleReferenceType>("mod", JSModuleReferenceTypeDeserializer)
        registerJSTypeClass<JSSimpleRecordTypeImpl>("srec", JSSimpleRecordTypeImplDeserializer)
        registerJSTypeClass<JSStringLiteralTypeImpl>("strlit", JSStringLiteralTypeImplDeserializer)
        registerJSTypeClass<JSTupleTypeImpl>("", JSTupleTypeImplDeserializer)
        registerJSTypeClass<JSTypeofTypeImpl>("typeof", JSTypeofTypeImplDeserializer)
        registerJSTypeClass<JSContextualTypeOfImpl>("ctypeof", JSContextualTypeOfImplDeserializer)
        registerJSTypeClass<JSWidenType>("widen", JSWidenTypeDeserializer)
        registerJSTypeClass<JSUniqueSymbolTypeImpl>("usym", JSUniqueSymbolTypeImplDeserializer)
        registerJSTypeClass<JSTopLevelNamespace>("topl", JSTopLevelNamespaceDeserializer)
        registerJSTypeClass<JSThisType>("this", JSThisTypeDeserializer)
        registerJSTypeClass<JSSpreadTypeImpl>("", JSSpreadTypeImplDeserializer)
        registerJSTypeClass<JSReturnedExpressionType>("", JSReturnedExpressionTypeDeserializer)
        registerJSTypeClass<JSStubBasedExpressionType>("expr", JSStubBasedExpressionTypeDeserializer)
        registerJSTypeClass<JSAsyncReturnType>("aret", JSAsyncReturnTypeDeserializer)
        registerJSTypeClass<JSGeneratorReturnType>("iret", JSGeneratorReturnTypeDeserializer)
        registerJSTypeClass<JSModuleTypeImpl>("modt", JSModuleTypeImplDeserializer)
        registerJSTypeClass<JSBestChoiceTypeImpl>("", JSBestChoiceTypeImplDeserializer)
        registerJSTypeClass<JSUnwrapPromiseType>("", JSUnwrapPromiseTypeDeserializer)
        registerJSTypeClass<ES6ImportCallType>("", ES6ImportCallTypeDeserializer)
        registerJSTypeClass<TypeScriptObjectJSTypeImpl>("", TypeScriptObjectJSTypeImplDeserializer)
        registerJSTypeClass<JSClassExpressionType>("", JSClassExpressionTypeDeserializer)
        registerJSTypeClass<JSObjectLiteralExpressionType>("", JSObjectLiteralExpressionTypeDeserializer)
        registerJSTypeClass<TypeScriptTypeOperatorJSTypeImpl>("top", TypeScriptTypeOperatorJSTypeImplDeserializer)
        registerJSTypeClass<JSTypeKeyTypeImpl>("", JSTypeKeyTypeImplDeserializer)
        registerJSTypeClass<JSTypeNumericKeyTypeImpl>("", JSTypeNumericKeyTypeImplDeserializer)
        registerJSTypeClass<TypeScriptStringMappingTypeImpl>("", TypeScriptStringMappingTypeImplDeserializer)
        registerJSTypeClass<TypeScriptIndexedAccessJSTypeImpl>("idx", TypeScriptIndexedAccessJSTypeImplDeserializer)
        registerJSTypeClass<TypeScriptTypeOfJSTypeImpl>("tstot", TypeScriptTypeOfJSTypeImplDeserializer)
        registerJSTypeClass<TypeScriptMappedJSTypeImpl>("tsmap", TypeScriptMappedJSTypeImplDeserializer)
        registerJSTypeClass<TypeScriptGenericThisTypeImpl>("tsthis", TypeScriptGenericThisTypeImplDeserializer)
        registerJSTypeClass<TypeScriptGenericDeclarationTypeImpl>("", TypeScriptGenericDeclarationTypeImplDeserializer)
        registerJSTypeClass<TypeScriptConditionalTypeGenericParameterImpl>("tscondg", TypeScriptConditionalTypeGenericParameterImplDeserializer)
        registerJSTypeClass<TypeScriptMappedTypeGenericParameterImpl>("tsmapg", TypeScriptMappedTypeGenericParameterImplDeserializer)
        registerJSTypeClass<TypeScriptConditionalTypeJSTypeImpl>("tscond", TypeScriptConditionalTypeJSTypeImplDeserializer)
        registerJSTypeClass<TypeScriptTypePredicateTypeImpl>("tspred", TypeScriptTypePredicateTypeImplDeserializer)
        registerJSTypeClass<JSTaggedLiteralKeyTypeImpl>("jltag", JSTaggedLiteralKeyTypeImplDeserializer)
        registerJSTypeClass<TypeScriptTemplateLiteralJSTypeImpl>("", TypeScriptTemplateLiteralJSTypeImplDeserializer)
        registerJSTypeClass<TypeScriptIntrinsicJSTypeImpl>("tsintr", TypeScriptIntrinsicJSTypeImplDeserializer)
        registerJSTypeClass<TypeScriptAwaitedJSTypeImpl>("tawait", TypeScriptAwaitedJSTypeImplDeserializer)
    }

    class JSTypeDeserializationException @JvmOverloads constructor(message: String? = null) : IllegalArgumentException(message)

    /**
     * Shared contract for all serializers here: read starts at the iterator's current character
     * and must leave the iterator just past its own data so the next read can follow, and write
     * appends fields in the order read expects.
     */
    interface JSTypeStreamSerializer<T> {
        fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): T

        fun write(value: T, outputStream: StringBuilder)
    }
}
