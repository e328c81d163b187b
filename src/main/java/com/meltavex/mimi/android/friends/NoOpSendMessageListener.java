/*
 * Implements the share component's send-message listener with three empty callbacks, so every send
 * result it reports, including a ShareMessageError, is ignored.
 */
package com.meltavex.mimi.android.friends;

import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;

class NoOpSendMessageListener implements RennShareComponent.SendMessageListener {

    @Override // com.renn.sharecomponent.RennShareComponent.SendMessageListener
    public final void a(ShareMessageError shareMessageError) {
    }

    @Override // com.renn.sharecomponent.RennShareComponent.SendMessageListener
    public final void i() {
    }

    @Override // com.renn.sharecomponent.RennShareComponent.SendMessageListener
    public final void j() {
    }
}
