/*
 * Holds a shared location as four public strings: a coordinate, a picture, a title and a share
 * position, none parsed or checked.
 */
package com.solvivo.zxchat.entity;

public class ChatLocation {
    public String coordinate;
    public String pic;
    public String title;
    public String sharePosition;


    public ChatLocation( String coordinate, String pic, String title, String sharePosition) {
        this.coordinate = coordinate;
        this.pic = pic;
        this.title = title;
        this.sharePosition = sharePosition;
    }

    public ChatLocation() {
    }
}
