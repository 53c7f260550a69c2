/*
 * Resolves the name in a destructuring property, such as a in const {a} = obj, to the declarations
 * of the matching property. multiResolve hands doResolve to JSResolveUtil.resolve, and doResolve
 * tries sources in a fixed order. First comes the TypeScript compiler evaluation service's type
 * for the parent pattern. If there is none, it uses the parent's JS type. If that finds nothing,
 * it walks all indexed symbols by name. When the service type exists and the outer destructuring
 * element is type-annotated, resolveFromInitializer also follows the path of nested properties and
 * indexes through the initializer's type.
 */
package com.intellij.lang.javascript.psi.impl

import com.intellij.javascript.resolve.getIndexType
import com.intellij.javascript.resolve.resolveObjectTypeProperty
import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.psi.JSDestructuringProperty
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner
import com.intellij.lang.javascript.psi.resolve.JSIndexBasedResolveUtil
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.resolve.WalkUpResolveProcessor
import com.intellij.lang.javascript.psi.util.JSDestructuringContext
import com.intellij.lang.javascript.psi.util.JSDestructuringContextIndexedAccess
import com.intellij.lang.javascript.psi.util.JSDestructuringContextProperty
import com.intellij.lang.javascript.psi.util.JSDestructuringContextRestProperty
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.source.resolve.ResolveCache

/**
 * The true argument marks the reference as soft.
 */
class JSDestructuringPropertyReference(property: JSDestructuringProperty) :
  PsiPolyVariantReferenceBase<JSDestructuringProperty>(property, true) {

  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
    // incompleteCode is passed through, but doResolve ignores it.
    return JSResolveUtil.resolve(element.containingFile, this,
                                 ResolveCache.PolyVariantResolver { ref, _ -> doResolve(ref) }, incompleteCode)
  }

  override fun calculateDefaultRangeInElement(): TextRange {
    val destructuringProperty = element
    // For a JSDestructuringPropertyBase, the range covers only the name element, with its offset
    // relative to the property. For example, a name starting 2 characters in and 3 long gives
    // 2..5. Without a name element, and for any other property kind, the range is the whole text.
    return if (destructuringProperty is JSDestructuringPropertyBase) {
      val nameElement = destructuringProperty.getNameIdentifierForPropertyOrNestedElement()
                        ?: return TextRange(0, element.textLength)
      val offset = nameElement.startOffsetInParent
      TextRange.from(offset, nameElement.textLength)
    }
    else {
      TextRange(0, destructuringProperty.textLength)
    }
  }

  override fun getCanonicalText(): String {
    // A null name gives an empty string, but doResolve never uses the canonical text in that case
    // because it returns earlier on a null name.
    return myElement.name ?: ""
  }

  override fun isReferenceTo(element: PsiElement): Boolean {
    // Files and directories are rejected before the name comparison, so a property never counts as
    // referring to a same-named file or folder.
    if (element is PsiFile || element is PsiDirectory) return false
    return JSReferenceUtil.isReferenceTo(this, canonicalText, element)
  }

  override fun handleElementRename(newElementName: String): PsiElement {
    // Renames the property in place and returns the same element.
    element.setName(newElementName)
    return element
  }

  override fun bindToElement(element: PsiElement): PsiElement? {
    return null
  }

  companion object {
    private fun doResolve(ref: JSDestructuringPropertyReference): Array<ResolveResult> {
      val element = ref.element
      val name = element.name
      // Without a destructuring element or a name, there is nothing to look up.
      if (element.destructuringElement == null || name == null) {
        return ResolveResult.EMPTY_ARRAY
      }
      val service = element.project.service<TypeScriptCompilerEvaluationFacade>()
      val parentS = element.parent
      // When the compiler service supplies a type, this branch always returns, even with an empty
      // set, so the fallbacks below are skipped.
      val tsType = service.getTSTypeFromService(parentS)
      if (tsType != null) {
        val property = tsType.getProperty(name)
        val newPsiElements: MutableSet<PsiElement> = property?.findPsiDeclarations()?.toMutableSet() ?: mutableSetOf()
        // The predicate picks parents that have their own initializer or a type annotation. The
        // result gives outerElement and the path of context elements used by
        // resolveFromInitializer.
        val parents = JSDestructuringContext.findDestructuringParents(element) { it.hasOwnInitializer() || it is JSTypeDeclarationOwner && it.typeElement != null }
        // With an annotated outer element, declarations found through the initializer's type are
        // merged into the same set, so duplicates collapse.
        if (parents.outerElement is JSTypeDeclarationOwner && (parents.outerElement as JSTypeDeclarationOwner).typeElement != null) {
          val initializer = parents.outerElement?.initializer
          if (initializer != null) {
            newPsiElements.addAll(resolveFromInitializer(initializer, parents, name))
          }
        }
        return JSResolveResult.toResolveResults(newPsiElements)
      }
      else {
        // This fallback returns only a non-empty match, and otherwise drops through to the symbol
        // walk.
        val tsQualifierResolve = JSResolveUtil.getElementJSType(element.parent)
        if (tsQualifierResolve != null) {
          val index = tsQualifierResolve.resolveObjectTypeProperty(name)
          if (index.isNotEmpty()) return index
        }
      }

      val processor = WalkUpResolveProcessor(ref.canonicalText, element.containingFile, element)

      // Only complete name matches are kept from the walk over all indexed symbols.
      processor.forceSetAddOnlyCompleteMatches()
      JSIndexBasedResolveUtil.processAllSymbols(processor)
      return processor.results
    }

    /**
     * Replays the destructuring path on the initializer's type. For a path of property a, then
     * index 1, then property b, it steps type to .a to [1] and then looks up b.
     */
    private fun resolveFromInitializer(initializer: JSExpression,
                                       destructuringParents: JSDestructuringContext,
                                       name: String,
    ): List<PsiElement> {
      val service = initializer.project.service<TypeScriptCompilerEvaluationFacade>()
      var tsType: TSType? = service.getTSTypeFromService(initializer)
      if (tsType == null) return emptyList()
      val propertiesList = destructuringParents.destructuringContextElements ?: return emptyList()
      val lastContextElement = propertiesList.last()
      // The last path step must be this very property, or the error is logged and nothing is
      // returned.
      if ((lastContextElement as? JSDestructuringContextProperty)?.name != name) {
        Logger.getInstance(JSDestructuringPropertyReference::class.java).error("Unexpected destructuring context " + propertiesList.last())
        return emptyList()
      }
      for (contextElement in propertiesList.dropLast(1)) {
        // A step that yields no type ends the walk, and the final lookup then gives an empty list.
        if (tsType == null) {
          break
        }
        tsType = when (contextElement) {
          is JSDestructuringContextProperty -> tsType.getProperty(contextElement.name)?.type
          is JSDestructuringContextIndexedAccess -> tsType.getIndexType(contextElement.index)
          is JSDestructuringContextRestProperty -> {
            Logger.getInstance(JSDestructuringPropertyReference::class.java).error("Unexpected rest destructuring context element")
            return emptyList()
          }
        }
      }
      return tsType?.getProperty(name)?.findPsiDeclarations() ?: emptyList()
    }
  }
}
