/*
 * An extension point for building classes from XML tags. Through it a plug-in says whether a tag
 * yields a class, which tag owns that class, and builds the class, possibly returning null.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets a plug-in build the class of an XML tag itself.
 */
public interface XmlBackedJSClassProvider {
  /**
   * Implementations are registered and looked up under this extension point name.
   */
  ExtensionPointName<XmlBackedJSClassProvider> EP_NAME = ExtensionPointName.create("JavaScript.xmlBackedClassProvider");

  boolean canCreateClassFromTag(@NotNull XmlTag tag);

  @NotNull XmlTag getClassOwnerTag(@NotNull XmlTag tag);

  @Nullable XmlBackedJSClass createClassFromTag(@NotNull XmlTag tag);
}
