/*
 * Passes outgoing ServiceMessages to the service's push task on a background thread. enqueue
 * starts the thread lazily and adds to a blocking queue; sendLoop takes each message and hands it
 * to getPushTask().sendMessage. Messages taken while the service is shut down are discarded.
 */
package com.sina.push.spns.service;

import java.util.concurrent.LinkedBlockingQueue;

import com.sina.push.spns.storage.Logger;

public class MessageSender {

	private LinkedBlockingQueue<ServiceMessage> queue = new LinkedBlockingQueue<ServiceMessage>();
	private SinaPushService service = null;
	private volatile boolean running = false;
	private Thread thread = null;

	public MessageSender(SinaPushService service) {
		this.service = service;
	}
	
	/**
	 * Runs until the take is interrupted, so one call can serve many messages.
	 */
	private void sendLoop() {
		if (queue != null) {
			ServiceMessage msg = null;
			while(true) {
				Logger.debug("--MessageSendHandler(" + queue.size() + ")--->handleMessages---waiting");
				try {
					msg = queue.take();
				} catch (InterruptedException e) {
					Logger.debug("mMsgQueue take interrupt : " + e.getMessage());
					break;
				}
				if (service.isShutDown()) {
					Logger.debug("ignore message when ShutDown");
					continue;
				}
				if (msg != null) {
					Logger.debug("MessageSendHandler dispatch messages!");
					service.getPushTask().sendMessage(msg);
				}
			} 
		}
	}
	
	/**
	 * An InterruptedException from the pause ends the thread silently, and any other exception is
	 * logged. Either way running is cleared, so the next enqueue starts a new thread.
	 */
	public void start() {
		this.running = true;
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (running) {
						sendLoop();
						Thread.sleep(500);
					}
				} catch(InterruptedException e) {
					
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
		Logger.debug("--MessageSendHandler->insertMessage---");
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
}
