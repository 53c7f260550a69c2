/*
 * Writes a small project into a temp directory and runs the config command of Host. It checks the
 * tsconfig, .flowconfig and package.json report printed for a file and for each module name
 * passed. A second test also calls JSPathMappingsUtil directly. The helper config strips the temp
 * path, so reported paths read from the project root.
 */
package com.intellij.lang.javascript.config;

import com.intellij.idea.Host;
import com.intellij.lang.javascript.frameworks.modules.JSModuleMapping;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start's config command reports the tsconfig, .flowconfig and package.json of a file through the registered services.
 */
class ProjectConfigTest {
  @TempDir
  Path dir;

  private String config(String file, String... modules) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Arguments are the command, the file and then the module names, so two slots precede the
    // names.
    String[] args = new String[modules.length + 2];
    args[0] = "config";
    args[1] = dir.resolve(file).toString();
    System.arraycopy(modules, 0, args, 2, modules.length);
    assertEquals(0, Host.run(args, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // E.g. <dir>/tsconfig.json reads as /tsconfig.json once the temp path is removed.
    return out.toString(StandardCharsets.UTF_8).replace("\r\n", "\n").replace(dir.toString(), "");
  }

  private void write(String file, String text) throws Exception {
    // Parent folders such as lib and src are created first.
    Files.createDirectories(dir.resolve(file).getParent());
    Files.writeString(dir.resolve(file), text);
  }

  @Test
  void configOfFile() throws Exception {
    // The base holds a line comment and trailing commas, which TypeScriptConfigJsonReader accepts.
    write("tsconfig.base.json", "{\n  // shared\n  \"compilerOptions\": {\"target\": \"ES2017\", \"strict\": true, \"noImplicitThis\": false, " +
                                "\"baseUrl\": \"./src\", \"paths\": {\"@app/*\": [\"app/*\", \"lib/*\"]},},\n}");
    // extends names the base without .json, so it resolves only through the retry with .json
    // added. include "*.ts" covers main.ts.
    write("tsconfig.json", "{\"extends\": \"./tsconfig.base\", \"compilerOptions\": {\"module\": \"esnext\", \"jsx\": \"react\"}, \"include\": [\"*.ts\"]}");
    // The blacklist keeps every file under src out of the haste mapping. So Bar has no module,
    // while Foo in lib maps to /lib/Foo.js.
    write(".flowconfig", "[ignore]\n.*/build/.*\n\n[options]\n# haste\nmodule.system=haste\nmodule.system.haste.paths.blacklist=.*/src/.*\n");
    write("package.json", "{\"dependencies\": {\"react\": \"^18.2.0\"}, \"devDependencies\": {\"typescript\": \"5.4.0\"}}");
    write("main.ts", "import {x} from '@app/util';\n");
    write("lib/Foo.js", "// @flow\n");
    write("src/Bar.js", "// @flow\n");
    // target comes from the base and is printed in lower case. strict true turns on the strict
    // flags the base leaves unset, while noImplicitThis keeps its explicit false. baseUrl ./src
    // resolves to /src, so @app/util maps through both paths entries.
    assertEquals("""
                   tsconfig: /tsconfig.json (includes the file)
                     extends: /tsconfig.base.json
                     target: es2017, module: esnext, moduleResolution: classic
                     strict: true, strictNullChecks: true, noImplicitAny: true, noImplicitThis: false, strictBindCallApply: true
                     allowJs: false, checkJs: false, jsx: react, lib: [], types: []
                     baseUrl: /src
                     paths: @app/* -> app/*, lib/*
                     module @app/util -> /src/app/util, /src/lib/util
                     module Foo -> no mapping
                     module Bar -> no mapping
                     module react/jsx-runtime -> no mapping
                   flowconfig: /.flowconfig (project config)
                     included: true, ignored: false
                     module mapping: haste: whitelist [\\Q\\E/.*], blacklist [.*/src/.*], name reducers [<^.*/([a-zA-Z0-9$_.-]+\\.js(\\.flow)?)$,$1>, <^(.*)\\.js(\\.flow)?$,$1>]
                     module @app/util -> no module
                     module Foo -> /lib/Foo.js
                     module Bar -> no module
                     module react/jsx-runtime -> no module
                   package.json: /package.json
                     react ^18.2.0 (dependencies)
                     typescript 5.4.0 (devDependencies)
                     module @app/util -> no dependency
                     module Foo -> no dependency
                     module Bar -> no dependency
                     module react/jsx-runtime -> dependency react ^18.2.0, production
                   """, config("main.ts", "@app/util", "Foo", "Bar", "react/jsx-runtime"));
  }

  @Test
  void flowConfigSectionsAndPathMappings() throws Exception {
    // an unknown [section] ends the one before it, so its header is no [ignore] pattern
    write(".flowconfig", "[ignore]\n.*/build/.*\n[lints]\nall=warn\n");
    // a.js lies in no build directory, so the [ignore] pattern leaves it included.
    write("a.js", "let a;\n");
    assertTrue(config("a.js").contains("included: true, ignored: false\n"));
    // mappings with distinct extensions outside the TypeScript and JavaScript ones stay apart
    assertEquals(Set.of(".json", ".vue", ""), JSPathMappingsUtil.mapWithExtensions(
      List.of(new JSModuleMapping("./a.json"), new JSModuleMapping("./b.vue"), new JSModuleMapping("./c"))).keySet());
    // the capture ends at the suffix after the prefix, not at one inside it
    assertEquals("c", JSPathMappingsUtil.findMaxElementByPaths("a/b/c/b/d", List.of(JSPathMappingsUtil.createPatternForString("a/b/*/b", false))).second);
  }
}
