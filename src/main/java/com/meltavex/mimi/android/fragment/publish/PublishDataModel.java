/*
 * A mutable holder for one note being published. It carries an external image path and alpha, text
 * content and palette id, a coordinate pair, a voice recording file with its length and filter
 * effect, and a timestamp and feed type. Callers fill the public fields directly, and toString
 * renders them as a multi-line text dump.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.text.TextUtils;

import com.meltavex.mimi.android.soundrecord.Effect;

public class PublishDataModel {
    

    /*---------------------------imageinfo-------------------------------------------*/
    public String externalImagePath;
    public int externalImageAlpha;
    /*---------------------------contentinfo-------------------------------------------*/
    public String mContent;
    /**
     * paletteId, longitude, latitude and feedType start with fixed non-zero defaults that stay in
     * place until a caller assigns them.
     */
    public int paletteId = 1;
    public float longitude = 255.0f;
    public float latitude = 255.0f;
    
    /*---------------------------voiceinfo-------------------------------------------*/
    public Effect voiceFilterEffect = null;
	public String voicePcmFilePath;
    public int voiceTimeLength;
    
    /*---------------------------feedinfo-------------------------------------------*/
    public long timeStamp;
    public int feedType = 2;
    public class FEED_TYPE{
    }
    public PublishDataModel(){
    }
    
    @Override
    public String toString() {
        // Each string field prints "is null" when it is null or empty, as TextUtils.isEmpty treats
        // both cases the same. Numbers are printed raw, and longitude and latitude share one line.
        StringBuilder builder = new StringBuilder();
        builder.append("mExternalImagePath ");
        if(TextUtils.isEmpty(externalImagePath)){
            builder.append(" is null" + "\n");
        }else{
            builder.append(" = " + externalImagePath + "\n");
        }
        builder.append("mExternalImageAlpha ");
        builder.append(" = " + externalImageAlpha + "\n");
        
        builder.append("mContent ");
        if(TextUtils.isEmpty(mContent)){
            builder.append(" is null" + "\n" );
        }else{
            builder.append(" = " + mContent + "\n" );
        }
        builder.append("mPaletteId = " + paletteId + "\n");
        builder.append("mLontitude = " + longitude + "  ");
        builder.append("mLatitude = " + latitude + "\n");
        
        
        builder.append("mVoicePcmFilePath ");
        if(TextUtils.isEmpty(voicePcmFilePath)){
            builder.append(" is null" + "\n" );
        }else{
            builder.append(" = " + voicePcmFilePath + "\n" );
        }
        
        builder.append("mVoiceTimeLength ");
        builder.append(" = " + 0 + "\n");
        builder.append("mVoiceFilterEffect ");
        if(voiceFilterEffect ==  null){
            builder.append(" is null" + "\n" );
        }else{
            // The effect appears only by its getName value, not by its full state.
            builder.append(" = " + voiceFilterEffect.getName() + "\n" );
        }
        return builder.toString();
    }


}
