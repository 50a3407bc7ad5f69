/*
 * Logs in through the chat test support and queries the IM directory. It reads one colleague's
 * details and the user's department colleagues, and checks that a mass lookup returns null when
 * the device has no active network.
 */
package com.solvivo.chat.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.entity.TongshiBean;
import com.solvivo.zxchat.entity.TongshiListResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatInterfaceManagerTest {

	/** The IM directory answers a colleague's details and my department's colleagues. */
	@Test
	public void readsTheDirectory() throws Exception {
		ChatCoreTestSupport.login("zhangsan");
		ChatUserInfo lisi = ChatInterfaceManager.getUserInfo("lisi", "10001");
		// IsSuccess "1" marks a successful answer.
		assertEquals("1", lisi.IsSuccess);
		assertEquals("李四", lisi.getData().TrueName);
		TongshiListResult mates = ChatInterfaceManager.getWorkMates("zhangsan");
		assertEquals("1", mates.code);
		// The colleague may appear anywhere in the list, so every entry is checked by name.
		boolean found = false;
		for (TongshiBean t : mates.data) {
			found |= "李四".equals(t.name);
		}
		assertTrue(found);
	}

	/** Without a connection the directory calls answer nothing. */
	@Test
	public void answersNothingOffline() throws Exception {
		ChatCoreTestSupport.login("zhangsan");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network info, the mass lookup returns null instead of throwing.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(ChatInterfaceManager.getMassUserInfo("lisi"));
	}
}
