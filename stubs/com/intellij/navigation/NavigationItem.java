// Stand-in for the host platform: an element that can be listed (and gone to) by name.
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

public interface NavigationItem {
  NavigationItem[] EMPTY_NAVIGATION_ITEM_ARRAY = new NavigationItem[0];

  @Nullable String getName();

  default @Nullable ItemPresentation getPresentation() {
    return null;
  }
}
