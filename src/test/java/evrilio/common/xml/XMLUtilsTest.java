package evrilio.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Objects are imported through the importer their class names, and find the objects imported
 * before them through the reference container.
 */
class XMLUtilsTest {

	/** A node that refers to its owner and to another node by its serial. */
	public static class Node implements XMLExportable<Node, Node.NodeImporter> {
		final Object owner;
		final String serial;
		Node previous;

		Node(Object owner, String serial) {
			this.owner = owner;
			this.serial = serial;
		}

		@Override
		public SmartElement exportToXML(String elementName) {
			SmartElement element = new DefaultSmartElement(elementName);
			element.setAttribute2("serial", serial);
			if (previous != null) element.setAttribute2("previous", previous.serial);
			return element;
		}

		public static class NodeImporter implements XMLImporter<Node> {
			@Override
			public Node importFromXML(SmartElement element, ReferenceContainer referenceContainer)
					throws ReferenceNotFoundException, Exception {
				// The owner must have been registered under "owner" before the import.
				Node node = new Node(referenceContainer.getReference("owner"), element.getAttributeValue2("serial"));
				// The previous node is found by its serial, so it must already be imported.
				if (element.attributeExists2("previous")) node.previous = referenceContainer.getReference(element.getAttributeValue2("previous"));
				// Registering by serial lets the nodes imported later find this one.
				referenceContainer.addReference(node.serial, node);
				return node;
			}
		}
	}

	@Test
	void referencesAreResolvedThroughTheContainer() throws Exception {
		Node first = new Node("project", "S1");
		Node second = new Node("project", "S2");
		second.previous = first;
		SmartElement root = new DefaultSmartElement("nodes");
		root.addContent2(first, "node");
		root.addContent2(second, "node");

		SmartElement read = SmartElementTest.writeAndRead(root);
		ReferenceContainer references = new DefaultReferenceContainer();
		Object owner = new Object();
		references.addReference("owner", owner);
		// The first node is imported before the second, whose previous lookup needs it.
		Node firstRead = XMLUtils.importFromXML(Node.class, read.getChildren2("node").get(0), references);
		Node secondRead = XMLUtils.importFromXML(Node.class, read.getChildren2("node").get(1), references);
		// The container gives back the very instance registered.
		assertSame(owner, secondRead.owner);
		assertEquals("S2", secondRead.serial);
		assertSame(firstRead, secondRead.previous);
	}

	@Test
	void aMissingReferenceThrows() {
		SmartElement element = new DefaultSmartElement("node");
		element.setAttribute2("serial", "S2");
		// S1 was never registered, so this lookup has nothing to find.
		element.setAttribute2("previous", "S1");
		ReferenceContainer references = new DefaultReferenceContainer();
		references.addReference("owner", null);
		assertThrows(ReferenceNotFoundException.class, () -> XMLUtils.importFromXML(Node.class, element, references));
	}
}
