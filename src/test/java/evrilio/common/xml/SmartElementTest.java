package evrilio.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

/**
 * Files are written through Root.plant and an XMLOutputter, and read back through a SAXBuilder
 * and XMLUtils.convertXMLTree: what is written must read back identically.
 */
class SmartElementTest implements XMLExportablePrototype {

	enum Kind implements XMLExportableEnum<Kind> {
		PLAIN,
		/**
		 * Its toString differs from its name, yet it must still read back as SPECIAL.
		 */
		SPECIAL { @Override public String toString() { return "translated label"; } }
	}

	static SmartElement writeAndRead(SmartElement root) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The pretty format adds whitespace between elements, which must not change what is read
		// back.
		new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(root), out);
		return XMLUtils.convertXMLTree(new SAXBuilder().build(new ByteArrayInputStream(out.toByteArray())).getRootElement());
	}

	@Test
	void typedAttributesAndChildrenReadBackIdentically() throws Exception {
		SmartElement root = new DefaultSmartElement("project");
		// A literal newline in an attribute is read back as a space, so it must be written
		// escaped, like the other special characters here.
		root.setAttribute2("name", "a <\"b\"> & c\nsecond line");
		// 0.1 + 0.2 is 0.30000000000000004, which only reads back equal when written at full
		// precision.
		root.setAttribute2("x", 0.1 + 0.2);
		root.setAttribute2("nan", Double.NaN);
		root.setAttribute2("count", -7);
		// The value is beyond the int range.
		root.setAttribute2("id", 123456789012L);
		root.setAttribute2("flag", true);
		root.setAttribute2("kind", Kind.SPECIAL);
		// A null value writes no attribute at all.
		root.setAttribute2("nothing", null);
		root.addContent2(XMLUtils.exportToXML(new Color(10, 20, 30, 40), "color"));
		root.addContent2(XMLUtils.exportToXML(new Point2D.Double(1.5, -2.25), "point"));
		for (int i = 0; i < 3; i++) {
			SmartElement child = new DefaultSmartElement("child");
			child.setAttribute2("index", i);
			root.addContent2(child);
		}
		// A null exportable adds no child.
		root.addContent2((XMLExportablePrototype)null, "absent");

		SmartElement read = writeAndRead(root);
		assertEquals("a <\"b\"> & c\nsecond line", read.getAttributeValue2("name"));
		assertEquals(0.1 + 0.2, read.getAttributeValue2(DOUBLE, "x"));
		// Boxed Doubles compare with equals, which holds for NaN.
		assertEquals(Double.NaN, read.getAttributeValue2(DOUBLE, "nan"));
		assertEquals(-7, read.getAttributeValue2(INTEGER, "count"));
		assertEquals(123456789012L, read.getAttributeValue2(LONG, "id"));
		assertEquals(true, read.getAttributeValue2(BOOLEAN, "flag"));
		assertEquals(Kind.SPECIAL, read.getAttributeValue2(Kind.class, "kind"));
		assertFalse(read.attributeExists2("nothing"));
		assertEquals(new Color(10, 20, 30, 40), XMLUtils.importColorFromXML(read.getChild2("color")));
		assertEquals(new Point2D.Double(1.5, -2.25), XMLUtils.importPointFromXML(read.getChild2("point")));
		assertEquals(3, read.getChildren2("child").size());
		assertEquals(2, read.getChildren2("child").get(2).getAttributeValue2(INTEGER, "index"));
		assertNull(read.getChild2("absent"));
	}

	@Test
	void missingValuesGiveNullOrTheDefaultAndMalformedOnesThrow() {
		SmartElement element = new DefaultSmartElement("e");
		// An empty value counts as missing when a default is given.
		element.setAttribute2("empty", "");
		// A comma is not a decimal separator for these parsers, whatever the locale.
		element.setAttribute2("bad", "1,5");
		assertNull(element.getAttributeValue2("missing"));
		assertNull(element.getAttributeValue2(DOUBLE, "missing"));
		assertEquals(2.0, element.getAttributeValue2(DOUBLE, "missing", 2.0));
		assertEquals("default", element.getAttributeValue2("empty", "default"));
		assertEquals(Kind.PLAIN, element.getAttributeValue2(Kind.class, "empty", Kind.PLAIN));
		assertThrows(NumberFormatException.class, () -> element.getAttributeValue2(DOUBLE, "bad"));
		// A value that is neither true nor false throws instead of giving false.
		assertThrows(IllegalArgumentException.class, () -> element.getAttributeValue2(BOOLEAN, "bad"));
		assertThrows(IllegalArgumentException.class, () -> element.getAttributeValue2(Kind.class, "bad"));
	}

	/**
	 * Only here to make the class a prototype. Its constants, such as DOUBLE and INTEGER, are used
	 * unqualified.
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		return new DefaultSmartElement(elementName);
	}
}
