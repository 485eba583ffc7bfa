package com.caldador.social;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * One post for the sharing adapters. userInfo holds optional link details ("picture", "name",
 * "caption", "description", "link_title") and starts empty.
 */
public class SocialPost {
    public String message;
    public String shortMessage;
    public Bitmap image;
    public String link;
    public HashMap<String, Object> userInfo = new HashMap<String, Object>();

    public SocialPost(String message, String shortMessage, Bitmap image, String link) {
        this.message = message;
        this.shortMessage = shortMessage;
        this.image = image;
        this.link = link;
    }
}
