/*
 * Element tree used both to read and to write stanzas. Attribute and child access goes through
 * reflection over the public instance fields that subclasses declare. Attributes with no matching
 * field fall back to a name-keyed map. StanzaReader fills nodes through setAttribute, addChild and
 * setValue, and toXMLString writes them back as a single line for ConnectionManager.send.
 */
package com.meltavex.mobile.android.network.talk.xmpp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element. In subclasses every public String field is an attribute of the same name, a
 * public node field is the child element of that name (case ignored), and a public List field
 * named after an element plus "s" (imgs, items...) collects those children. Attributes without a
 * field are kept by name.
 */
public class XMPPNode {
    private final String nodeName;
    private String value;
    /**
     * Insertion-ordered, so unmatched attributes are written back in the order they were read.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    /**
     * The parsed children in document order.
     */
    public List mChilds = new ArrayList();

    public XMPPNode(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Only fields declared below XMPPNode count, so mChilds never acts as a child list. getFields
     * also returns public fields inherited from intermediate subclasses. The list is rebuilt on
     * every call.
     */
    private List<Field> fields() {
        List<Field> list = new ArrayList<Field>();
        for (Field f : getClass().getFields()) {
            if (f.getDeclaringClass() != XMPPNode.class && !Modifier.isStatic(f.getModifiers())) {
                list.add(f);
            }
        }
        return list;
    }

    private Object get(Field f) {
        try {
            return f.get(this);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void set(Field f, Object v) {
        try {
            f.set(this, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Names match exactly. A name that has a String field never reads the map, so a field that is
     * still null returns null.
     */
    public String getAttribute(String name) {
        for (Field f : fields()) {
            if (f.getType() == String.class && f.getName().equals(name)) {
                return (String) get(f);
            }
        }
        return attributes.get(name);
    }

    /**
     * An attribute that has a field of that name never reaches the map.
     */
    public void setAttribute(String name, String v) {
        for (Field f : fields()) {
            if (f.getType() == String.class && f.getName().equals(name)) {
                set(f, v);
                return;
            }
        }
        attributes.put(name, v);
    }

    /**
     * Appends a parsed child and puts it into its typed field too.
     */
    public void addChild(XMPPNode child) {
        mChilds.add(child);
        for (Field f : fields()) {
            // One child can fill several fields. A typed field takes the last child of its name,
            // so with two font children the font field holds the second. A List field is filled
            // only when already non-null: an img child goes into imgs.
            if (f.getType().isInstance(child) && f.getName().equalsIgnoreCase(child.getNodeName())) {
                set(f, child);
            } else if (List.class.isAssignableFrom(f.getType())
                    && f.getName().equalsIgnoreCase(child.getNodeName() + "s") && get(f) != null) {
                ((List) get(f)).add(child);
            }
        }
    }

    /**
     * One line of XML. A parsed node writes its children as parsed; a node built in code writes
     * its node fields and lists.
     */
    public String toXMLString() {
        StringBuilder sb = new StringBuilder("<").append(nodeName);
        // A copy, so adding field children below leaves mChilds untouched.
        List children = new ArrayList(mChilds);
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        for (Field f : fields()) {
            Object v = get(f);
            if (f.getType() == String.class) {
                if (v != null) {
                    attrs.put(f.getName(), (String) v);
                }
            } else if (mChilds.isEmpty() && v instanceof XMPPNode) {
                children.add(v);
            } else if (mChilds.isEmpty() && v instanceof List) {
                children.addAll((List) v);
            }
        }
        // Attributes from the map are written after the field attributes.
        attrs.putAll(attributes);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        // An element with neither text nor children is written self-closing, for example <img
        // width="10"/>.
        if (value == null && children.isEmpty()) {
            return sb.append("/>").toString();
        }
        // escape(null) yields an empty string, so an element with children but no text writes no
        // text.
        sb.append('>').append(escape(value));
        for (Object child : children) {
            sb.append(((XMPPNode) child).toXMLString());
        }
        return sb.append("</").append(nodeName).append('>').toString();
    }

    /**
     * Replaces the characters that would end an attribute or element, or break the line. & goes
     * first so the entities added later are not escaped again: a<b"c becomes a&lt;b&quot;c, and a
     * newline becomes &#10; so each stanza stays on one line.
     */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;").replace("\r", "&#13;");
    }
}
