/*
 * Holds an image link with its height and width, all kept as public strings that are never parsed
 * or checked.
 */
package com.solvivo.zxchat.entity;

public class ChatImgUrl {
    public String imgUrl;
    public String height;
    public String width;

    public ChatImgUrl(String imgUrl, String height, String width) {
        this.imgUrl = imgUrl;
        this.height = height;
        this.width = width;
    }

    public ChatImgUrl() {
    }
}
