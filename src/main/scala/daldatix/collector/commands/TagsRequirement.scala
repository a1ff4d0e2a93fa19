package daldatix.collector.commands

import com.daldatix.data.conditions.{And, Equals, Exists, Or}

/**
 * Builders of [[TagsRequirement]]s, one for each form a command's `requires:` can take.
 */
object EqualsRequirement {
  def apply(key: String, value: String): TagsRequirement = Equals(key, value)
}

object NotEqualsRequirement {
  def apply(key: String, value: String): TagsRequirement = !Equals(key, value)
}

/**
 * `exists = false` requires the tag to be missing.
 */
object ExistsRequirement {
  def apply(key: String, exists: Boolean): TagsRequirement = if (exists) Exists(key) else !Exists(key)
}

object AndRequirement {
  def apply(requirements: Seq[TagsRequirement]): TagsRequirement = And(requirements)
}

object OrRequirement {
  def apply(requirements: Seq[TagsRequirement]): TagsRequirement = Or(requirements)
}
