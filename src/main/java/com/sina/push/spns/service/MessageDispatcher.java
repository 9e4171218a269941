/*
 * Delivers queued ServiceMessages to client apps on a background thread. enqueue starts the thread
 * if needed and adds to a blocking queue; processMessages takes each message and lets the SDK
 * handle push data meant for this app. Every other message is sent as an android Message through
 * the client's Messenger, found by app id in the service connection manager's client map. When a
 * send fails, it starts this app's receiver service or the slave service and puts the message back
 * on the queue one second later through the Handler, for up to 20 retries; otherwise the client
 * entry is dropped.
 */
package com.sina.push.spns.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.spns.response.PushDataPacket;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageDispatcher {
	
	private LinkedBlockingQueue<ServiceMessage> queue = new LinkedBlockingQueue<ServiceMessage>();
	private SinaPushService service = null;
	private volatile boolean running = false;
	private Thread thread = null;
	private Handler handler;
	private final int retryDelayMs = 1000;
	private final int maxRetryCount = 20;
	
	public MessageDispatcher(SinaPushService service) {
		// The Handler binds to the looper of the thread that constructs this object, so
		// RetryRunnable runs there and not on the dispatch thread.
		this.handler = new Handler();
		this.service = service;
	}
	
	/**
	 * Starts the service only if some service in this package resolves the action; returns false
	 * when none does.
	 */
	private boolean startSlaveService(String act) {
		Logger.debug("boot slave action:" + act);

		Intent intent = new Intent(act);
		intent.setPackage(service.getPackageName());
		List<ResolveInfo> result = service.getPackageManager()
				.queryIntentServices(intent,
						PackageManager.GET_ACTIVITIES);
		if (result.size() > 0) {
			Logger.debug("boot startService");
			service.startService(intent);
			return true;
		}
		Logger.debug("can't find slave service");

		return false;
	}
	
	/**
	 * Returns true when the message is finished here and must not be forwarded. Push data is
	 * forwarded when its packet says the app handles it, or when it is for another app id; for
	 * this app's id it goes to the packet handler. AppIdMessage is always forwarded, and any other
	 * message type is neither handled nor forwarded.
	 */
	private boolean handleSdkMessage(ServiceMessage msg) {
		if (msg instanceof PushDataMessage) {
			final PushDataMessage pdm = (PushDataMessage) msg;
			boolean isSystem = pdm.getPacket().isHandleByApp();
			boolean isRegister = service.getServiceConnectionManager().isOwnAppId(
					pdm.getAppId());
			if (isSystem)
				return false;
			if (isRegister) {
				Logger.info("SDK handle message...");
				PushDataPacket packet = pdm.getPacket();
				service.getPacketHandler().handlePacket(packet);
				return true;
			} else {
				return false;
			}
		} else if (msg instanceof AppIdMessage) {
			return false;
		}

		return true;
	}
	
	/**
	 * 启动应用包service
	 * 
	 * @param act
	 *            要启动的service的Action Name
	 */
	private boolean startAppService(String act) {
		Logger.debug("boot app action:" + act);

		Intent intent = new Intent(act);
		intent.setPackage(service.getPackageName());
		List<ResolveInfo> result = service.getPackageManager()
				.queryIntentServices(intent,
						PackageManager.GET_ACTIVITIES);
		if (result.size() > 0) {
			Logger.debug("boot app msgrecv service");
			service.startService(intent);
			return true;
		}
		Logger.debug("can't find app msg recv service");
		return false;
	}
	
	/**
	 * 处理消息队列中等待发送的消息
	 */
	private void processMessages() {
		PushConfig config = PushConfig.getInstance(service
				.getApplicationContext());
		// Each pass blocks on take; the loop returns if the client map is null and breaks when the
		// take is interrupted.
		while (true) {
			Map<String, Messenger> minervaClients = service.getServiceConnectionManager().clientMessengers;
			if (queue != null) {
				if (minervaClients == null)
					return;
				Logger.debug("--MessageHandler(" + queue.size() + ")->handleMessages---waiting");
				ServiceMessage msg = null;
				try {
					msg = queue.take();
				} catch (InterruptedException e) {
					Logger.debug("mMsgQueue take interrupt : " + e.getMessage());
					break;
				}
				Logger.debug("Handler dispatch ServiceMsg:[type=" + msg.getType() + "]");
				// Messages taken while the service is shut down are discarded, not put back.
				if (service.isShutDown()) {
					Logger.warn("ignore messages when ShutDown");
					continue;
				}

				if (handleSdkMessage(msg)) {
					continue;
				}
				Logger.info("SDK Transport messages to client...");
				final String appId = msg.getAppId();
				final Messenger msgr = minervaClients.get(appId);
				Message message = null;
				try {
					// A missing Messenger is thrown as an exception so that it takes the same
					// restart-and-retry path as a failed send.
					if (msgr == null)
						throw new Exception("ReceiverService(appid=" + appId
								+ ").messager is null");
					message = Message.obtain(null, msg.getType());
					message.setData(msg.toBundle());
					msgr.send(message);
				} catch (Exception e) {
					if (e instanceof RemoteException) {
						Logger.error("dispatchMessage ERR! " + e.getMessage());
						// A RemoteException means the client's process is gone, so its Messenger
						// is dropped at once.
						minervaClients.remove(appId);
					} else
						Logger.error(e.getMessage());
					if (service.getServiceConnectionManager().isOwnAppId(appId)) {
						Logger.debug("boot my app");
						boolean success = startAppService(config.getAppServiceAction());
						// Retry count is checked before the increment in RetryRunnable. Example:
						// count 19 is below 20, so the message is retried with count 20; at 20 it
						// is not retried, giving at most 21 attempts.
						if (success && msg.getRetryCount() < maxRetryCount) {
							handler.postDelayed(new RetryRunnable(msg), retryDelayMs);
							continue;
						}
					} else {
						Logger.debug("boot other service");
						boolean success = startSlaveService(config
								.getSlaveServiceAction());
						if (success && msg.getRetryCount() < maxRetryCount) {
							handler.postDelayed(new RetryRunnable(msg),
									retryDelayMs);
							continue;
						}
					}
					// Reached when the service cannot be started or the retries are used up; the
					// client entry is removed and the message is dropped.
					minervaClients.remove(appId);
				}
			} else {
				break;
			}
		}
	}
	
	/**
	 * Creates a new thread on each call; it runs processMessages with a 500 ms pause between
	 * passes. Any exception ends the thread and clears running, so the next enqueue starts a new
	 * one.
	 */
	public void start() {
		this.running = true;
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (running) {
						processMessages();
						Thread.sleep(500);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Logger.error("handleMessages ex:" + e1.toString());
				} finally {
					running = false;
				}
			}

		});
		thread.setName("Dispatch-message");
		thread.start();
	}
	
	/**
	 * 消息入队
	 * 
	 * @param msg
	 *            消息
	 */
	void enqueue(final ServiceMessage msg) {
		Logger.debug("--MessageHandler->insertMessage---");
		if (queue != null) {
			if (msg == null)
				return;
			if (this.isRunning() == false)
				start();
			queue.add(msg);
		}
	}
	
	boolean isRunning(){
		return this.running;
	}
	
	private class RetryRunnable implements Runnable {

		private final ServiceMessage message;

		public RetryRunnable(ServiceMessage message) {
			this.message = message;
		}

		@Override
		public void run() {
			// The count is raised before the message is queued again, so processMessages sees the
			// new count on its next try.
			message.incrementRetryCount();
			queue.add(message);
			Logger.debug("retry appid:" + message.getAppId() + " retrycount: "
					+ message.getRetryCount());
		}
	}
}
