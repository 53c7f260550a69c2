package com.intellij.lang.javascript.psi.types;

/**
 * The id of a type variable declared with {@code infer} in a conditional type.
 */
public interface JSInferTypeId extends JSTypeGenericId {
}
