/*
 * Adds no members; its class keys the TypeScript element type factory.
 */
package com.intellij.lang.typescript

import com.intellij.lang.javascript.BasicElementTypesSupplierService

interface BasicTypeScriptElementTypesSupplierService : BasicElementTypesSupplierService
