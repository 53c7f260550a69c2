/*
 * Lists the block tags of the JSDocDialect dialects, one enum entry each, with the dialect sets
 * declared at the top shared between entries. Each entry fixes which parts its tag takes (type,
 * namepath, description) and carries a visit function. definitionFor resolves a written name by
 * trying the entries in declaration order, then registered custom block tags, then a new custom
 * definition. visitTag later sends a parsed tag to whatever visitor method the visit function of
 * its definition calls. Name matching is set up once per entry from the tag name and its synonym
 * keys.
 */
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.JSStringUtil
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect.ASDoc
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect.JSDoc
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect.JSDocClosure
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect.JSDocTypeScript
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect.TSDoc
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCustomTags
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagInternalDefinition
import com.intellij.openapi.util.text.StringUtil
import com.intellij.polySymbols.PolySymbolOrigin
import com.intellij.polySymbols.PolySymbolQualifiedKind

/**
 * Dialect sets shared by the entries; each name joins the sets its parts name, so JS_CL_TS is
 * JSDoc, JSDocClosure and JSDocTypeScript.
 */
private val JS = setOf(JSDoc)
private val JS_TS = setOf(JSDoc, JSDocTypeScript)
private val JS_CL = setOf(JSDoc, JSDocClosure)
private val JS_CL_TS = setOf(JSDoc, JSDocClosure, JSDocTypeScript)
private val JS_TS_TSD = setOf(JSDoc, JSDocTypeScript, TSDoc)
/**
 * ALL holds every one of the five JSDocDialect values.
 */
private val ALL = setOf(JSDoc, JSDocClosure, JSDocTypeScript, TSDoc, ASDoc)
private val CL = setOf(JSDocClosure)
private val TSD = setOf(TSDoc)
private val AS = setOf(ASDoc)

/**
 * Shape of the per-entry function that visitTag invokes with the visitor and the tag.
 */
private typealias TagVisit = (JSDocCommentVisitor, JSDocTag) -> Unit

/**
 * The block tags of JSDoc and its dialects: names and synonyms, the parts each tag takes (type,
 * namepath, description), and the visitor method a tag is routed to.
 */
enum class JSDocBlockTags(
  private val tagName: String,
  override val dialects: Set<JSDocDialect>,
  private val hasType: Boolean = false,
  private val hasNamepath: Boolean = false,
  private val hasDescription: Boolean = true,
  override val synonymDialects: Map<String, Set<JSDocDialect>> = emptyMap(),
  private val visit: TagVisit = JSDocBlockTagsCompanionVisitTagClosure,
) : JSDocTagInternalDefinition {
  /**
   * Synonym keys go into this entry's name matcher whatever dialect set they map to, so
   * definitionFor returns ABSTRACT for virtual in any dialect.
   */
  ABSTRACT("abstract", JS_TS, synonymDialects = mapOf("virtual" to JS), visit = { v, t -> v.visitAbstractTag(t) }),
  ACCESS("access", JS),
  ALIAS("alias", JS, hasNamepath = true, visit = { v, t -> v.visitAliasTag(t) }),
  ASYNC("async", JS),
  AUTHOR("author", JS_TS),
  BORROWS("borrows", JS, hasNamepath = true),
  BROWSER("browser", JS, visit = { v, t -> v.visitBrowserTag(t) }),
  CALLBACK("callback", JS_TS, hasNamepath = true, visit = { v, t -> v.visitCallbackTag(t) }),
  /**
   * class and its synonym constructor share this entry, so both reach visitClassTag.
   */
  CLASS("class", JS_CL_TS, hasType = true, hasNamepath = true, synonymDialects = mapOf("constructor" to JS_CL_TS),
        visit = { v, t -> v.visitClassTag(t) }),
  CLASSDESC("classdesc", JS),
  CONFIG("config", JS, hasType = true, hasNamepath = true),
  CONSTANT("constant", JS_CL, hasType = true, hasNamepath = true, synonymDialects = mapOf("const" to JS_CL),
           visit = { v, t -> v.visitConstantTag(t) }),
  CONSTRUCTS("constructs", JS, hasNamepath = true, visit = { v, t -> v.visitConstructsTag(t) }),
  COPY("copy", AS, hasNamepath = true),
  COPYRIGHT("copyright", JS),
  /**
   * DEFAULT is declared before DEFAULT_VALUE; definitionFor returns the first entry whose matcher
   * accepts a name, so any name both matchers accept goes to DEFAULT and moving either entry
   * changes that.
   */
  DEFAULT("default", JS, synonymDialects = mapOf("defaultvalue" to JS)),
  DEFAULT_VALUE("defaultValue", TSD),
  DEFINE("define", CL, hasType = true),
  DEPRECATED("deprecated", ALL, visit = { v, t -> v.visitDeprecatedTag(t) }),
  DESCRIPTION("description", JS, synonymDialects = mapOf("desc" to JS)),
  ENUM("enum", JS_CL_TS, hasType = true, visit = { v, t -> v.visitEnumTag(t) }),
  EVENT("event", JS, hasNamepath = true, visit = { v, t -> v.visitEventTag(t) }),
  EXAMPLE("example", ALL),
  EXPORT("export", CL),
  EXPORTS("exports", JS, hasNamepath = true, visit = { v, t -> v.visitExportsTag(t) }),
  EXTENDS("extends", JS_CL_TS, hasType = true, hasNamepath = true, synonymDialects = mapOf("augments" to JS_TS),
          visit = { v, t -> v.visitExtendsTag(t) }),
  EXTERNAL("external", JS, hasNamepath = true, synonymDialects = mapOf("host" to JS), visit = { v, t -> v.visitExternalTag(t) }),
  FILE("file", JS, synonymDialects = mapOf("fileoverview" to JS_CL, "overview" to JS)),
  FINAL("final", CL),
  FIRES("fires", JS, hasNamepath = true, synonymDialects = mapOf("emits" to JS)),
  FUNCTION("function", JS, hasNamepath = true, synonymDialects = mapOf("func" to JS), visit = { v, t -> v.visitFunctionTag(t) }),
  GENERATOR("generator", JS),
  GLOBAL("global", JS, visit = { v, t -> v.visitGlobalTag(t) }),
  HIDECONSTRUCTOR("hideconstructor", JS),
  IGNORE("ignore", JS),
  IMPLEMENTS("implements", JS_CL_TS, hasType = true, hasNamepath = true, visit = { v, t -> v.visitImplementsTag(t) }),
  IMPORT("import", setOf(JSDocTypeScript), hasNamepath = true),
  /**
   * The only entry with hasDescription false, which also makes showInQuickInfoDoc false for it.
   */
  INHERIT_DOC("inheritDoc", setOf(JSDoc, TSDoc, ASDoc), hasDescription = false),
  INNER("inner", JS),
  INSTANCE("instance", JS, visit = { v, t -> v.visitInstanceTag(t) }),
  INTERFACE("interface", JS_CL, hasNamepath = true, visit = { v, t -> v.visitInterfaceTag(t) }),
  INTERNAL("internal", setOf(TSDoc, ASDoc)),
  KIND("kind", JS),
  LENDS("lends", JS_CL, hasNamepath = true, visit = { v, t -> v.visitLendsTag(t) }),
  LICENSE("license", JS_CL),
  LISTENS("listens", JS, hasNamepath = true),
  MEMBER("member", JS, hasType = true, hasNamepath = true, synonymDialects = mapOf("var" to JS), visit = { v, t -> v.visitMemberTag(t) }),
  MEMBER_OF("memberof", JS, hasNamepath = true, visit = { v, t -> v.visitMemberOfTag(t) }),
  METHOD("method", JS, hasNamepath = true, visit = { v, t -> v.visitMethodTag(t) }),
  MIXES("mixes", JS, hasNamepath = true, visit = { v, t -> v.visitMixesTag(t) }),
  MIXIN("mixin", JS, hasNamepath = true, visit = { v, t -> v.visitMixinTag(t) }),
  MODULE("module", JS, hasType = true, hasNamepath = true, visit = { v, t -> v.visitModuleTag(t) }),
  NAME("name", JS, hasNamepath = true, visit = { v, t -> v.visitNameTag(t) }),
  NAMESPACE("namespace", JS, hasType = true, hasNamepath = true, visit = { v, t -> v.visitNamespaceTag(t) }),
  NOSIDEEFFECTS("nosideeffects", CL),
  OPTIONAL("optional", JS),
  OVERLOAD("overload", setOf(JSDocTypeScript)),
  OVERRIDE("override", setOf(JSDoc, JSDocClosure, JSDocTypeScript, TSDoc)),
  PACKAGE("package", JS_CL, visit = { v, t -> v.visitPackageTag(t) }),
  PARAM("param", ALL, hasType = true, hasNamepath = true, synonymDialects = mapOf("arg" to JS, "argument" to JS),
        visit = { v, t -> v.visitParamTag(t) }),
  PRIVATE("private", ALL, hasType = true, visit = { v, t -> v.visitPrivateTag(t) }),
  PROPERTY("property", JS_TS, hasType = true, hasNamepath = true, synonymDialects = mapOf("prop" to JS_TS),
           visit = { v, t -> v.visitPropertyTag(t) }),
  PROTECTED("protected", JS_CL_TS, hasType = true, visit = { v, t -> v.visitProtectedTag(t) }),
  PUBLIC("public", JS_CL_TS, visit = { v, t -> v.visitPublicTag(t) }),
  READONLY("readonly", JS_TS_TSD),
  RECORD("record", CL),
  REMARKS("remarks", TSD),
  REQUIRES("requires", JS, hasNamepath = true),
  /**
   * The return synonym is listed for every dialect except TSDoc.
   */
  RETURNS("returns", ALL, hasType = true, synonymDialects = mapOf("return" to setOf(JSDoc, JSDocClosure, JSDocTypeScript, ASDoc)),
          visit = { v, t -> v.visitReturnsTag(t) }),
  SATISFIES("satisfies", setOf(JSDocTypeScript), hasType = true),
  SEE("see", ALL, hasNamepath = true),
  SINCE("since", JS, visit = { v, t -> v.visitSinceTag(t) }),
  STATIC("static", JS, visit = { v, t -> v.visitStaticTag(t) }),
  SUMMARY("summary", JS),
  SUPPRESS("suppress", CL),
  TEMPLATE("template", JS_CL_TS, hasNamepath = true, visit = { v, t -> v.visitTemplateTag(t) }),
  THIS("this", JS_CL_TS, hasType = true, hasNamepath = true, visit = { v, t -> v.visitThisTag(t) }),
  /**
   * THROWS calls visitJSDocTag directly; the visitor has no method of its own for it, so an
   * implementation tells it apart only inside visitJSDocTag.
   */
  THROWS("throws", ALL, hasType = true, synonymDialects = mapOf("exception" to JS), visit = { v, t -> v.visitJSDocTag(t) }),
  TODO("todo", JS),
  TUTORIAL("tutorial", JS, hasNamepath = true, visit = JSDocTutorialTagVisit),
  TYPE("type", JS_CL_TS, hasType = true, visit = JSDocTypeTagVisit),
  TYPE_PARAM("typeParam", TSD, hasNamepath = true, visit = JSDocTypeParamTagVisit),
  TYPEDEF("typedef", JS_CL_TS, hasType = true, hasNamepath = true, visit = JSDocTypedefTagVisit),
  VERSION("version", JS, visit = JSDocVersionTagVisit),
  VARIATION("variation", JS, visit = JSDocVariationTagVisit),
  YIELDS("yields", JS, hasType = true, synonymDialects = mapOf("yield" to JS));

  /**
   * Each dialect pairs a display name with an icon path; JSDoc and Closure Compiler share one
   * icon, TypeScript and TSDoc another.
   */
  enum class JSDocDialect(val displayName: String, val iconPath: String) {
    JSDoc("JSDoc", "icons/classes/javaScriptClass.svg"),
    JSDocClosure("Closure Compiler", "icons/classes/javaScriptClass.svg"),
    JSDocTypeScript("TypeScript", "icons/fileTypes/TypeScriptFile.svg"),
    TSDoc("TSDoc", "icons/fileTypes/TypeScriptFile.svg"),
    ASDoc("ASDoc", "icons/classes/ActionScriptClass.svg");

    /**
     * Every dialect reports PolySymbolOrigin.empty(), obtained again on each read.
     */
    val origin: PolySymbolOrigin
      get() = PolySymbolOrigin.empty()
  }

  /**
   * Computed once per entry: the noDash() form of tagName, lower-cased with StringUtil.
   */
  private val canonical: String = StringUtil.toLowerCase(tagName.noDash().toString())

  /**
   * Synonym keys in the order written, since mapOf keeps insertion order; getSynonyms hands out
   * this one list.
   */
  private val allSynonyms: List<String> = synonymDialects.keys.toList()

  /**
   * Built once from the synonyms plus tagName; isSameName consults only this matcher and never the
   * dialect sets.
   */
  private val matcher: CharSequenceContainer = (allSynonyms + tagName).toCaseInsensitiveCharSequenceContainer()

  /**
   * Every block tag reports the same JSDOC_BLOCK_TAGS kind.
   */
  override val qualifiedKind: PolySymbolQualifiedKind
    get() = JSDOC_BLOCK_TAGS

  override fun getName(): String = tagName

  override fun getCanonicalName(): String = canonical

  /**
   * Label derived from tagName by toKebabCase, then dashes turned to spaces and the first
   * character capitalized.
   */
  override fun getLabel(): String = StringUtil.capitalize(JSStringUtil.toKebabCase(tagName).replace('-', ' '))

  override fun isInline(): Boolean = false

  /**
   * Tries the name as given, then its noDash() form, and accepts if either is in the matcher.
   */
  override fun isSameName(name: CharSequence): Boolean = matcher.contains(name) || matcher.contains(name.noDash())

  /**
   * Quick-info display follows hasDescription.
   */
  override fun showInQuickInfoDoc(): Boolean = hasDescription

  override fun hasType(): Boolean = hasType

  override fun hasNamepath(): Boolean = hasNamepath

  override fun hasDescription(): Boolean = hasDescription

  override fun getSynonyms(): List<String> = allSynonyms

  override fun getDocumentation(): Map<JSDocDialect, JSDocTagInternalDefinition.JSDocTagDocumentation> = emptyMap()

  companion object {
    /**
     * The definition of the block tag with the name or one of its synonyms, ignoring case and
     * dashes; a tag that no definition knows gets a definition of its own.
     */
    @JvmStatic
    fun definitionFor(name: CharSequence): JSDocTagDefinition {
      // The first matching entry in declaration order wins; a name that any entry matches never
      // reaches the custom-tag lookup.
      entries.firstOrNull { it.isSameName(name) }?.let { return it }
      // Custom tags are looked up by the lower-cased noDash() form, the same shape as canonical.
      val canonicalName = StringUtil.toLowerCase(name.noDash().toString())
      // With no custom definition either, a new JSDocCustomTagDefinition is made on each call,
      // keeping the name as written rather than its canonical form.
      return JSDocCustomTags.definitionForBlockTag(canonicalName) ?: JSDocCustomTagDefinition(name.toString())
    }

    /**
     * Routes the tag to the visitor method of its kind; tags without one go to visitJSDocTag.
     */
    @JvmStatic
    fun visitTag(visitor: JSDocCommentVisitor, tag: JSDocTag) {
      // Only definitions that are entries of this enum carry a visit function; any other
      // definition, such as the custom fallback of definitionFor, takes the default visit.
      val definition = tag.tagDefinition
      if (definition is JSDocBlockTags) definition.visit(visitor, tag)
      else JSDocBlockTagsCompanionVisitTagClosure(visitor, tag)
    }
  }
}
