/*
 * Checks that ChatManager's EventBus delivers a reply by its message key to the receiver
 * registered for that key. The reply's type suffix picks the method: "_ret" calls the command's
 * Start method and "_error" calls its Error method. The test object is the receiver, and its two
 * methods log each call into calls.
 */
package com.valdezo.socket.respone;

import static org.junit.Assert.assertEquals;

import com.solvivo.chat.comment.manage.ChatManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A WebSocket reply reaches the <command>Start/Error method of whoever registered its message key, once. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

	public final List<String> calls = new ArrayList<String>();

	/**
	 * The names are the command "getgrouplist" with Start or Error added, matching what is
	 * registered below.
	 */
	public void getgrouplistStart(String chat) {
		calls.add("start " + chat);
	}

	public void getgrouplistError(String chat) {
		calls.add("error " + chat);
	}

	@Test
	public void repliesGoToTheRegisteredMethods() {
		EventBus bus = ChatManager.getInstance().geteBus();
		bus.register(this, "getgrouplist", "k1");
		bus.startRegister("k1", "{\"list\":[]}", "getgrouplist_ret");
		// A second reply to k1 is not logged: the expected list holds one start.
		bus.startRegister("k1", "again", "getgrouplist_ret");
		bus.register(this, "getgrouplist", "k2");
		bus.startRegister("k2", "denied", "getgrouplist_error");
		bus.register(this, "getgrouplist", "k3");
		// The type "chat_ret" does not match the command registered for k3, so nothing is called.
		bus.startRegister("k3", "other", "chat_ret");
		assertEquals("[start {\"list\":[]}, error denied]", calls.toString());
	}
}
