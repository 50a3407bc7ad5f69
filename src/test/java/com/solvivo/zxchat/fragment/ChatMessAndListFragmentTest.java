package com.solvivo.zxchat.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.activity.ChatSearchFriendsActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The chat tab of the main screen: the empty list and the search (a conversation, the address book, the "+" menu: ChatActivityTest, ChatUserDetailAgentActivityTest, ChatGroupTest). */
@RunWith(RobolectricTestRunner.class)
public class ChatMessAndListFragmentTest {

	private FragmentActivity host;
	private ChatMessAndListFragment fragment;

	private void showTab() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new ChatMessAndListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The tab loads the address book in the background (2 s later); it is let finish within the test, then the chat connection closes. */
	@org.junit.After
	public void letTheAddressBookLoad() throws Exception {
		if (fragment != null && fragment.getView() != null) {
			final ListView friends = (ListView) fragment.getView().findViewById(R.id.elv_haoyou_menu);
			ChatCoreTestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() >= 3);
		}
		ChatCoreTestSupport.end();
	}

	private Intent nextStarted() throws Exception {
		ChatCoreTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		return shadowOf(host).getNextStartedActivity();
	}

	/** With no conversation the list says so. */
	@Test
	public void saysWhenThereAreNoMessages() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		showTab();
		final TextView none = (TextView) fragment.getView().findViewById(R.id.tv_nodata);
		ChatCoreTestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("您暂时没有消息", none.getText().toString());
	}

	/** The address book's letter bar is touched before the friends have come. */
	@Test
	public void takesATouchOnTheLetterBarBeforeTheFriendsCome() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		showTab();
		fragment.getView().findViewById(R.id.rb_btn_haoyou).performClick();
		fragment.getView().findViewById(R.id.sideBarV2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** The search button opens the friend search; a user without a picture is asked to set one. */
	@Test
	public void searchesFriendsAndAsksForAPicture() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		showTab();
		final View bar = fragment.getView().findViewById(R.id.ll_set_protrait);
		ChatCoreTestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
		fragment.getView().findViewById(R.id.ll_header_right2).performClick();
		assertEquals(ChatSearchFriendsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The tab's view made anew while the fragment stays holds its two pages once. */
	@Test
	public void keepsTwoPagesWhenItsViewIsMadeAnew() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		showTab();
		host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
	}

	/** The send permission answers success with no list: the tab keeps it as an empty one. */
	@Test
	public void takesASendPermissionWithNoList() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		StubServer.get().on("/platform/app/im/UserDetailsAct.do", "getSendPermission", r -> StubServer.Req.encrypted(StubServer.Req.code("1", "成功")));
		showTab();
		final android.content.SharedPreferences sp = host.getSharedPreferences("user_data", android.content.Context.MODE_PRIVATE);
		ChatCoreTestSupport.waitFor(() -> "1".equals(sp.getString("notifyPermissionCode", "")));
		assertEquals("[]", sp.getString("notifyPermission", ""));
	}

	/** The tab closed, its message page no longer observes the chat messages nor the list's changes. */
	@Test
	public void stopsObservingWhenClosed() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		int observers = com.solvivo.chat.comment.manage.ChatManager.getInstance().getChatMsgManager().countObservers();
		showTab();
		host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
		assertEquals(observers, com.solvivo.chat.comment.manage.ChatManager.getInstance().getChatMsgManager().countObservers());
		assertEquals(0, shadowOf(host.getContentResolver()).getContentObservers(android.net.Uri.parse("content://com.solvivo.zxchat.list.change")).size());
	}

	/** The tab shows while the user's details are still on their way, and asks for a picture once they have come. */
	@Test
	public void showsTheTabBeforeTheUserDetailsCome() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		final CountDownLatch held = new CountDownLatch(1), answer = new CountDownLatch(1);
		// the stand-in's OA methods wait while its state is held
		new Thread(() -> {
			synchronized (StubServer.get().data) {
				held.countDown();
				try {
					answer.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		showTab();
		final View bar = fragment.getView().findViewById(R.id.ll_set_protrait);
		assertEquals(View.GONE, bar.getVisibility());
		answer.countDown();
		ChatCoreTestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
	}
}
