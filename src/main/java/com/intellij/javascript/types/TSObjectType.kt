/*
 * An object type's structure: its members, call and construct signatures, index signatures and
 * optional alias.
 */
package com.intellij.javascript.types

interface TSObjectType : TSType {
  val aliasSymbol: TSSymbol?

  val properties: List<TSSymbol>

  val callSignatures: List<TSSignature>

  val constructSignatures: List<TSSignature>

  val indexInfos: List<TSIndexInfo>
}
