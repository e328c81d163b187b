/*
 * Stores every incoming game node as a ChatGame record and then notifies ChatGameManager of the
 * change. A game already stored under the same game id is updated in place from the received copy.
 * A new game gets a local state derived from the server status before it is first saved.
 */
package com.meltavex.mimi.android.talk.action;

import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameState;
import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mobile.android.network.talk.Action;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Game;

public class RecvChatGameMessageAction extends Action implements ChatGameState {
    
    public RecvChatGameMessageAction() {
        super(Game.class);
    }

    @Override
    public boolean checkActionType(XMPPNode node) {
        // Accepts every Game node, so the node class set in the constructor is the only filter.
        return true;
    }

    @Override
    public void onRecvNode(XMPPNode node) {
        final Game received_game = (Game) node;
        ChatLog.f("RecvChatGameMessageAction onRecvNode = %s", received_game.toXMLString());
        ChatGame receivedGame = ChatGame.getGameModuleFromNode(received_game);
        // The lookup is by game id only. The received status therefore sets the local state only
        // for games not stored before.
        ChatGame localGame = (ChatGame) Model.load(ChatGame.class, "game_id = ?", receivedGame.gameId);
        if (localGame != null) {
            ChatLog.f("RecvChatGameMessageAction onRecvNode localGame != null gameId = %s",localGame.gameId);
            // 先复制，再保存，再发通知
            ChatGameManager.copyGame(localGame, receivedGame);
            localGame.save();
            ChatGameManager.getInstance().onGameStateChanged(localGame);
        } else {
            // Server status 0 gives local state 1, status 1 gives 3 and status 2 gives 4. Any
            // other status leaves localState as getGameModuleFromNode set it.
            switch (receivedGame.status) {
            case 0:
                receivedGame.localState =1;
                break;
            case 1:
                receivedGame.localState =3;
                break;
            case 2:
                receivedGame.localState =4;
                break;
            }
            receivedGame.save();
            ChatGameManager.getInstance().onGameStateChanged(receivedGame);
        }
    }
}
