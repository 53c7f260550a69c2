/*
 * Translates the tags of one JSDoc comment into a shared JSDocCommentCachedData, which the caller
 * supplies and the builder only fills. Most visit methods write flags, types, access levels, base
 * types or parameters straight into that data. Name-giving tags and @memberof only record
 * namepaths in two fields, and finishVisiting later turns them into an explicit name, namespace
 * and context. finishVisiting must therefore run after every tag has been visited. When a
 * name-giving tag appears more than once, the last non-null namepath wins.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocCommentVisitor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.stubs.JSBaseTypesIndexSupport;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills JSDocCommentCachedData by tags info
 */
final class JSDocCommentCachedDataBuilder implements JSDocCommentVisitor {
  @NotNull
  private final JSDocCommentCachedData myCachedData;
  private String myNameTag;
  private String myMemberOfTag;

  JSDocCommentCachedDataBuilder(@NotNull JSDocCommentCachedData cachedData) {
    myCachedData = cachedData;
  }

  @Override
  public void visitTypedefTag(@NotNull JSDocTag tag) {
    // The namepath may be null and is passed on unchecked; the comment is also marked as an
    // interface.
    myCachedData.addTypedef(tag.getNamepathText(), tag.getTypeText());
    myCachedData.setIsInterface();
  }

  @Override
  public void visitTypeTag(@NotNull JSDocTag tag) {
    myCachedData.setType(tag.getTypeText());
  }

  @Override
  public void visitAliasTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      myNameTag = namepath;
      // Unlike @name, @alias also records the alias itself, besides feeding the name resolved in
      // finishVisiting.
      myCachedData.setAlias(namepath);
    }
  }

  @Override
  public void visitNameTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      myNameTag = namepath;
    }
  }

  @Override
  public void visitExternalTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      myNameTag = namepath;
    }
  }

  @Override
  public void visitCallbackTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      myNameTag = namepath;
    }
    // The interface and function flags are set, and the typedef is added with type "Function",
    // even when the tag has no namepath.
    myCachedData.setIsInterface();
    myCachedData.setSeemsToBeFunction();
    myCachedData.addTypedef(namepath, "Function");
  }

  @Override
  public void visitFunctionTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      myNameTag = namepath;
    }
    myCachedData.setSeemsToBeFunction();
  }

  @Override
  public void visitMethodTag(@NotNull JSDocTag tag) {
    // Behaves as @function and additionally marks the symbol as a member.
    visitFunctionTag(tag);
    myCachedData.setIsMember(true);
  }

  @Override
  public void visitMemberOfTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      myMemberOfTag = namepath;
    }
  }

  @Override
  public void visitClassTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      // Without a namepath the class name is left untouched, but the class and constructor-like
      // flags are still set.
      myCachedData.setClassName(JSQualifiedNameImpl.fromNamepath(namepath));
    }
    myCachedData.setIsClassExplicitly();
    myCachedData.setHasConstructorLikeTag(true);
  }

  @Override
  public void visitNamespaceTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    // The flag is set even without a namepath. With one, the last segment becomes the explicit
    // name and its parent becomes the namespace.
    myCachedData.setHasNamespaceTag();
    if (namepath != null) {
      JSQualifiedNameImpl qName = JSQualifiedNameImpl.fromNamepath(namepath);
      myCachedData.setExplicitName(qName.getName());
      myCachedData.setNamespace(qName.getParent());
    }
  }

  @Override
  public void visitTemplateTag(@NotNull JSDocTag tag) {
    JSDocTagNamepath[] generics = PsiTreeUtil.getChildrenOfType(tag, JSDocTagNamepath.class);
    if (generics != null) {
      final String type = tag.getTypeText();
      // All generic names listed in one tag share that tag's single type text, which may be null.
      for (JSDocTagNamepath generic : generics) {
        myCachedData.addGenericParameter(generic.getNamepathText(), type);
      }
    }
  }

  @Override
  public void visitPrivateTag(@NotNull JSDocTag tag) {
    final String type = tag.getTypeText();
    // The type is overwritten only when the tag carries one, so a bare @private keeps a type set
    // by an earlier @type tag.
    myCachedData.setAccessType(JSAttributeList.AccessType.PRIVATE);
    if (type != null) {
      myCachedData.setType(type);
    }
  }

  @Override
  public void visitPublicTag(@NotNull JSDocTag tag) {
    final String type = tag.getTypeText();
    myCachedData.setAccessType(JSAttributeList.AccessType.PUBLIC);
    if (type != null) {
      myCachedData.setType(type);
    }
  }

  @Override
  public void visitProtectedTag(@NotNull JSDocTag tag) {
    final String type = tag.getTypeText();
    myCachedData.setAccessType(JSAttributeList.AccessType.PROTECTED);
    if (type != null) {
      myCachedData.setType(type);
    }
  }

  @Override
  public void visitPackageTag(@NotNull JSDocTag tag) {
    final String type = tag.getTypeText();
    myCachedData.setAccessType(JSAttributeList.AccessType.PACKAGE_LOCAL);
    if (type != null) {
      myCachedData.setType(type);
    }
  }

  @Override
  public void visitStaticTag(@NotNull JSDocTag tag) {
    myCachedData.setContext(JSContext.STATIC);
  }

  @Override
  public void visitExtendsTag(@NotNull JSDocTag tag) {
    final String type = tag.getTypeText();
    if (type != null) {
      // Extends and implements are not distinguished here: both add a base type and mark the
      // comment as an explicit class.
      myCachedData.addBaseType(type);
    }
    myCachedData.setIsClassExplicitly();
  }

  @Override
  public void visitImplementsTag(@NotNull JSDocTag tag) {
    final String type = tag.getTypeText();
    if (type != null) {
      myCachedData.addBaseType(type);
    }
    myCachedData.setIsClassExplicitly();
  }

  @Override
  public void visitMixesTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      JSBaseTypesIndexSupport baseTypesIndexSupport = JSBaseTypesIndexSupport.getInstance();
      // The mixin is serialized once in instance and once in static context. Both forms are added
      // to both the instance and static base type lists, so each side inherits from the mixin in
      // either context.
      String instanceType = baseTypesIndexSupport.serializeHierarchyElement(JSQualifiedNameImpl.fromQualifiedName(namepath),
                                                                            JSContext.INSTANCE);
      String staticType = baseTypesIndexSupport.serializeHierarchyElement(JSQualifiedNameImpl.fromQualifiedName(namepath),
                                                                          JSContext.STATIC);
      myCachedData.addBaseType(instanceType);
      myCachedData.addBaseType(staticType);
      myCachedData.addStaticBaseType(instanceType);
      myCachedData.addStaticBaseType(staticType);
    }
    myCachedData.setIsClassExplicitly();
  }

  @Override
  public void visitEnumTag(@NotNull JSDocTag tag) {
    final String type = tag.getTypeText();
    // A missing or empty type defaults the enum type to "number".
    myCachedData.setEnumType(type == null || type.isEmpty() ? "number" : type);
    myCachedData.setIsClassExplicitly();
  }

  @Override
  public void visitLendsTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    myCachedData.setLendsTagValue(namepath);
  }

  @Override
  public void visitInterfaceTag(@NotNull JSDocTag tag) {
    String name = tag.getNamepathText();
    myCachedData.setIsInterface();
    if (name != null) {
      // The name, namespace and context are applied immediately rather than through
      // finishVisiting.
      applyNamepath(name);
    }
    myCachedData.setHasConstructorLikeTag(true);
  }

  @Override
  public void visitMixinTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      applyNamepath(namepath);
    }
  }

  @Override
  public void visitDeprecatedTag(@NotNull JSDocTag tag) {
    myCachedData.setHasDeprecatedTag();
    myCachedData.setDeprecationMessage(tag.getDescriptionText());
  }

  @Override
  public void visitSinceTag(@NotNull JSDocTag tag) {
    String since = tag.getDescriptionText();
    myCachedData.setSinceMessage(since);
  }

  @Override
  public void visitConstructsTag(@NotNull JSDocTag tag) {
    // Only a @constructs tag without a namepath counts; one naming a target changes nothing.
    if (tag.getNamepath() == null) {
      myCachedData.setHasConstructsTag();
      myCachedData.setHasConstructorLikeTag(true);
    }
  }

  @Override
  public void visitReturnsTag(@NotNull JSDocTag tag) {
    String type = tag.getTypeText();
    myCachedData.setReturnType(type);
    myCachedData.setSeemsToBeFunction();
  }

  @Override
  public void visitBrowserTag(@NotNull JSDocTag tag) {
    final String browser = tag.getDescriptionText();
    // Matching ignores case. Any other value leaves the browser family unchanged.
    if ("ie".equalsIgnoreCase(browser)) {
      myCachedData.setBrowserFamily(JSDocComment.BrowserFamily.IE);
    }
    else if ("gecko".equalsIgnoreCase(browser)) {
      myCachedData.setBrowserFamily(JSDocComment.BrowserFamily.GECKO);
    }
    else if ("opera".equalsIgnoreCase(browser)) {
      myCachedData.setBrowserFamily(JSDocComment.BrowserFamily.OPERA);
    }
  }

  @Override
  public void visitGlobalTag(@NotNull JSDocTag tag) {
    // Clears any namespace set by earlier tags. finishVisiting can still set it again when a name
    // or @memberof was recorded.
    myCachedData.setNamespace(null);
    myCachedData.setHasGlobalTag();
  }

  @Override
  public void visitMemberTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    String type = tag.getTypeText();
    if (namepath != null) {
      myNameTag = namepath;
    }
    // Unlike the access tags, this sets the type even when it is null, replacing any earlier type.
    myCachedData.setType(type);
    myCachedData.setIsMember(true);
  }

  private void visitPropertyOrParam(@NotNull JSDocTag tag, BiConsumer<JSQualifiedName, String> register) {
    final JSDocTagNamepath namepathPsi = tag.getNamepath();
    if (namepathPsi == null) {
      return;
    }
    final String namepath = namepathPsi.getNamepathText();

    final String type = tag.getTypeText();
    final JSQualifiedNameImpl name = JSQualifiedNameImpl.fromNamepath(namepath);
    register.accept(name, type);
    if (namepathPsi.isOptional()) {
      myCachedData.setOptional(name);
    }
    String defaultValue = namepathPsi.getDefaultValue();
    if (defaultValue != null) {
      myCachedData.addDefaultValue(name, defaultValue);
    }
  }

  @Override
  public void visitPropertyTag(@NotNull JSDocTag tag) {
    visitPropertyOrParam(tag, myCachedData::addProperty);
  }

  @Override
  public void visitParamTag(@NotNull JSDocTag tag) {
    visitPropertyOrParam(tag, myCachedData::addParameter);
    // Any @param also makes the comment look like a function.
    myCachedData.setSeemsToBeFunction();
  }

  @Override
  public void visitThisTag(@NotNull JSDocTag tag) {
    myCachedData.setThisType(tag.getTypeText());
  }

  @Override
  public void visitAbstractTag(@NotNull JSDocTag tag) {
    myCachedData.setHasAbstractTag();
  }

  @Override
  public void visitConstantTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    myCachedData.setHasConstTag();
    if (namepath != null) {
      myNameTag = namepath;
    }
  }

  @Override
  public void visitEventTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      // The prefix is added so the event name lives apart from ordinary members.
      myNameTag = JSDocumentationUtils.appendPrefixToName(namepath, "event:");
    }
  }

  @Override
  public void visitExportsTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    if (namepath != null) {
      myNameTag = JSDocumentationUtils.appendPrefixToName(namepath, "module:");
    }
  }

  @Override
  public void visitModuleTag(@NotNull JSDocTag tag) {
    String namepath = tag.getNamepathText();
    // Checks only state left by tags visited earlier. If a name was already recorded, or a class
    // name was set by @class, the module namepath is ignored.
    boolean looksLikeAngularRequiredModuleTag = myNameTag != null;
    boolean looksLikeYuiModuleTag = myCachedData.getClassName() != null;
    if (namepath != null && !looksLikeAngularRequiredModuleTag && !looksLikeYuiModuleTag) {
      myNameTag = JSDocumentationUtils.appendPrefixToName(namepath, "module:");
    }
  }

  @Override
  public void visitInstanceTag(@NotNull JSDocTag tag) {
    myCachedData.setContext(JSContext.INSTANCE);
    myCachedData.setHasInstanceTag();
  }

  private void applyNamepath(@NotNull String matchName) {
    // The boolean argument is passed as given. The resulting namespace must have a qualified name,
    // and its own context is copied into the data, overwriting any earlier context.
    final JSNamespace namespace = JSNamedTypeFactory.fromNamepath(matchName, true);
    final JSQualifiedName qName = namespace.getQualifiedName();
    assert qName != null;
    myCachedData.setExplicitName(qName.getName());
    JSQualifiedName parent = qName.getParent();
    myCachedData.setNamespace(parent);
    myCachedData.setContext(namespace.getJSContext());
  }

  @Override
  public void finishVisiting(@Nullable JSDocTag lastTag) {

    // With neither a name nor @memberof recorded, the method leaves the data as it is.
    if (myNameTag != null || myMemberOfTag != null) {

      // A @memberof without '#' defaults to static context; otherwise the context starts as
      // unknown.
      JSContext context = myMemberOfTag != null ? JSContext.STATIC : JSContext.UNKNOWN;
      JSQualifiedName namespace = null;

      if (myNameTag != null) {
        final JSQualifiedName qName = JSQualifiedNameImpl.fromNamepath(myNameTag);

        final String name = qName.getName();
        myCachedData.setExplicitName(name);
        namespace = qName.getParent();

        // The character before the last segment picks the context. For "Foo#bar", if the name is
        // "bar", charAt(7 - 3 - 1) = charAt(3) = '#', giving INSTANCE.
        if (myNameTag.length() > name.length()) {
          final char lastSeparator = myNameTag.charAt(myNameTag.length() - name.length() - 1);
          if (lastSeparator == '#') {
            context = JSContext.INSTANCE;
          } else if (lastSeparator == '~') {
            // '~' resets to unknown even when @memberof suggested static; other separators such as
            // '.' keep the default.
            context = JSContext.UNKNOWN;
          }
        }
      }

      // @memberof wins over the parent taken from the name. For "Foo#" the namespace comes from
      // "Foo" and the context becomes INSTANCE.
      if (myMemberOfTag != null) {
        String memberOf = myMemberOfTag;
        if (memberOf.endsWith("#")) {
          context = JSContext.INSTANCE;
          memberOf = memberOf.substring(0, memberOf.length() - 1);
        }
        namespace = JSQualifiedNameImpl.fromNamepath(memberOf);
      }

      // This overwrites a namespace set earlier by @namespace, @global or applyNamepath, and may
      // set it to null.
      myCachedData.setNamespace(namespace);

      // An explicit context from @static, @instance or applyNamepath is kept; the derived one only
      // fills an unknown context.
      if (myCachedData.getContext() == JSContext.UNKNOWN) {
        myCachedData.setContext(context);
      }
    }
  }
}
