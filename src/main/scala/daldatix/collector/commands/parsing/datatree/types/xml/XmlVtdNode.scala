package daldatix.collector.commands.parsing.datatree.types.xml

import com.ximpleware.VTDNav

case class XmlVtdNode(navigator: VTDNav) {

	/**
	 * Return the name of the current element
	 *
	 * @return A string containing this element's name
	 */
	def name: String = navigator.toString(navigator.getCurrentIndex)

	/**
	 * Return the text value of the current element
	 *
	 * @return Option[String] containing the text node value, including whitespace; None will be returned if no text value exists
	 *         <mytag><![CDATA[hello]]></mytag> -> "hello"
	 *         <mytag>hello</mytag> -> "hello"
	 *         <mytag>\n \r\n</mytag> -> "\n \r\n"
	 *         <mytag></mytag> -> None
	 *         <mytag/> -> None
	 */
	def text: Option[String] = {
		navigator.getText() match {
			// VTD signals a missing text token with -1.
			case -1 => None
			case i => Some(navigator.toString(i))
		}
	}

	/**
	 * Return the requested attribute
	 *
	 * @return Option[String] containing the requested attribute, None if the attribute does not exist
	 */
	def attribute(name: String): Option[String] = {
		navigator.getAttrVal(name) match {
			case -1 => None
			case i => Some(navigator.toString(i))
		}
	}

	/**
	 * Navigate to the parent of this node
	 *
	 * @return XmlVtdNode the current node's parent; None if the current node does not have a parent
	 */
	def parent: Option[XmlVtdNode] = {

		// The root has no parent, so return before moving the navigator.
		if (navigator.getCurrentIndex == navigator.getRootIndex) return None

		// toElement moves the navigator it is called on, so a clone moves and this node stays put.
		val parentNavigator = navigator.cloneNav()
		if (parentNavigator.toElement(VTDNav.PARENT))
			return Some(new XmlVtdNode(parentNavigator))

		// Anything that falls through to here is somehow invalid (for instance, a valid non-root node with no parent)
		None
	}
}
