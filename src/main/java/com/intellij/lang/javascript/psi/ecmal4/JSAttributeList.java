/*
 * Declares the access level and modifiers of an element, plus its decorators; each access level
 * maps to a platform icon.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSAttributeList extends JSElement {
  /**
   * Each constant keeps the platform icon key for its access level.
   */
  enum AccessType {
    PUBLIC(PlatformIcons.Public), PACKAGE_LOCAL(PlatformIcons.Local), PROTECTED(PlatformIcons.Protected), PRIVATE(PlatformIcons.Private);

    private final PlatformIcons myIcon;

    AccessType(PlatformIcons icon) {
      myIcon = icon;
    }

    /**
     * The icon is looked up through the icon manager on each call rather than stored.
     */
    public Icon getIcon() {
      return IconManager.getInstance().getPlatformIcon(myIcon);
    }
  }

  enum ModifierType {
    STATIC, ABSTRACT, CONST, DYNAMIC, EXPORT
  }

  /**
   * Non-null by contract, unlike getExplicitAccessType, which may return null.
   */
  @NotNull AccessType getAccessType();

  @Nullable AccessType getExplicitAccessType();

  boolean hasModifier(@NotNull ModifierType modifier);

  ES6Decorator @NotNull [] getDecorators();
}
