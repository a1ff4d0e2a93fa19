/*
 * Tests the walks of FileParser over a directory tree and over a directory inside a jar on the
 * class path; each parses the files the filter accepts into a set of strings, and one test checks
 * that files are closed after reading.
 */
package com.daldatix.filesystem

import java.io.FileOutputStream
import java.net.URLClassLoader
import java.nio.file.{Files, Path}
import java.util.jar.{JarEntry, JarOutputStream}

import org.junit.Assert._
import org.junit.Test

class FileParserTest {
  /**
   * Prefixes each text with its file name, so the result shows which files were read.
   */
  val parse = (p: Path, text: String) => s"${p.getFileName}=$text"
  val filter = (p: Path) => p.toString.endsWith(".ind")

  @Test def directoryTree(): Unit = {
    val root = Files.createTempDirectory("fp")
    Files.createDirectories(root.resolve("sub"))
    Files.write(root.resolve("a.ind"), "1\n2\n".getBytes)
    Files.write(root.resolve("sub/b.ind"), "x".getBytes)
    Files.write(root.resolve("c.txt"), "no".getBytes)
    // Files in subdirectories are found, other extensions are skipped and the final line break is
    // dropped; a missing root gives an empty set rather than an error.
    assertEquals(Set("a.ind=1\n2", "b.ind=x"), FileParser.walkFileTreeAndParse(root.toString, parse, filter))
    assertEquals(Set(), FileParser.walkFileTreeAndParse(root.resolve("none").toString, parse, filter))
  }

  @Test def closesEachFileItReads(): Unit = {
    val root = Files.createTempDirectory("fp")
    for (i <- 1 to 50) Files.write(root.resolve(s"$i.ind"), "x".getBytes)
    // Counts this process's open descriptors through /proc, so the test runs only on Linux.
    def openFiles = new java.io.File("/proc/self/fd").list.length
    val before = openFiles
    assertEquals(50, FileParser.walkFileTreeAndParse(root.toString, parse, filter).size)
    // Fewer than 10 extra descriptors after reading 50 files shows each file is closed.
    assertTrue(openFiles - before < 10)
  }

  @Test def jarOnTheClassPath(): Unit = {
    val jar = Files.createTempFile("fp", ".jar")
    val out = new JarOutputStream(new FileOutputStream(jar.toFile))
    for ((name, text) <- Seq("fpjar/" -> "", "fpjar/sub/" -> "", "fpjar/a.ind" -> "1", "fpjar/sub/b.ind" -> "2", "fpjar/c.txt" -> "3")) {
      out.putNextEntry(new JarEntry(name))
      out.write(text.getBytes)
    }
    out.close()
    // FileParser reads through its own class loader, so it is loaded by one that also holds the jar.
    val classes = FileParser.getClass.getProtectionDomain.getCodeSource.getLocation
    // Classes of the filesystem package are loaded by this loader itself, child first, so
    // FileParser sees the jar; all other classes come from the parent.
    val loader = new URLClassLoader(Array(jar.toUri.toURL, classes), getClass.getClassLoader) {
      override def loadClass(name: String, resolve: Boolean): Class[_] =
        if (name.startsWith("com.daldatix.filesystem.")) getClassLoadingLock(name).synchronized {
          Option(findLoadedClass(name)).getOrElse(findClass(name))
        } else super.loadClass(name, resolve)
    }
    // Reflection is needed because this FileParser is a different class from the one compiled into
    // the test; MODULE$ holds the Scala object.
    val parser = loader.loadClass("com.daldatix.filesystem.FileParser$").getField("MODULE$").get(null)
    val walk = parser.getClass.getMethod("walkClassPathAndParse", classOf[String], classOf[Function2[_, _, _]], classOf[Function1[_, _]])
    // c.txt is left out by the filter.
    assertEquals(Set("a.ind=1", "b.ind=2"), walk.invoke(parser, "fpjar", parse, filter))
  }
}
