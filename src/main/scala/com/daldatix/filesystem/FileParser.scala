/*
 * Walks a directory tree or classpath resource and turns each file that passes a filter into a
 * parsed value, collecting the results into a set. Classpath roots may live in plain directories
 * or inside jars. Jar roots get a zip filesystem that is opened for the walk and closed
 * afterwards. Both kinds of root share one FileVisitor-based walk that reads each file's text and
 * hands the path and content to the caller's parse function.
 */
package com.daldatix.filesystem

import java.io.{File, IOException}
import java.net.URL
import java.nio.file.{FileSystem, FileSystemNotFoundException, FileSystems, FileVisitOption, FileVisitResult, FileVisitor, Files, Path, Paths}
import java.nio.file.attribute.BasicFileAttributes

import com.typesafe.scalalogging.StrictLogging

import scala.collection.mutable
import scala.collection.JavaConverters._
import scala.io.Source

/**
  * Usefull methods to walk down a path and parse the files there.
  */
object FileParser extends StrictLogging {

  /**
   * A root that does not exist gives an empty set, so the walk never starts.
   */
  def walkFileTreeAndParse[A](root: String, parseMethod: (Path, String) => A, filter: (Path => Boolean)): Set[A] = {
    if (!new File(root).exists())
      return Set()

    walkNonJarAndParse(root, parseMethod, filter)
  }

  /**
   * Visits every classpath resource named root, since several jars or directories can provide it,
   * and unions the results.
   */
  def walkClassPathAndParse[A](root: String, parseMethod: (Path, String) => A, filter: (Path => Boolean)): Set[A] = {
      getClass.getClassLoader.getResources(root)
        .asScala
        .flatMap { url =>
          if (isJarPath(url))
            walkJarAndParse(url, parseMethod, filter)
          else
            walkNonJarAndParse(new File(url.toURI).getAbsolutePath, parseMethod, filter)
        }
        .toSet
  }

  /**
   * A null URL is not a jar; for example "jar:file:/app.jar!/conf" has scheme "jar".
   */
  private def isJarPath(url: URL) = {
    if (url == null)
      false
    else
     "jar".equals(url.toURI().getScheme)
  }

  private def walkJarAndParse[A](url: URL, parseMethod: (Path, String) => A, filter: (Path => Boolean)): Set[A] = {
    // Lets only one jar walk run at a time on this object, because the zip filesystem found by URI
    // is shared and is closed below.
    this.synchronized {
      val readConfiguration = resolveJarReadConfiguration(url)
      try {
        walkFileTreeAndParse(readConfiguration, parseMethod, filter)
      }
      finally {
        // Closes the filesystem even when parsing throws.
        readConfiguration.fs.foreach(_.close())
      }
    }
  }

  private def walkNonJarAndParse[A](root: String, parseMethod: (Path, String) => A, filter: (Path => Boolean)): Set[A] = {
    val readConfiguration = resolveNonJarReadConfiguration(root)
    walkFileTreeAndParse(readConfiguration, parseMethod, filter)
  }

  private def resolveJarReadConfiguration(url: URL) = {
    val uri = url.toURI
    val fs = try {
      FileSystems.getFileSystem(uri)
    } catch {
      // If no filesystem is registered yet for this URI, a new one is opened.
      case _: FileSystemNotFoundException => FileSystems.newFileSystem(uri, java.util.Collections.emptyMap[String, Any])
    }

    val path = Paths.get(uri)
    ReadConfiguration(
      path = path,
      readMethod = { file => read(Source.fromInputStream(getClass.getResourceAsStream(file.toString))) },
      fs = Some(fs))
  }

  private def resolveNonJarReadConfiguration(rawPath: String) = {
    // The raw path is first tried as a classpath resource and falls back to a plain filesystem
    // path.
    val resource = getClass.getResource(rawPath)
    val path = if (resource == null)
      Paths.get(rawPath)
    else
      Paths.get(resource.toURI)
    ReadConfiguration(path = path, readMethod = { file => read(Source.fromFile(file.toFile)) }, fs = None)
  }

  /**
   * Joins lines with "\n", so a trailing newline is dropped; the source is closed even on failure.
   */
  private def read(source: Source) = try source.getLines.mkString("\n") finally source.close()

  private def walkFileTreeAndParse[A](readConfiguration: ReadConfiguration, parseMethod: (Path, String) => A, filter: (Path => Boolean)): Set[A] = {
    // Parsed values that are equal collapse into one entry.
    val parsed: mutable.Set[A] = mutable.Set()
    Files.walkFileTree(
        readConfiguration.path,
        Set(FileVisitOption.FOLLOW_LINKS).asJava,
        Integer.MAX_VALUE,
        new FileVisitor[Path] {
          def visitFileFailed(file: Path, exc: IOException) = {
            // A file that cannot be visited is logged and skipped, and the walk goes on.
            logger.error(s"Failed to visit file '$file'", exc)
            FileVisitResult.CONTINUE
          }
          def visitFile(file: Path, attrs: BasicFileAttributes) = {
            // Only regular file visits reach the filter; directories are passed over.
            if (filter(file))
              parsed.add(parseMethod(file, readConfiguration.readMethod(file)))
            FileVisitResult.CONTINUE
          }
          def preVisitDirectory(dir: Path, attrs: BasicFileAttributes) = FileVisitResult.CONTINUE
          def postVisitDirectory(dir: Path, exc: IOException) = FileVisitResult.CONTINUE
        })

    return parsed.toSet
  }

  /**
    * resolver configuration to be used when reading files from a path.
    *
    * @param path the path to the file.
    * @param readMethod a method how to read a file from the path.
    * @param fs an optional filesystem.
    */
  private case class ReadConfiguration(path: Path, readMethod: (Path => String), fs: Option[FileSystem])
}
