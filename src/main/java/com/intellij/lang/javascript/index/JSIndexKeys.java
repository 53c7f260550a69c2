/*
 * Holds the shared identifiers for the JavaScript and TypeScript indexes. Most members are stub
 * index keys, each pairing a key type (String or CharSequence) with the element type stored under
 * it. There is also one index ID whose value type matches the implicit-element map built by
 * JSIndexContentBuilder, one typed Key with a Boolean value, and two string constants. Every
 * member is static final and the class holds no state, so index writers and lookups refer to the
 * same objects.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.util.Key;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.indexing.ID;

import java.util.Collection;

public final class JSIndexKeys {
  /**
   * The string given to createIndexKey is the index's name and identifies it, so changing it makes
   * a different index; every name passed in this class is distinct.
   */
  public static final StubIndexKey<String, JSLiteralExpression> JS_GCL_MODULES_INDEX_KEY = StubIndexKey.createIndexKey("js.gcl.modules");

  public static final StubIndexKey<String,JSQualifiedNamedElement> TYPE_SCRIPT_LOCAL_CLASS_INDEX_KEY = StubIndexKey.createIndexKey("ts.local.classes");

  public static final StubIndexKey<String,JSElement> JS_NAMESPACE_MEMBERS_INDEX_KEY = StubIndexKey.createIndexKey("js.namespace.index");

  public static final String JS_GLOBAL_NAMESPACE_KEY = "";

  public static final StubIndexKey<String, JSPsiNamedElementBase> TYPE_SCRIPT_GLOBAL_EXPORTED_NAMES_INDEX_KEY =
    StubIndexKey.createIndexKey("ts.global.exported.index");

  /**
   * Keyed by CharSequence rather than String, as are the two other qualified-name keys below, so
   * lookups on these indexes use the CharSequence key type.
   */
  public static final StubIndexKey<CharSequence,JSQualifiedNamedElement> JS_GLOBAL_QUALIFIED_ELEMENT_INDEX_KEY = StubIndexKey
    .createIndexKey("JS.global.qualified.elements");

  public static final StubIndexKey<String,JSDocComment> JS_DOC_MODULES_INDEX_KEY = StubIndexKey.createIndexKey("js.doc.modules");

  /**
   * This key and the next store the same element type but differ in key type, String here and
   * CharSequence in the next.
   */
  public static final StubIndexKey<String,JSQualifiedNamedElement> JS_NAME_INDEX_KEY = StubIndexKey.createIndexKey("js.qualified.shortName");
  public static final StubIndexKey<CharSequence,JSQualifiedNamedElement> JS_QUALIFIED_ELEMENT_INDEX_KEY =
    StubIndexKey.createIndexKey("js.element.qualifiedName");

  /**
   * These three keys share the String to JSElement shape and differ only in name.
   */
  public static final StubIndexKey<String,JSElement> JS_GLOBAL_SYMBOL_INDEX_KEY = StubIndexKey.createIndexKey("js.global.symbol.index");
  public static final StubIndexKey<String,JSElement> JS_NON_GLOBAL_SYMBOL_INDEX_KEY = StubIndexKey.createIndexKey("js.nonglobal.symbol.index");
  public static final StubIndexKey<String,JSElement> JS_SYMBOL_INDEX_2_KEY = StubIndexKey.createIndexKey("js.symbol.index2");

  public static final StubIndexKey<CharSequence,JSElement> JS_SYMBOL_QUALIFIED_NAMES_INDEX_KEY =
    StubIndexKey.createIndexKey("js.symbol.qualified.names.index");
  public static final StubIndexKey<String,JSElement> JS_LOCAL_NAMESPACE_MEMBERS_INDEX_KEY =
    StubIndexKey.createIndexKey("js.local.namespace.members.index");

  public static final StubIndexKey<String,JSElement> JS_TYPEDEF_INDEX_KEY = StubIndexKey.createIndexKey("js.typedef.index2");
  public static final StubIndexKey<String,JSElement> JS_SUBCLASS_INDEX_KEY = StubIndexKey.createIndexKey("JS.subclass.stub.index");
  /**
   * Both module keys store TypeScriptModule values under String keys, with different index names.
   */
  public static final StubIndexKey<String,TypeScriptModule> TS_MODULE_NAME_INDEX_KEY = StubIndexKey.createIndexKey("ts.external.module.name.index");
  public static final StubIndexKey<String,TypeScriptModule> TYPE_SCRIPT_EXTERNAL_MODULE_INDEX_KEY = StubIndexKey.createIndexKey("ts.external.module.index");

  /**
   * This key and the super-class key below both map String keys to JSClass values.
   */
  public static final StubIndexKey<String, JSClass> JS_IMPLEMENTED_INTERFACES_INDEX_KEY = StubIndexKey.createIndexKey("JS.class.implements");

  public static final StubIndexKey<String, JSClass> JS_SUPER_CLASS_INDEX_KEY = StubIndexKey.createIndexKey("JS.class.super");

  public static final StubIndexKey<String, JSElement> JS_BASE_TYPES_INDEX_KEY = StubIndexKey.createIndexKey("JS.base.types.index");

  public static final StubIndexKey<String, JSFunctionExpression> JS_AMD_MODULES_INDEX_KEY = StubIndexKey.createIndexKey("js.amd.modules");

  /**
   * Its value type, Collection of JSElementProxy under a String key, is the same shape that
   * JSIndexContentBuilder.getImplicitElements returns.
   */
  public static final ID<String, Collection<JSElementProxy>> JS_IMPLICIT_ELEMENTS_INDEX_ID = ID.create("js.implicit.elements.index");

  /**
   * Written with the fully qualified type, which is the same Key class that is imported above.
   */
  public static final com.intellij.openapi.util.Key<Boolean> JS_FILE_STUB_BUILDER_ALLOW_HANDLERS =
    Key.create("js.stubs.allow.handlers");

  /**
   * A plain string constant rather than a typed index key or Key.
   */
  public static final String JS_INDEX_CONTENT_REQUIRE_DATA_MAIN_KEY = "js.require.data.main";
}
