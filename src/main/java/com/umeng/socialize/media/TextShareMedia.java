package com.umeng.socialize.media;

/**
 * A payload that carries text; ShareRequest.getDescription reads it.
 */
public abstract class TextShareMedia implements ShareMedia {

	public abstract String getText();
}
