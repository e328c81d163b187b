/*
 * Builds a tree of XMPPNode objects from one line of XML. parse sets up a pull parser, and
 * readNode recurses through the elements, choosing each node's class through create. dispatch
 * hands the root and its direct children to ActionDispatcher as one list. ConnectionManager calls
 * parse and then dispatch for each line after login.
 */
package com.meltavex.mobile.android.network.talk.xmpp;

import android.util.Xml;

import com.meltavex.mobile.android.network.talk.ActionDispatcher;
import com.meltavex.mobile.android.network.talk.xmpp.node.Body;
import com.meltavex.mobile.android.network.talk.xmpp.node.Content;
import com.meltavex.mobile.android.network.talk.xmpp.node.Game;
import com.meltavex.mobile.android.network.talk.xmpp.node.Img;
import com.meltavex.mobile.android.network.talk.xmpp.node.Iq;
import com.meltavex.mobile.android.network.talk.xmpp.node.Item;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;
import com.meltavex.mobile.android.network.talk.xmpp.node.Presence;
import com.meltavex.mobile.android.network.talk.xmpp.node.PushMessage;
import com.meltavex.mobile.android.network.talk.xmpp.node.Query;
import com.meltavex.mobile.android.network.talk.xmpp.node.Question;
import com.meltavex.mobile.android.network.talk.xmpp.node.ReplyAnswer;
import com.meltavex.mobile.android.network.talk.xmpp.node.RichBody;
import com.meltavex.mobile.android.network.talk.xmpp.node.SendAnswer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns stanzas into typed nodes by element name and hands them to the ActionDispatcher.
 */
public final class StanzaReader {
    /**
     * Names match case-sensitively. Any other name becomes a plain XMPPNode that keeps its
     * attributes in a map and its children in mChilds.
     */
    private static XMPPNode create(String name) {
        switch (name) {
            case "message": return new Message();
            case "iq": return new Iq();
            case "presence": return new Presence();
            case "body": return new Body();
            case "richbody": return new RichBody();
            case "game": return new Game();
            case "query": return new Query();
            case "item": return new Item();
            case "img": return new Img();
            case "question": return new Question();
            case "sendAnswer": return new SendAnswer();
            case "replyAnswer": return new ReplyAnswer();
            case "content": return new Content();
            case "pushMessage": return new PushMessage();
            default: return new XMPPNode(name);
        }
    }

    public static XMPPNode parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Moves to the first start tag; input without one throws.
        parser.nextTag();
        return readNode(parser);
    }

    /**
     * Reads the element the parser stands on, up to and including its end tag.
     */
    public static XMPPNode readNode(XmlPullParser parser) throws XmlPullParserException, IOException {
        XMPPNode node = create(parser.getName());
        // Attributes are applied before children are read; setAttribute routes each one to a field
        // or to the attribute map.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = null;
        // Each nested start tag recurses, and the recursive call consumes its own end tag, so the
        // END_TAG that ends this loop always belongs to this element.
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                node.addChild(readNode(parser));
            } else if (event == XmlPullParser.TEXT) {
                // Text split around child elements is concatenated: for <a>x<b/>y</a> the value is
                // xy.
                text = (text == null ? new StringBuilder() : text).append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end in " + node.getNodeName());
            }
        }
        // An element without text keeps a null value, which toXMLString writes as a self-closing
        // tag when there are no children.
        if (text != null) {
            node.setValue(text.toString());
        }
        return node;
    }

    /**
     * Dispatches a stanza together with its direct children (e.g. the body or game a message
     * carries).
     */
    public static void dispatch(XMPPNode stanza) {
        // Only one level deep: for a message holding a body that holds a pushMessage, the list is
        // message and body, and the pushMessage is reached through the body.
        List nodes = new ArrayList();
        nodes.add(stanza);
        nodes.addAll(stanza.mChilds);
        ActionDispatcher.dispatchNodes(nodes);
    }
}
