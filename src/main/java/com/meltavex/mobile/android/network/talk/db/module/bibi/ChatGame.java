/*
 * Maps one chat_game row, a question and answer exchange inside a chat session, and lets it travel
 * between components as a Parcelable. updateFromNode copies the header of an XMPP Game node and
 * then lets parseGameBody fill text and image fields from each body child by node name. Parceling
 * writes fields in a fixed order that CREATOR reads back in the same order, and equality depends
 * only on gameId.
 */
package com.meltavex.mobile.android.network.talk.db.module.bibi;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Column;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Table;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Content;
import com.meltavex.mobile.android.network.talk.xmpp.node.Game;
import com.meltavex.mobile.android.network.talk.xmpp.node.Question;
import com.meltavex.mobile.android.network.talk.xmpp.node.ReplyAnswer;
import com.meltavex.mobile.android.network.talk.xmpp.node.SendAnswer;

import java.util.Iterator;

@Table("chat_game")
public class ChatGame extends Model implements Parcelable{
    
    /**
     * Unique and required, which matches equals comparing games by this id alone.
     */
    @Column(unique = true,notNull = true,value = "game_id")
    public String gameId;
    
    @Column(notNull = true,value = "is_game_owner")
    public int isGameOwner;
    
    @Column("status")//游戏状态
    public int status;
    
    @Column(notNull = true,value = "sid")
    public String sessionId; //会话id
    
    @Column(notNull = true,value = "type")
    public int type;
    
    /**
     * States 1 and 3 drive notifications in BiBiTalkDAO and BiBiSession.updateSession.
     */
    @Column("local_state")
    public int localState;//本地的状态
    
    
    @Column("question")
    public String question;
    
    @Column("from_answer_text")
    public String fromAnswerText;
    
    @Column("from_answer_img")
    public String fromAnswerImg;
    
    @Column("reply_answer_text")
    public String replyAnswerText;
    
    @Column("reply_answer_img")
    public String replyAnswerImg;
    
    @Column("content")
    public String content;
    
    @Column("send_time")
    public long sendTime;  //提问时间
    
    @Column("reply_time")
    public long replyTime;  //回答时间
    
    @Column("read_time")
    public long readTime;   //阅读时间
    
    @Column("play_state")
    public int playState ;  //扮演状态
    
    @Column("legal")
    public Integer legal;
    
    /**
     * Builds a new game from a node; updateFromNode can also refresh an existing one in place.
     */
    public static ChatGame getGameModuleFromNode(Game game){
    	ChatGame chatGame = new ChatGame();
    	chatGame.updateFromNode(game);
    	return chatGame;
    }
    
    /**
     * Each numeric header string is parsed with valueOf, so a null or non-numeric value throws
     * NumberFormatException before the body is parsed. localState, readTime and legal are not
     * touched, so updating an existing game keeps its local values.
     */
    public void updateFromNode(Game game){
    	gameId = game.gameId;
    	sessionId = game.sid;
    	type = Integer.valueOf(game.type);
    	isGameOwner = Integer.valueOf(game.gameOwner);
    	status = Integer.valueOf(game.status);
    	sendTime = Long.valueOf(game.sendTime);
    	replyTime = Long.valueOf(game.replyTime);
    	playState = Integer.valueOf(game.playState);
    	
		// Children are applied in list order, so a later child of the same name overwrites an
		// earlier one's fields.
		if (game.gameBody != null && !game.gameBody.mChilds.isEmpty()) {
			for(Iterator iterator = game.gameBody.mChilds.iterator();iterator.hasNext();){
				XMPPNode node = (XMPPNode)iterator.next();
				parseGameBody(this, node);
			}
		}
    }
    
    /**
     * Unknown node names are ignored; sendAnswer and replyAnswer set text and image only for the
     * parts present, keeping just the original image source, so a text-only answer leaves the
     * image field as it was.
     */
    public static void parseGameBody(ChatGame game,XMPPNode node){
    	//开始解析game的一些东西
    	final String name = node.getNodeName();
    	if(name.equals("question")){
    		Question question = (Question)node;
    		game.question = question.font.getValue();
    	}else if(name.equals("sendAnswer")){
    		SendAnswer sendAnswer = (SendAnswer)node;
    		if(sendAnswer.font != null){
    			game.fromAnswerText = sendAnswer.font.getValue();
    		}
    		if(sendAnswer.img != null){
    			game.fromAnswerImg = sendAnswer.img.originalSrc;
    		}
    	}else if(name.equals("replyAnswer")){
    		ReplyAnswer replyAnswer = (ReplyAnswer)node;
    		if(replyAnswer.font != null){
    			game.replyAnswerText = replyAnswer.font.getValue();
    		}
    		if(replyAnswer.img != null){
    			game.replyAnswerImg = replyAnswer.img.originalSrc;
    		}
    	}else if(name.equals("content")){
    		Content content = (Content)node;
    		game.content = content.font.getValue();
    	}
    	
    }
    
    @Override
    public void onAfterSave(boolean isNew) {
    	super.onAfterSave(isNew);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here must match createFromParcel field for field, since Parcel reads are
		// positional; adding a field means adding it in both places at the same position.
		out.writeLong(this.getId());
		out.writeString(this.gameId);
		out.writeInt(this.isGameOwner);
		out.writeString(this.sessionId);
		out.writeInt(this.status);
		out.writeInt(this.localState);
		out.writeInt(this.type);
    	out.writeString(this.question);
    	out.writeString(this.fromAnswerText);
    	out.writeString(this.fromAnswerImg);
    	out.writeString(this.replyAnswerText);
    	out.writeString(this.replyAnswerImg);
    	out.writeString(this.content);
    	out.writeLong(this.sendTime);   //提问时间
    	out.writeLong(this.replyTime);  //回答时间
    	out.writeLong(this.readTime);   //阅读时间
    	out.writeInt(this.playState);   //扮演状态
	}
	

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ChatGame createFromParcel(Parcel in) {
        	// A fresh game whose id and fields come from the parcel in the order writeToParcel
        	// wrote them.
        	ChatGame game = new ChatGame();
        	game.setId(in.readLong());
        	game.gameId = in.readString();
        	game.isGameOwner = in.readInt();
        	game.sessionId = in.readString();
        	game.status = in.readInt();
        	game.localState = in.readInt();
        	game.type = in.readInt();
        	game.question = in.readString();
        	game.fromAnswerText = in.readString();
        	game.fromAnswerImg = in.readString();
        	game.replyAnswerText = in.readString();
        	game.replyAnswerImg = in.readString();
        	game.content = in.readString();
        	game.sendTime = in.readLong();   //提问时间
        	game.replyTime = in.readLong();  //回答时间
        	game.readTime = in.readLong();   //阅读时间
        	game.playState = in.readInt();   //扮演状态
            return game;
        }

        @Override
        public ChatGame[] newArray(int size) {
            return new ChatGame[size];
        }
    };
    
    @Override
	public boolean equals(Object obj) {
		// Two games with the same gameId are equal even if their state or answers differ.
		if (obj != null && obj instanceof ChatGame) {
			ChatGame chatGame = (ChatGame)obj;
			return this.gameId.equals(chatGame.gameId);
		}else {
			return  false;
		}
	}
}
