/*
 * Works out which JavaScript-family dialect applies to a PSI element or file, and answers
 * questions such as TypeScript, Flow, JSX or ES6 from that dialect. Element queries go through
 * languageOfElement. For files it uses a per-file cached dialect computed by dialectOfFileNoCache,
 * and dialectOfElement then turns the dialect into a DialectOptionHolder. Plain JavaScript and
 * ECMA6 take their options from the configured JS level rather than from the dialect itself. The
 * members from getLanguageDialect onwards forward unchanged to BasicDialectDetector.
 */
package com.intellij.lang.javascript

import com.intellij.lang.Language
import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.javascript.dialects.ECMA6LanguageDialect
import com.intellij.lang.javascript.dialects.FlowJSLanguageDialect
import com.intellij.lang.javascript.dialects.JSLanguageFeature
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.flex.FlexSupportLoader
import com.intellij.lang.javascript.flow.FlowJSAnnotation
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass
import com.intellij.lang.javascript.psi.impl.JSBlockStatementImpl
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FilePropertyKey
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiInvalidElementAccessException
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.ParameterizedCachedValue
import com.intellij.psi.util.ParameterizedCachedValueProvider
import com.intellij.psi.xml.XmlElement

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.Contract

object DialectDetector {
    /**
     * Re-exposed from BasicDialectDetector, so Java callers of this object see the same key and
     * file types as callers of that class.
     */
    @JvmField
    val KEY: FilePropertyKey<String> = BasicDialectDetector.KEY

    @JvmField
    val JAVASCRIPT_FILE_TYPES_ARRAY: Array<FileType> = BasicDialectDetector.JAVASCRIPT_FILE_TYPES_ARRAY

    /**
     * The same file types as a List, for callers that need a Collection rather than an array.
     */
    @JvmField
    val JAVASCRIPT_FILE_TYPES: Collection<FileType> = JAVASCRIPT_FILE_TYPES_ARRAY.toList()

    /**
     * Per-file cache slot for the dialect computed by PROVIDER; the stored value is null for files
     * that are not JS files.
     */
    private val KEY_DIALECT_HOLDER =
        Key.create<ParameterizedCachedValue<JSLanguageDialect?, PsiFile>>("JavaScript.Dialect.Holder")
    /**
     * Computes the dialect without caching and registers the file as the dependency, so the cached
     * value is dropped once that file is modified.
     */
    private val PROVIDER =
        ParameterizedCachedValueProvider<JSLanguageDialect?, PsiFile> { file ->
            val dialectOfFile = dialectOfFileNoCache(file)
            CachedValueProvider.Result.create(dialectOfFile, file)
        }

    /**
     * Returns null for a null element or when the element's language is not a JSLanguageDialect,
     * for example HTML; otherwise getOptionHolder lets plain JavaScript pick up the configured
     * level.
     */
    @JvmStatic
    fun dialectOfElement(element: PsiElement?): DialectOptionHolder? {
        if (element == null) {
            return null
        }
        val dialect = languageOfElement(element) as? JSLanguageDialect
        return dialect?.getOptionHolder(element)
    }

    /**
     * For plain JavaScript and ECMA6, the options come from the JS level configured for the
     * containing file. A configured FLOW level is the one exception and falls back to the
     * dialect's own holder. Every other dialect always uses its own holder.
     */
    fun JSLanguageDialect.getOptionHolder(element: PsiElement): DialectOptionHolder {
        if (this == JavascriptLanguage.INSTANCE || this == ECMA6LanguageDialect.INSTANCE) {
            val virtualFile = element.containingFile.virtualFile
            val project = element.project
            val jsLevel = BasicDialectDetector.getConfiguredJSLevel(virtualFile, project)
            return if (jsLevel != JSLanguageLevel.FLOW) {
                jsLevel.dialectOptionHolder
            }
            else {
                optionHolder
            }
        }
        else {
            return optionHolder
        }
    }

    /**
     * Gives false for a null element and for an element whose language is not a JS dialect.
     */
    @JvmStatic
    fun hasFeature(element: PsiElement?, feature: JSLanguageFeature): Boolean {
        return element != null && hasFeature(dialectOfElement(element), feature)
    }

    @JvmStatic
    fun hasFeature(optionHolder: DialectOptionHolder?, feature: JSLanguageFeature): Boolean {
        return optionHolder != null && optionHolder.hasFeature(feature)
    }

    /**
     * @return a JS dialect for file, null if file is not a JS file
     */
    private fun dialectOfFileNoCache(file: PsiFile): JSLanguageDialect? {
        // Order matters here. An ECMA6 file with a Flow prefix must become Flow before the generic
        // dialect check would return ECMA6. HTML is rejected before the Flex checks. MXML/FXG,
        // .swf and .swc files map to ECMA_SCRIPT_L4. Anything else falls back to the dialect
        // configured for the virtual file, or null.
        val language = file.language
        if (language == ECMA6LanguageDialect.INSTANCE && FlowJSAnnotation.hasFlowPrefix(file.viewProvider.virtualFile)) {
            return FlowJSLanguageDialect.INSTANCE
        }
        if (language is JSLanguageDialect) {
            return language
        }
        if (language === HTMLLanguage.INSTANCE) {
            return null
        }

        if (FlexSupportLoader.isMxmlOrFxgFile(file)) {
            return FlexSupportLoader.ECMA_SCRIPT_L4
        }
        // Uses originalFile, so a copy of a file is judged by the file it came from; the extension
        // test ignores case, so "Lib.SWC" matches.
        val virtualFile = file.originalFile.virtualFile
        if (virtualFile != null && ("swf".equals(virtualFile.getExtension(), ignoreCase = true) ||
                    "swc".equals(virtualFile.getExtension(), ignoreCase = true))
        ) {
            return FlexSupportLoader.ECMA_SCRIPT_L4
        }
        if (virtualFile != null) {
            val dialect = getLanguageDialect(virtualFile, file.project)
            if (dialect != null) {
                return dialect
            }
        }

        return null
    }

    /**
     * A leaf token takes the language of its JS context, and a JSFile context goes through the
     * file cache. Any XML element in an MXML/FXG file reports ECMA_SCRIPT_L4, a JSFile uses its
     * cached dialect, and everything else reports its own PSI language.
     */
    @JvmStatic
    fun languageOfElement(element: PsiElement): Language {
        if (element is LeafPsiElement) {
            val context = element.context

            if (context is JSFile) {
                return languageOfElement(context)
            }

            if (context is JSElement) {
                return context.language
            }
        }

        if (element is XmlElement) {
            val file = element.containingFile

            if (FlexSupportLoader.isMxmlOrFxgFile(file)) {
                return FlexSupportLoader.ECMA_SCRIPT_L4
            }
        }

        if (element is JSFile) {
            return getJSDialectOfFile(element)
        }

        return element.language
    }

    /**
     * Walks up context links until it reaches a stub element, block statement or embedded content,
     * whose language it returns, or a file, whose cached dialect it returns; an XmlBackedJSClass
     * is always ECMA_SCRIPT_L4.
     */
    @JvmStatic
    fun calculateJSLanguage(element: PsiElement): Language {
        if (element is XmlBackedJSClass) {
            return FlexSupportLoader.ECMA_SCRIPT_L4
        }

        if (element is PsiFile) {
            return getJSDialectOfFile(element)
        }

        var parent = element.context
        // Embedded content without a JS parent uses its file's language if that file is a JSFile,
        // otherwise the language implied by the content's element type.
        if (element is JSEmbeddedContent && parent !is JSElement) {
            val file = element.containingFile
            return if (file is JSFile) file.language else JSEmbeddedContentImpl.getLanguageForParser(element.getIElementType())
        }

        while (parent != null) {
            if (parent is JSStubElementImpl<*> || parent is JSBlockStatementImpl || parent is JSEmbeddedContent) {
                return parent.language
            }

            if (parent is PsiFile) {
                return getJSDialectOfFile(parent)
            }
            parent = parent.context
        }

        // When the context chain ends without a file, an invalid element throws
        // PsiInvalidElementAccessException, while a valid one defaults to plain JavaScript.
        if (!element.isValid) {
            throw PsiInvalidElementAccessException(element)
        }

        return JavascriptLanguage.INSTANCE
    }

    /**
     * Passes the file both as cache holder and as provider parameter; a null cached result,
     * meaning not a JS file, is reported as plain JavaScript, so callers always get a dialect.
     */
    private fun getJSDialectOfFile(file: PsiFile): JSLanguageDialect {
        return CachedValuesManager.getManager(file.project).getParameterizedCachedValue(file, KEY_DIALECT_HOLDER, PROVIDER, false, file)
            ?: JavascriptLanguage.INSTANCE
    }

    /**
     * Follows baseLanguage links from the element's language, so a language built on a JS dialect
     * reports that dialect; returns null if no language in the chain is one.
     */
    @JvmStatic
    fun languageDialectOfElement(element: PsiElement): JSLanguageDialect? {
        var lang: Language? = languageOfElement(element)
        while (lang != null) {
            if (lang is JSLanguageDialect) {
                return lang
            }
            lang = lang.baseLanguage
        }
        return null
    }

    @JvmStatic
    fun isTypeScript(element: PsiElement): Boolean {
        val language = languageOfElement(element)
        return language is JSLanguageDialect && language.optionHolder.isTypeScript
    }

    @JvmStatic
    fun isActionScript(element: PsiElement): Boolean {
        val language = languageOfElement(element)
        return language == FlexSupportLoader.ECMA_SCRIPT_L4

    }

    /**
     * Elements whose language is not a JS dialect count as JavaScript here, whereas isTypeScript
     * and hasJSSyntax give false for them.
     */
    @JvmStatic
    fun isJavaScript(element: PsiElement): Boolean {
        val language = languageOfElement(element)
        return language !is JSLanguageDialect || language.optionHolder.isJavaScript()
    }

    /**
     * True for everything except ActionScript, including languages outside the JS family.
     */
    @JvmStatic
    fun isJavaScriptFamily(element: PsiElement): Boolean {
        return !isActionScript(element)
    }

    @JvmStatic
    fun hasJSSyntax(element: PsiElement): Boolean {
        val language = languageOfElement(element)
        return language is JSLanguageDialect && language.optionHolder.hasJSSyntax()
    }

    @JvmStatic
    fun isES6(element: PsiElement): Boolean {
        val optionHolder = dialectOfElement(element)
        return optionHolder != null && optionHolder.isECMA6
    }

    /**
     * For TypeScript, a found tsconfig decides alone: true only when its target is ES6 or NEXT,
     * whatever the dialect's own flag says. Without a config, or for other dialects, the dialect's
     * ECMA6 flag decides.
     */
    @JvmStatic
    fun isES6OrES6Target(element: PsiElement): Boolean {
        val optionHolder = dialectOfElement(element)

        if (optionHolder != null && optionHolder.isTypeScript) {
            val file = element.containingFile
            val tsConfig = TypeScriptConfigService.Provider.get(element.project).getPreferableConfig(file.getVirtualFile())

            if (tsConfig != null) {
                return tsConfig.getLanguageTarget() == TypeScriptConfig.LanguageTarget.ES6 ||
                        tsConfig.getLanguageTarget() == TypeScriptConfig.LanguageTarget.NEXT
            }
        }
        return optionHolder != null && optionHolder.isECMA6
    }

    @JvmStatic
    fun isFlow(element: PsiElement): Boolean {
        val optionHolder = dialectOfElement(element)
        return optionHolder != null && optionHolder.isFlow
    }

    /**
     * Accepts null, which yields false through dialectOfElement, as the contract states.
     */
    @JvmStatic
    @Contract("null->false")
    fun isJSX(element: PsiElement?): Boolean {
        val optionHolder = dialectOfElement(element)
        return optionHolder != null && optionHolder.isJSX()
    }

    @JvmStatic
    fun getLanguageDialect(file: VirtualFile, project: Project): JSLanguageDialect? {
        return BasicDialectDetector.getLanguageDialect(file, project)
    }

    @JvmStatic
    fun getLanguageDialectForJSFile(file: VirtualFile, project: Project): JSLanguageDialect? {
        return BasicDialectDetector.getLanguageDialectForJSFile(file, project)
    }

    @JvmStatic
    fun getConfiguredJSVersion(file: PsiFile): JSLanguageDialect {
        return BasicDialectDetector.getConfiguredJSVersion(file)
    }

    @JvmStatic
    fun getConfiguredJSLevel(file: VirtualFile?, project: Project): JSLanguageLevel {
        return BasicDialectDetector.getConfiguredJSLevel(file, project)
    }

    @JvmStatic
    fun getConfiguredJSVersion(file: VirtualFile?, project: Project): JSLanguageDialect {
        return BasicDialectDetector.getConfiguredJSVersion(file, project)
    }
}
