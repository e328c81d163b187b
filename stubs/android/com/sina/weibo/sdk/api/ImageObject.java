// Stand-in for the Weibo SDK's ImageObject: the image of a share.
package com.sina.weibo.sdk.api;

public class ImageObject {
	public byte[] imageData;
}
