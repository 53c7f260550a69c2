package com.intellij.lang.ecmascript6.parsing

import com.intellij.lang.javascript.parsing.FunctionParser

open class ES6FunctionParser<T : ES6Parser>(parser: T) : FunctionParser<T>(parser)
