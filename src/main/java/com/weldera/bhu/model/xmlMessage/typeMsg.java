/*
 * Produces a fixed sample XML document using its own serializer and writer. The document has a
 * persons root holding two person elements, keyed "one" and "two", and each has name and age text
 * children.
 */
package com.weldera.bhu.model.xmlMessage;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class typeMsg {
	XmlSerializer serializer = Xml.newSerializer();
	StringWriter stringWriter = new StringWriter();

	protected String createXMLData() {
		try {
			// setOutput binds the serializer to this instance's writer, and the method returns the
			// writer's entire contents as text.
			serializer.setOutput(stringWriter);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "persons");
			serializer.startTag(null, "person");
			serializer.attribute(null, "key", "one");
			serializer.startTag(null, "name");
			serializer.text("zhangsan");
			serializer.endTag(null, "name");
			serializer.startTag(null, "age");
			serializer.text("26");
			serializer.endTag(null, "age");
			serializer.endTag(null, "person");

			serializer.startTag(null, "person");
			serializer.attribute(null, "key", "two");
			serializer.startTag(null, "name");
			serializer.text("lisi");
			serializer.endTag(null, "name");
			serializer.startTag(null, "age");
			serializer.text("25");
			serializer.endTag(null, "age");
			serializer.endTag(null, "person");
			serializer.endTag(null, "persons");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}
}
