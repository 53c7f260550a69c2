// Stand-in for the host platform: a token of the arrangement rules (an entry type, a modifier, an order).
package com.intellij.psi.codeStyle.arrangement.std;

import org.jetbrains.annotations.NotNull;

public class ArrangementSettingsToken {
  private final String myId;
  private final String myRepresentationValue;

  public ArrangementSettingsToken(@NotNull String id, @NotNull String representationValue) {
    myId = id;
    myRepresentationValue = representationValue;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @NotNull String getRepresentationValue() {
    return myRepresentationValue;
  }

  /**
   * Equality is identity here, while the platform's token is equal to another by id.
   */
  @Override
  public String toString() {
    return myRepresentationValue;
  }
}
