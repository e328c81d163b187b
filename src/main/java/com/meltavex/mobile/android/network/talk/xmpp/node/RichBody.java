/*
 * Rich message body. Its localId and type attributes are fields, img and font children are
 * gathered into lists, and an error child has its own field. sortChilds reorders the parsed
 * children.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import android.text.TextUtils;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RichBody extends XMPPNode {
    public String localId;
    public String type;
    public List<Img> imgs = new ArrayList<Img>();
    public List<XMPPNode> fonts = new ArrayList<XMPPNode>();
    public XMPPNode error;

    public RichBody() {
        super("richbody");
    }

    public String getLocalId() {
        return localId;
    }

    /**
     * Orders the children by their index attribute; children without one keep their place
     * relative to each other.
     */
    public void sortChilds() {
        // Collections.sort is stable, so equal indexes keep their order. A missing index counts as
        // 0, which puts unindexed children before index 1 and after negative ones. Only mChilds is
        // reordered; imgs and fonts keep parse order.
        Collections.sort(mChilds, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return index((XMPPNode) a) - index((XMPPNode) b);
            }
        });
    }

    private static int index(XMPPNode node) {
        String index = node.getAttribute("index");
        // A non-numeric index throws NumberFormatException out of the sort.
        return TextUtils.isEmpty(index) ? 0 : Integer.parseInt(index);
    }
}
