/*
 * A stored message row. type holds the kind, data0 and data1 hold the content, and xml holds the
 * raw stanza, so getSavedXmlNode can rebuild the node through StanzaReader. parseRichBody fills a
 * row from one child of a dialog richbody. A font child puts its text in data0. An img child puts
 * headSrc in data0 and originalSrc in data1. For any other richbody type or child it returns false
 * and leaves the history unchanged.
 */
package com.meltavex.mobile.android.network.talk.db.module;

import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Column;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Table;
import com.meltavex.mobile.android.network.talk.xmpp.StanzaReader;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Img;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

/**
 * A message kept with the XML it came in.
 */
@Table("message_history")
public class MessageHistory extends Model {
    @Column("type")
    public MessageType type;
    @Column("data0")
    public String data0;
    @Column("data1")
    public String data1;
    @Column("xml")
    public String xml;

    public XMPPNode getSavedXmlNode() throws Exception {
        return StanzaReader.parse(xml);
    }

    /**
     * A font of a dialog becomes TEXT, an img of a dialog IMAGE; anything else is not understood.
     */
    public static boolean parseRichBody(MessageHistory history, XMPPNode child, Message msg) {
        // msg.richBody must be non-null here, or the call throws a NullPointerException.
        if (!"dialog".equals(msg.richBody.type)) {
            return false;
        }
        // The font check goes by node name, while the img check below goes by class.
        if ("font".equals(child.getNodeName())) {
            history.type = MessageType.TEXT;
            history.data0 = child.getValue();
            return true;
        }
        if (child instanceof Img) {
            history.type = MessageType.IMAGE;
            history.data0 = ((Img) child).headSrc;
            history.data1 = ((Img) child).originalSrc;
            return true;
        }
        return false;
    }
}
