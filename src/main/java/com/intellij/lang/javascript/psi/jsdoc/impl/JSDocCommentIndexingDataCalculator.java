/*
 * Builds the indexing data of a doc comment from its cached typedef map. Each entry's name becomes
 * an implicit element anchored at the comment, and the entry's type text is parsed into a JS type.
 * accepts admits only doc comment implementations, which is the type calculate takes.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.JSElementIndexingDataCalculator;
import com.intellij.lang.javascript.psi.JSIndexingDataHolder;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSElementIndexingDataImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The implicit elements of a doc comment: the types its `@typedef` and `@callback` tags declare, each typed by the tag's type.
 */
public final class JSDocCommentIndexingDataCalculator implements JSElementIndexingDataCalculator<JSDocCommentImpl> {
  @Override
  public boolean accepts(@NotNull JSIndexingDataHolder indexingDataHolder) {
    return indexingDataHolder instanceof JSDocCommentImpl;
  }

  @Override
  public @Nullable JSElementIndexingData calculate(@NotNull JSDocCommentImpl comment) {
    List<JSImplicitElement> elements = new ArrayList<>();
    // Each (name, type text) pair in the cached typedefs yields exactly one element, in the map's
    // iteration order. The type is parsed with the comment's project and an empty type source.
    comment.getCachedData().getTypedefs().forEach((name, type) -> elements.add(
      new JSImplicitElementImpl.Builder(name, comment)
        .setJSType(JSTypeParser.createTypeFromJSDoc(comment.getProject(), type, JSTypeSource.EMPTY))
        .toImplicitElement()));
    // A comment without typedefs gives null, not empty indexing data.
    return elements.isEmpty() ? null : new JSElementIndexingDataImpl(elements, false);
  }
}
