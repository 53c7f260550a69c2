// Stand-in for the host platform: the description location for the short name of an element, as the usage view shows it.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public final class UsageViewShortNameLocation extends ElementDescriptionLocation {
  public static final UsageViewShortNameLocation INSTANCE = new UsageViewShortNameLocation();

  private UsageViewShortNameLocation() {
  }
}
