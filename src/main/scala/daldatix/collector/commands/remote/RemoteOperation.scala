/*
 * Defines remote operations, each of which states the tags it requires as key-value pairs.
 */
package daldatix.collector.commands.remote

trait RemoteOperation {

  def requiredTags: Map[String, String]

}
