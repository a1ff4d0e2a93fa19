/*
 * Builds a CollectorAwkCompiler from an AWK header read off the classpath and a Jawk compiler set
 * up with the four Daldatix extensions. Each call to create() rereads the header and builds a new
 * compiler.
 */
package daldatix.collector.commands.dsl.parsing.awk

import daldatix.collector.commands.parsing.awk.CollectorAwkCompiler
import daldatix.collector.commands.parsing.awk.extension.{ComplexMetricJawkExtension, DaldatixVarsJawkExtension, DoubleMetricJawkExtension, TagJawkExtension}
import org.jawk.backend.AwkCompilerFactory
import org.jawk.ext.JawkExtension

import scala.collection.JavaConverters._
import scala.io.Source

object DaldatixAwkCompilerFactory {
  private val DALDATIX_AWK_EXTENSIONS: Seq[JawkExtension] = Seq(
    new TagJawkExtension,
    new DoubleMetricJawkExtension,
    new ComplexMetricJawkExtension,
    new DaldatixVarsJawkExtension)
  
  private val AWK_HEADER_PATH: String = "/commands.awk/daldatix.hawk"
  
  def create(): CollectorAwkCompiler = {
    val awkHeader = {
      val stream = getClass.getResourceAsStream(AWK_HEADER_PATH)
      // getResourceAsStream gives null rather than throwing when the resource is absent, so the
      // missing path is reported here.
      if (stream == null) {
        throw new IllegalArgumentException(s"Header file not found: ${AWK_HEADER_PATH}")
      }
      // The finally closes the stream even if reading fails; Source decodes it with the default
      // codec.
      try Source.fromInputStream(stream).mkString finally stream.close()
    }
    
    new CollectorAwkCompiler(awkHeader, new AwkCompilerFactory().create(DALDATIX_AWK_EXTENSIONS.asJava))
  }
  
}
