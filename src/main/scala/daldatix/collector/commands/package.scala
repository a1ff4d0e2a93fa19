package daldatix.collector

import com.daldatix.data.conditions.{TagsStoreCondition, True}

package object commands {

  /**
   * A command's `requires:` is a condition on the device's tags, written in the tag conditions algebra.
   */
  type TagsRequirement = TagsStoreCondition

  /**
   * No requirement at all: every device meets it.
   */
  val EmptyRequirement: TagsRequirement = True
}
