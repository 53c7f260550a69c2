package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins the types it is given into one: the union of the main types, or of the additional ones when there are no main
 * types.
 */
public final class JSSimpleTypeProcessor implements JSTypeProcessor {
  /**
   * Linked sets drop repeated types and keep the order of arrival, so the first type given decides
   * the source of the joined type.
   */
  private final Set<JSType> myTypes = new LinkedHashSet<>();
  private final Set<JSType> myAdditionalTypes = new LinkedHashSet<>();

  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    myTypes.add(type);
  }

  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    myAdditionalTypes.add(type);
  }

  public @Nullable JSType getType() {
    // Additional types count only when no main type came at all; one main type hides every
    // additional type.
    Set<JSType> types = myTypes.isEmpty() ? myAdditionalTypes : myTypes;
    if (types.isEmpty()) return null;
    if (types.size() == 1) return types.iterator().next();
    JSType first = types.iterator().next();
    // The joined type takes the source of the first type in arrival order.
    return JSCompositeTypeFactory.getCommonType(new ArrayList<>(types), first.getSource(), false);
  }
}
