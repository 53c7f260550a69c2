package com.intellij.lang.javascript.types;

/**
 * The statement that holds one enum member; it builds the var statement PSI.
 */
public final class TypeScriptEnumFieldStatementElementType extends JSVarStatementElementType {
  /**
   * There is no construct override, so the PSI is that of the parent var statement type.
   */
  public TypeScriptEnumFieldStatementElementType() {
    super("ENUM_FIELD_STATEMENT");
  }
}
