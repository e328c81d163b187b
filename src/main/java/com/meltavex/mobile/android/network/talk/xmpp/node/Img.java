/*
 * Image element whose source, size and type attributes arrive as strings; width and height are not
 * converted to numbers.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class Img extends XMPPNode {
    public String headSrc;
    public String originalSrc;
    public String width;
    public String height;
    public String imageType;

    public Img() {
        super("img");
    }
}
