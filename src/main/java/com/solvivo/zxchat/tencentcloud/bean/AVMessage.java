/*
 * Carries one disconnection record as four public strings (user id, nickname, timestamp, reason),
 * with toString printing all four in quoted form.
 */
package com.solvivo.zxchat.tencentcloud.bean;

public class AVMessage
{
    public String breakfrom;//断开的用户id
    public String breaknickname;//断开的用户昵称
    public String time;//断开的时间戳
    public String breaktype;//断开的原因

    @Override
    public String toString() {
        return "AVMessage{" +
                "breakfrom='" + breakfrom + '\'' +
                ", breaknickname='" + breaknickname + '\'' +
                ", time='" + time + '\'' +
                ", breaktype='" + breaktype + '\'' +
                '}';
    }

}
