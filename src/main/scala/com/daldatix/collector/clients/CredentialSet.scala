/*
 * Pairs a named group of credentials with the subnets it applies to, each subnet carrying an
 * optional stored id. The companion factories wrap plain subnets or CIDR strings into SubnetWithId
 * values.
 */
package com.daldatix.collector.clients

import com.daldatix.dataobjects.net.Subnet

case class CredentialSet(id: Option[Long], name: String, credentials: Seq[Credentials], subnets: Seq[SubnetWithId])

object CredentialSet {
  // Builds a set from plain subnets, none of which has an id yet
  def apply2(id: Option[Long], name: String, credentials: Seq[Credentials], subnets: Seq[Subnet]): CredentialSet = CredentialSet(id, name, credentials, subnets.map(s => SubnetWithId(None, s)))
}

case class SubnetWithId(id: Option[Long], subnet: Subnet)

object SubnetWithId {
  def apply(id: Option[Long], cidr: String): SubnetWithId = SubnetWithId(id, Subnet(cidr))
  /**
   * A raw Long id always becomes Some(id), unlike the Option overload above.
   */
  def apply(id: Long, cidr: String): SubnetWithId = SubnetWithId(Option(id), Subnet(cidr))
}
