/*
 * Represents an implicit function element whose function type is evaluated from a function
 * expression, kept in the stub structure, and substituted only on first use. The factory evaluates
 * the expression's type locally and returns null when that fails; otherwise the type goes into
 * both the builder and the element. The nested structure marks its flags so the element can be
 * rebuilt from stubs, where toImplicitElement reads the stored type back with type-aware reading
 * for TypeScript providers. Return type, parameters and icon all go through the lazily substituted
 * type.
 */
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.index.JSLocalTypeEvaluator
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameterItem
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.stubs.JSIndexableImplicitElement
import com.intellij.lang.javascript.psi.types.structure.JSTypeStructure
import com.intellij.psi.PsiElement

import javax.swing.Icon

class JSImplicitFunctionWithLazyType private constructor(builder: JSImplicitElementImpl.Builder,
                                                         private val preSubstituteType: JSType) :
  JSImplicitElementImpl(builder), JSFunctionItem {

  companion object {
    /**
     * Returns null rather than building an element without a type, since every type accessor
     * depends on preSubstituteType.
     */
    fun createWithLazyTypeFromExpression(builder: JSImplicitElementImpl.Builder, functionExpression: JSFunctionExpression): JSImplicitFunctionWithLazyType? {
      val type = JSLocalTypeEvaluator.evaluateTypeLocally(functionExpression)
      return if (type != null) {
        val builderWithType = builder.setJSType(type)
        JSImplicitFunctionWithLazyType(builderWithType, type)
      } else null
    }
  }

  override fun createStructure(builder: Builder): JSImplicitElementStructureImpl = JSImplicitFunctionWithLazyTypeStructure(builder)

  class JSImplicitFunctionWithLazyTypeStructure : JSImplicitElementStructureImpl {

    // Sets IS_IMPLICIT_FUNCTION_WITH_LAZY_TYPE in the builder's flags so the stored structure
    // records this element kind.
    constructor(builder: Builder) : super(
      builder.setFlags(writeFlag(builder.myFlags, IS_IMPLICIT_FUNCTION_WITH_LAZY_TYPE, true))
    )

    constructor(flags: Int,
                name: String,
                namespace: JSStubElementTypeHolder,
                jsType: JSStubElementTypeHolder?,
                userString: String?,
                userStringData: String?) : super(flags, name, namespace, jsType, userString, userStringData)

    val isGetProperty: Boolean
      get() = readFlag(PROPERTIES_FLAG).contains(JSImplicitElement.Property.GetFunction)

    val isSetProperty: Boolean
      get() = readFlag(PROPERTIES_FLAG).contains(JSImplicitElement.Property.SetFunction)

    // Throws if provider is null or if the type holder yields no type, because the element cannot
    // be created without one.
    override fun toImplicitElement(provider: PsiElement?): JSIndexableImplicitElement {
      val dialect = DialectDetector.dialectOfElement(
        checkNotNull(provider) { "Expected provider to be not null" }
      )
      // A provider with no detected dialect is treated as not TypeScript.
      val isTypeAware: Boolean = dialect?.isTypeScript ?: false
      val jsType = myTypeHolder?.getTypeOrFromSerialized(provider, false, isTypeAware)
                   ?: throw IllegalStateException("Couldn't get type for creation of an implicit element")
      return JSImplicitFunctionWithLazyType(
        toBuilder().setProvider(provider),
        jsType
      )
    }
  }

  override fun getJSType(): JSType = type

  override fun getReturnType(): JSType? = type.returnType

  override fun getParameters(): Array<JSParameterItem> = type.parameters.toTypedArray()

  override fun getParameterVariables(): Array<JSParameterItem> = getParameters()

  /**
   * Both property checks cast myStructure to the nested structure type and read the
   * PROPERTIES_FLAG set.
   */
  override fun isGetProperty(): Boolean = (myStructure as JSImplicitFunctionWithLazyTypeStructure).isGetProperty

  override fun isSetProperty(): Boolean = (myStructure as JSImplicitFunctionWithLazyTypeStructure).isSetProperty

  override fun isReferencesArguments(): Boolean = false

  override fun isOverride(): Boolean = false

  override fun getIcon(open: Boolean): Icon? = JSFunctionImpl.getFunctionIcon(this, 0)

  /**
   * Substitution runs once, on first access by any of the type-based accessors above, and the
   * result is cast to JSFunctionType.
   */
  private val type: JSFunctionType by lazy { preSubstituteType.substitute() as JSFunctionType }

  override fun getReturnTypeStructure(): JSTypeStructure? {
    return getReturnType()
  }
}
