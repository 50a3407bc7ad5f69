/*
 * Holds a list of ChatRecordInfo, started empty so items can be added without a null check.
 */
package com.solvivo.zxchat.entity;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordSendInfo{
	public List<ChatRecordInfo> list = new ArrayList<ChatRecordInfo>();
}
