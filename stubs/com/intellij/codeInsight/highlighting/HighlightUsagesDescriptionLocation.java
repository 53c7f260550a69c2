// Stand-in for the host platform: the description location for the text shown when usages are highlighted.
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.ElementDescriptionLocation;

public final class HighlightUsagesDescriptionLocation extends ElementDescriptionLocation {
  public static final HighlightUsagesDescriptionLocation INSTANCE = new HighlightUsagesDescriptionLocation();

  private HighlightUsagesDescriptionLocation() {
  }
}
