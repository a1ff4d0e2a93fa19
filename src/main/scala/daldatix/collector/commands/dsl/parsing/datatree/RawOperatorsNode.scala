package daldatix.collector.commands.dsl.parsing.datatree

import daldatix.collector.commands.parsing.datatree._
import net.jcazevedo.moultingyaml.YamlValue

/**
 * This model contains the command's entire data tree operators. The data tree operators are
 * grouped in a tree structure as defined by the DSL - the operators can either be in the
 * current level or nested under a group.
 *
 * So for example, for the following DSL definition:
 * _value.complex:
 *   /disk/smart/status: ...
 *
 * _groups:
 *   /disk/free:
 *     _value.complex:
 *       /disk/free/mb: ...
 *
 *     _groups:
 *       /deduped:
 *         _value.complex:
 *           /disk/free/mb: ...
 *
 * The tree would look like the following:
 * ComplexValueKey("/disk/smart/status") -> """..."""
 *   /disk/free
 *     ComplexValueKey("/disk/free/mb") -> """..."""
 *       /deduped
 *         ComplexValueKey("/disk/free/mb") -> """..."""
 *
 */
case class RawOperatorsNode(current: Map[RowKey, YamlValue], nested: Map[String, RawOperatorsNode])
