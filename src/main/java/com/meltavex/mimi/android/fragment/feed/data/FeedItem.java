/*
 * Holds one feed post: ids, author, counters, like state, paragraphs of text paired by index with
 * background images, an optional voice clip and location. FeedDataParser fills it from JSON.
 * toContentString and parseContent turn the paragraphs into one delimited string and back.
 * writeToParcel and CREATOR move it between Android components field by field in one fixed order.
 * Items sort by inboxId, highest first, and clone shares everything but the location.
 */
package com.meltavex.mimi.android.fragment.feed.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceItem;
import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;

public class FeedItem implements Parcelable, Cloneable, Comparable {
    
    public long feedId;
    
    /**
     * feed_type: 1 carries a voice clip, 3 a background image per paragraph,
     * 4 a left_friend count
     */
    public int feedType;
    
    public String from;
    
    public int fromType;

    public int likeCount = 0;
    public int commentCount = 0;

    public String backImgUser;
    
    public int backImgSystem;

    /**
     * paragraph texts
     */
    public String[] contents;
    
    /**
     * background image of each paragraph
     */
    public String[] backImages;
    
    public boolean liked;
    
    public boolean canComment;
    
    public long inboxId;
    /** The circle the feed was posted in; 0 for none. */
    public long groupId;
    
    public long time;

    public int leftFriend = 0;


    public int voiceLength = 0;
    public String voiceUrl = "";
    public FeedVoiceItem voiceItem;

    public FeedLBS location;

    public FeedItem() {

    }

    /**
     * @see FeedDataParser
     * @param content
     */
    public final void setContent(String content) {
        // Replaces any paragraphs with one text and an empty background.
        this.backImages = new String[] {
                ""
        };
        this.contents = new String[] {
                content
        };
    }
    
    /**
     * Splits a string built by {@link #toContentString()} back into paragraphs.
     */
    public final void parseContent(String content) {
        // Paragraphs are joined by |-| and, for type 3 only, the text part and image part by |--|;
        // feedType must be set before the call, and a type 3 string must contain |--|. Example:
        // "a|-|b|--|x|-|y" of type 3 gives contents {a, b} and backImages {x, y}.
        if ("".equals(content) || content == null) {
            contents = new String[] {
                ""
            };
            backImages = new String[] {
                ""
            };
        }
        else {
            if (feedType == 3) {
                final String[] partation = content.split("\\|\\-\\-\\|", -1);
                // Without the -1 limit trailing empty paragraphs are dropped, while the -1 splits
                // keep empty image entries.
                this.contents = partation[0].split("\\|\\-\\|");
                this.backImages = partation[1].split("\\|\\-\\|", -1);
            }
            else {
                this.contents = content.split("\\|\\-\\|");
                // Other types get backImages of the same length holding only nulls.
                this.backImages = new String[contents.length];
            }
        }
    }


    public final void setContentsFromJson(int feedType, JsonArray innerData) {
        if (innerData != null && innerData.size() != 0) {
            // Type 4 reads only the first element, taking its left_friend count and its text as
            // the single paragraph, with one null background.
            if (feedType == 4) {
                JsonObject content = (JsonObject) innerData.get(0);
                if (content == null) {
                    this.contents = new String[] {
                        ""
                    };
                    this.backImages = new String[] {
                        ""
                    };
                }
                else {
                    this.leftFriend = (int) content.getLong("left_friend");
                    this.contents = new String[] {
                        content.getString("content")
                    };
                    this.backImages = new String[1];
                }
            }
            else {
                // One paragraph per element; a null element gives an empty text and background,
                // and a null or empty array gives one empty paragraph.
                int size = innerData.size();
                this.contents = new String[size];
                this.backImages = new String[size];
                for (int i = 0; i < size; i++) {
                    JsonObject item = (JsonObject) innerData.get(i);
                    if (item != null) {
                        this.contents[i] = item.getString("content");
                        this.backImages[i] = item.getString("back_img");
                    }
                    else {
                        this.contents[i] = "";
                        this.backImages[i] = "";
                    }
                }
            }
        }
        else {
            this.contents = new String[] {
                ""
            };
            this.backImages = new String[] {
                ""
            };
        }
    }
    
    /**
     * Inverse of parseContent: paragraphs joined by |-|, then for type 3 |--| and the images
     * joined the same way, so contents {a, b} with images {x, y} become "a|-|b|--|x|-|y". Other
     * types drop the images; no paragraphs gives "".
     */
    public final String toContentString() {
        String result;
        if (isEmpty()) {
            result = "";
        } else {
            final int count = contents.length;
            final StringBuilder sb = new StringBuilder();
            if (count == 1) {
                sb.append(contents[0]);
            } else {
                for (int i = 0; i < count; i++) {
                    sb.append(contents[i]);
                    if (i != count - 1) {
                        sb.append("|-|");
                    }
                }
            }
            
            if (feedType == 3) {
                if (count == 1) {
                    sb.append("|--|");
                    sb.append(backImages[0]);
                } else {
                    sb.append("|--|");
                    for (int i = 0; i < count; i++) {
                        sb.append(backImages[i]);
                        if (i != count - 1) {
                            sb.append("|-|");
                        }
                    }
                }
            }
            result = sb.toString();
        }
        return result;
    }
    
    /**
     * copies the counters, the like state and a positive inbox id
     * 
     * @param whole
     */
    public final void updateFrom(FeedItem whole) {
        this.commentCount = whole.commentCount;
        this.likeCount = whole.likeCount;
        this.liked = whole.liked;
        if (whole.inboxId > 0) {
            this.inboxId = whole.inboxId;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow: the contents and backImages arrays and voiceItem stay shared
        // with the original, so changing an element in one copy changes both; only location gets
        // its own copy.
        FeedItem result = (FeedItem) super.clone();
        if (this.location != null) {
            result.location = (FeedLBS) this.location.clone();
        }
        else {
            result.location = null;
        }
        return result;
    }

    @Override
    public int compareTo(Object another) {
        FeedItem that = (FeedItem) another;
        // Highest inboxId first: items with inbox ids 10 and 20 sort as 20, then 10.
        return ((Long)that.inboxId).compareTo(this.inboxId);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            FeedItem feedItem = new FeedItem();
            feedItem.feedType = parcel.readInt();
            feedItem.feedId = parcel.readLong();
            feedItem.inboxId = parcel.readLong();
            feedItem.time = parcel.readLong();
            feedItem.backImgUser = parcel.readString();
            feedItem.backImgSystem = parcel.readInt();
            feedItem.from = parcel.readString();
            feedItem.fromType = parcel.readInt();
            feedItem.canComment = parcel.readByte() == 1 ? true : false;
            feedItem.liked = parcel.readByte() == 1 ? true : false;
            feedItem.likeCount = parcel.readInt();
            feedItem.commentCount = parcel.readInt();
            feedItem.leftFriend = parcel.readInt();
            feedItem.contents = parcel.createStringArray();
            feedItem.backImages = parcel.createStringArray();
            feedItem.voiceLength = parcel.readInt();
            feedItem.voiceUrl = parcel.readString();
            feedItem.groupId = parcel.readLong();
            return feedItem;
        }

        @Override
        public final Object[] newArray(int x) {
            return new FeedItem[x];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Out-of-range indexes and null contents give "" instead of throwing.
     */
    public final String getContent(int paragraph) {
        int size = getContentLength();
        String content = "";
        if (paragraph >= 0 && paragraph < size) {
            return contents[paragraph];
        }
        return content;
    }
    
    public final String getBackImage(int paragraph) {
        int size = getContentLength();
        String backImage = "";
        if (paragraph >= 0 && paragraph < size) {
            return backImages[paragraph];
        }
        return backImage;
    }
    
    public final int getContentLength() {
        return contents == null ? 0 : contents.length;
    }

    public final boolean isEmpty() {
        return contents == null || contents.length == 0;
    }
    
    @Override
    public String toString() {
        return "id:"+feedId+"-content:"+"-burl:"+backImgUser+"-bid:"+backImgSystem;
    }

    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        parcel.writeInt(feedType);
        parcel.writeLong(feedId);
        parcel.writeLong(inboxId);
        parcel.writeLong(time);
        parcel.writeString(backImgUser);
        parcel.writeInt(backImgSystem);
        parcel.writeString(from);
        parcel.writeInt(fromType);
        parcel.writeByte(canComment ? (byte) 1 : (byte) 0);
        parcel.writeByte(liked ? (byte) 1 : (byte) 0);
        parcel.writeInt(likeCount);
        parcel.writeInt(commentCount);
        parcel.writeInt(leftFriend);
        parcel.writeStringArray(contents);
        parcel.writeStringArray(backImages);
        parcel.writeInt(voiceLength);
        parcel.writeString(voiceUrl);
        parcel.writeLong(groupId);
    }

}
