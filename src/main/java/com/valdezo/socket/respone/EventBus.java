/*
 * Registers reflective callbacks for a subscriber under a message key and later dispatches replies
 * to them. registerNew collects the subscriber's public one-argument methods named name+Start,
 * name+End and name+Error into a SubscriberMethod stored in the static map. A timer then calls End
 * and drops the entry if it is still present after 10 seconds. startRegister looks the entry up by
 * key, filters the reply command against two comma-separated lists, invokes Start or Error, then
 * removes it. The constructor must run first, since it creates the map.
 */
package com.valdezo.socket.respone;

import com.solvivo.chat.comment.manage.UtilsLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EventBus {

	public static ArrayList<SubscriberMethod> singleList = new ArrayList<SubscriberMethod>();;

	/**
	 * Each argument is split on commas, so "a,b" yields list entries "a" and "b"; every
	 * construction also replaces the shared static map.
	 */
	public EventBus(String one,String two){
		String[] ones = one.split(",");
		for(int i = 0;i<ones.length;i++){
			list1.add(ones[i]);
		}
		String[] twos = two.split(",");
		for(int i = 0;i<twos.length;i++){
			list2.add(twos[i]);
		}
		
		map = new HashMap<String, SubscriberMethod>();
	}
	
	public ArrayList<String> list1 = new ArrayList<String>();
	
	public ArrayList<String> list2 = new ArrayList<String>();
	
	/**
	 * Returns "one" when command is in list1, "two" when it is only in list2, otherwise the empty
	 * string; list1 is checked first, so a command in both lists gives "one".
	 */
	public String isOneOrTwo(String command){
		String str = "";
		for(int i = 0;i<list1.size();i++){
			String key = list1.get(i);
			if(command.equals(key)){
				str = "one";
				break;
			}
		}
		if("".equals(str)){
			for(int i = 0;i<list2.size();i++){
				String key = list2.get(i);
				if(command.equals(key)){
					str = "two";
				}
			}
		}
		return str;
	}

	/**
	 * Shared by all instances and null until an EventBus is constructed.
	 */
	public static Map<String, SubscriberMethod> map;

	// 注册方法
	public synchronized void register(final Object subscriber,
			String methodName, String messagekey) {
		registerNew(subscriber.getClass(), methodName, subscriber, messagekey);
	}

	public synchronized void startRegister(String messagekey, String chat,
			String commandOld) {
		// 对事务执行反馈，成功回调/失败回调
		if ("group_err".equals(commandOld)) {
			// A "group_err" reply skips the list filter and goes straight to Error; if invoke
			// throws, the removal is skipped and the entry stays for the timer.
			SubscriberMethod subscription = map.get(messagekey);
			if (subscription != null) {
				try {
					subscription.methodError.invoke(
							subscription.objectError, chat);
					map.remove(messagekey);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Strips every "_ret" and "_error", so "login_ret" becomes "login".
			String commandNew = commandOld.replaceAll("_ret", "").replaceAll(
					"_error", "");
			SubscriberMethod subscription = map.get(messagekey);
			if (subscription != null) {
				// 人为去过滤
				if (!"command".equals(commandNew)) {
					String str = this.isOneOrTwo(commandNew);
					if (!"two".equals(str)) {
						return;
					}
				} else {
					String str = subscription.command;
					if (!"one".equals(isOneOrTwo(str))) {
						return;
					}
				}

				try {
					// When neither suffix matches or the callback is missing, nothing is invoked
					// but the entry is still removed.
					if (commandOld.endsWith("_ret")
							&& subscription.methodStart != null
							&& subscription.objectStart != null) {
						subscription.methodStart
								.invoke(subscription.objectStart, chat);
					} else if (commandOld.endsWith("_error")
							&& subscription.methodError != null
							&& subscription.objectError != null) {
						subscription.methodError.invoke(
								subscription.objectError, chat);
					}
					map.remove(messagekey);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only public methods, inherited ones included, with exactly one parameter are bound; a
	 * missing variant leaves its fields null.
	 */
	public void registerNew(Class<?> subscriberClass, String methodName, Object subscriber,
			final String messagekey) {
		com.solvivo.chat.comment.manage.UtilsLog.e("xxxx", "object=" + subscriberClass
				+ "methodName==" + methodName + "object2==" + subscriber
				+ "messagekey===" + messagekey);

		Method[] methods = subscriberClass.getMethods();
		final SubscriberMethod methodNew = new SubscriberMethod();
		methodNew.command = methodName;
		for (Method method : methods) {
			String methodNameNew = method.getName();
			if (methodNameNew.equals(methodName + "Start")
					|| methodNameNew.equals(methodName + "End")
					|| methodNameNew.equals(methodName + "Error")) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length == 1) {
					Class<?> eventType = parameterTypes[0];
					if (methodNameNew.equals(methodName + "Start")) {
						methodNew.methodStart = method;
						methodNew.eventTypeStart = eventType;
						methodNew.objectStart = subscriber;
					}

					if (methodNameNew.equals(methodName + "End")) {
						methodNew.methodEnd = method;
						methodNew.eventTypeEnd = eventType;
						methodNew.objectEnd = subscriber;
					}

					if (methodNameNew.equals(methodName + "Error")) {
						methodNew.methodError = method;
						methodNew.eventTypeError = eventType;
						methodNew.objectError = subscriber;
					}
				}
			}
		}

		// Re-registering a key replaces the old entry, so the old timer finds a different object
		// and returns without calling End.
		map.put(messagekey, methodNew);
		// 超时后回调 End 方法并移除注册
		Timer mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Takes the same lock as register and startRegister so a timeout cannot race a
				// reply on the same key.
				synchronized (EventBus.this) {
				SubscriberMethod subscription = map.get(messagekey);
				// Identity comparison: a null or replaced entry means the reply already consumed
				// it.
				if (subscription != methodNew) {
					return;
				}
				if (subscription != null) {

					try {
						subscription.methodEnd.invoke(subscription.objectEnd,
								"zzzzzzzzzzzzzzz");
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				map.remove(messagekey);
				}
			}
		};
		// Each registration starts its own Timer, which fires once after 10000 ms.
		mTimer.schedule(mTimerTask, 10000);
	}

}
