/*
 * Exercises the upgrader that rewrites v1 AWK DSL placeholders of the form ${kind.name} into v2
 * function calls. The app walks a source tree and writes upgraded .ind files under the
 * destination. With --override it can rewrite the tree in place. The upgrader class and the
 * argument parser are also checked on their own.
 */
package daldatix.collector.commands.dsl.parsing.awk.upgrader

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}

import org.junit.Assert._
import org.junit.Test

class AwkDslUpgraderTest {

  /**
   * Creates missing parent directories first, so nested paths can be written into a fresh temp
   * directory. Returns the written path.
   */
  private def write(path: Path, text: String): Path = {
    Files.createDirectories(path.getParent)
    Files.write(path, text.getBytes(UTF_8))
  }

  private def read(path: Path): String = new String(Files.readAllBytes(path), UTF_8)

  @Test
  def upgradesADirectoryTreeOfIndFilesThroughTheApp(): Unit = {
    val source = Files.createTempDirectory("awk-v1")
    // The out directory is not created beforehand; the app writes into it all the same.
    val destination = Files.createTempDirectory("awk-v2").resolve("out")
    write(source.resolve("a.ind"), "{ ${temp.x_1} = $1; print ${double}; ${dynamic.next} = ${complex.c} }")
    write(source.resolve("nested/b.ind"), "{ t = \"${tag.a}\" }")
    write(source.resolve("readme.txt"), "${temp.x}")

    AwkDslUpgraderApp.main(Array(source.toString, destination.toString))

    // Each ${kind.name} becomes kind("name"), and ${double} with no name becomes double().
    assertEquals("{ temp(\"x_1\") = $1; print double(); dynamic(\"next\") = complex(\"c\") }", read(destination.resolve("a.ind")))
    // Quotes on both sides are dropped with the construct.
    assertEquals("{ t = tag(\"a\") }", read(destination.resolve("nested/b.ind")))
    assertFalse("only .ind files are upgraded", destination.resolve("readme.txt").toFile.exists())

    // In place: the source tree is its own destination
    AwkDslUpgraderApp.main(Array(source.toString, source.toString, "--override"))
    assertEquals("{ t = tag(\"a\") }", read(source.resolve("nested/b.ind")))
    // Non-.ind files are left untouched when the tree is upgraded in place.
    assertEquals("${temp.x}", read(source.resolve("readme.txt")))
  }

  @Test
  def keepsALoneQuoteAndLeavesOtherCodeAlone(): Unit = {
    val upgrader = new AwkDslUpgraderV1
    // A quote on only one side of the construct stays where it is.
    assertEquals("print \"tag(\"a\")", upgrader.upgradeCommand("print \"${tag.a}"))
    assertEquals("temp()", upgrader.upgradeCommand("${temp}"))
    assertEquals("{ print $1 }", upgrader.upgradeCommand("{ print $1 }"))
    // A v2 keyword standing as a variable name on a line of its own is renamed
    assertEquals("{\n  tag_new[1]\n}", upgrader.upgradeCommand("{\n  tag[1]\n}"))
  }

  @Test
  def refusesAnExistingDestinationFileWithoutOverride(): Unit = {
    val dir = Files.createTempDirectory("awk-override")
    val source = write(dir.resolve("in.ind"), "${tag.a}").toFile
    val destination = write(dir.resolve("out.ind"), "old").toFile
    val upgrader = new AwkDslUpgraderV1

    // Without override, an existing destination is left as it was and false is returned.
    assertFalse(upgrader.upgrade(source, destination, allowOverride = false))
    assertEquals("old", read(destination.toPath))
    assertTrue(upgrader.upgrade(source, destination, allowOverride = true))
    assertEquals("tag(\"a\")", read(destination.toPath))
  }

  @Test
  def argsParserRefusesAMissingSourceAndReadsOverride(): Unit = {
    val parser = new AwkDslUpgraderArgsParser
    val missing = new File(Files.createTempDirectory("awk-args").toFile, "missing")
    // A source that doesn't exist yields None, while the destination need not exist.
    assertEquals(None, parser.parseArgs(Seq(missing.getPath, "out")))
    val existing = Files.createTempDirectory("awk-args").toFile
    assertEquals(Some(AwkDslUpgraderConfig(existing, new File("out"), allowOverride = true)),
      parser.parseArgs(Seq(existing.getPath, "out", "--override")))
  }
}
