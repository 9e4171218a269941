/*
 * Manages Messenger-based IPC between this push service and the services of other apps. As a
 * client, it binds to a master service and sends it a register message (type 1) with its app id
 * and reply Messenger, and an unregister message (type 2) on unbind. As a server, its
 * IncomingHandler records client Messengers by app id on types 1 and 2 and passes push data (type
 * 3) to the service. It also handles unbind (6), client id (7) and stop (8) requests.
 * MessageDispatcher reads clientMessengers to route messages, while bound and masterMessenger
 * track the link to the master.
 */
package com.sina.push.spns.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.spns.storage.DeviceUtils;
import com.sina.push.spns.storage.Logger;

import java.util.HashMap;
import java.util.Map;

public class ServiceConnectionManager {
	
	/**
	 * Package-private so MessageDispatcher can read and remove entries directly; keyed by app id,
	 * and a later registration with the same id replaces the earlier Messenger.
	 */
	Map<String, Messenger> clientMessengers = new HashMap<String, Messenger>();
	private boolean bound;
	private Messenger masterMessenger = null;
	private final SinaPushService service;
	/**
	 * Sent as replyTo in the register message so the master can send messages back to this
	 * service's IncomingHandler.
	 */
	private final Messenger replyMessenger = new Messenger(new IncomingHandler());
	
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// Sends the register message as soon as the binding is up. If that send fails, the
				// binding is undone and the service is told the master is gone, the same as on a
				// disconnect.
				masterMessenger = new Messenger(service);
				SimpleMessage msg = new SimpleMessage();
				msg.setAppId(ServiceConnectionManager.this.service.getAppInfo().getAppId());
				// register this client at the master
				msg.setType(1);

				Message message = Message.obtain(null, msg.getType());
				message.replyTo = replyMessenger;
				message.setData(msg.toBundle());
				masterMessenger.send(message);
				// The bound flag is set only after the register message has gone out.
				bound = true;
			} catch (RemoteException e) {
				Logger.error("ServiceConnMgr connect err! " + e.getMessage());
				ServiceConnectionManager.this.service.unbindService(connection);
				bound = false;
				masterMessenger = null;
				ServiceConnectionManager.this.service.onMasterDisconnected();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Logger.error("ServiceConnMgr Disconnection className:" + className);
			ServiceConnectionManager.this.service.unbindService(connection);
			bound = false;
			masterMessenger = null;
			ServiceConnectionManager.this.service.onMasterDisconnected();
		}
	};
	
	protected class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String appid;
			switch (msg.what) {
			// register client
			case 1:
				SimpleMessage sm = new SimpleMessage();
				sm.fromBundle(msg.getData());
				appid = sm.getAppId();
				clientMessengers.put(appid, msg.replyTo);
				Logger.info("REGISTER_CLIENT server-appid="
						+ service.getAppInfo().getAppId() + " client-appid="
						+ appid + " client-size=" + clientMessengers.size());
				break;
			// unregister client
			case 2:
				sm = new SimpleMessage();
				sm.fromBundle(msg.getData());
				clientMessengers.remove(sm.getAppId());
				Logger.info("UNREGISTER_CLIENT server-appid="
						+ service.getAppInfo().getAppId() + " client-appid="
						+ sm.getAppId() + " client-size=" + clientMessengers.size());
				break;
			// push data
			case 3:
				try {
					PushDataMessage pm = new PushDataMessage();
					Bundle b = msg.getData();
					// Without the service's class loader the bundle could not unparcel the
					// PushDataPacket payload.
					b.setClassLoader(service.getClassLoader());
					pm.fromBundle(b);
					Logger.info("ON_PUSH_DATA my-appid="
							+ service.getAppInfo().getAppId() + " from appid="
							+ pm.getAppId());
					service.handleServiceMessage(pm);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
				break;
			// unbind master
			case 6:
				Logger.info("UNBIND_MASTER my-appid="
						+ service.getAppInfo().getAppId());
				unbindMaster();
				ServiceConnectionManager.this.service.onMasterDisconnected();
				break;
			case 7:
				try {
					// msg.obj is expected to hold a package name; a failed cast or lookup is only
					// printed.
					String packageName = (String) msg.obj;
					ServiceConnectionManager.this.service.getClientIdHelper().handleClientServiceId(packageName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// stop service
			case 8:
				// This case has no break, so after stopSelf the message also reaches
				// super.handleMessage.
				ServiceConnectionManager.this.service.stopSelf();
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	public ServiceConnectionManager(SinaPushService service) {
		this.service = service;
	}
	
	public Messenger getReplyMessenger(){
		return this.replyMessenger;
	}
	
	/**
	 * Compares against this service's own app id; a null appId gives false.
	 */
	public boolean isOwnAppId(String appId) {
		if (service.getAppInfo().getAppId().equals(appId)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 绑定客户端Service
	 */
	protected void bindMaster() {
		if (service.getMasterInfo() != null) {
			String masterAction = service.getMasterInfo().getMasterAction();
			Intent intent = new Intent(masterAction);
			intent.setPackage(service.getPackageName());
			Intent it = DeviceUtils.resolveExplicitIntent(service, intent);
			service.bindService(it, connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * 从服务端解绑
	 */
	protected void unbindMaster() {
		if (bound) {
			if (masterMessenger != null) {
				try {
					SimpleMessage msg = new SimpleMessage();
					msg.setAppId(service.getAppInfo().getAppId());
					// unregister this client at the master
					msg.setType(2);

					Message message = Message.obtain(null, msg.getType());
					message.setData(msg.toBundle());
					masterMessenger.send(message);
				} catch (RemoteException e) {
					Logger.error("ServiceConnMgr doUnbindMaster err! " + e.getMessage());
				}
			}
			service.unbindService(connection);
			bound = false;
			masterMessenger = null;
		}
	}
	
	/**
	 * 通知客户端Service连接消息
	 */
	protected void notifyClientsDisconnected() {
		for (String key : clientMessengers.keySet()) {
			if (isOwnAppId(key)) {
			} else {
				Messenger msgr = clientMessengers.get(key);
				Message message = Message
						.obtain(null, 6);
				try {
					msgr.send(message);
				} catch (RemoteException e) {
					Logger.error("ServiceConnMgr disconnect err! " + e.getMessage());
				}
			}
		}
	}

	/**
	 * 通知所有客户端连接断开
	 */
	protected void disconnectAllClients() {
		// Like notifyClientsDisconnected, but also sends type 6 to this app's own entry.
		for (String key : clientMessengers.keySet()) {
			Logger.verbose("disconnectAll key:" + key);
			Messenger msgr = clientMessengers.get(key);
			Message message = Message
					.obtain(null, 6);
			try {
				msgr.send(message);
				Logger.verbose("disconnectAll msgr.send");
			} catch (RemoteException e) {
				Logger.error("ServiceConnMgr disconnect err! " + e.toString());
			}
		}
	}
}
