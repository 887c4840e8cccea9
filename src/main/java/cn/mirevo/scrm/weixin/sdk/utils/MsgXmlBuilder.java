package cn.mirevo.scrm.weixin.sdk.utils;

/**
 * Builds the XML of a passive reply message, element by element.
 */
public class MsgXmlBuilder {

    private final StringBuilder xml;

    public MsgXmlBuilder() {
        this("");
    }

    public MsgXmlBuilder(String xml) {
        this.xml = new StringBuilder(xml == null ? "" : xml);
    }

    /**
     * Appends {@code <name><![CDATA[value]]></name>}; a "]]>" inside the value is split over two
     * CDATA sections. A null value is written empty.
     */
    public MsgXmlBuilder addCData(String name, String value) {
        String text = value == null ? "" : value.replace("]]>", "]]]]><![CDATA[>");
        xml.append('<').append(name).append("><![CDATA[").append(text).append("]]></").append(name).append('>');
        return this;
    }

    /**
     * Appends {@code <name>value</name>} for a value that needs no quoting, such as a number.
     */
    public MsgXmlBuilder addTag(String name, String value) {
        xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
        return this;
    }

    public MsgXmlBuilder surroundWith(String tag) {
        xml.insert(0, "<" + tag + ">").append("</").append(tag).append('>');
        return this;
    }

    @Override
    public String toString() {
        return xml.toString();
    }
}
