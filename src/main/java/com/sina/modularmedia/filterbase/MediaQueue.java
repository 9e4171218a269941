package com.sina.modularmedia.filterbase;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.support.SyncFifoQueue;

import java.util.Iterator;

/**
 * FIFO queue of {@link MediaData}
 * 
 * 
 */
public class MediaQueue extends SyncFifoQueue<MediaData> {
	public MediaQueue() {
	}

	@Override
	public void push(MediaData m) {
		if (m.getType() == MediaType.Command) {
			// command 11 gets this queue as its payload
			if (((CommandData) m).getCommand() == 11) {
				((CommandData) m).setPayload(this);
			}
		}
		// The payload is set before queuing, so a consumer never takes command 11 without it.
		super.push(m);
	}

	/**
	 * Removes items of a particular type
	 * 
	 * @param type
	 *            of items to remove
	 */
	public void removeByType(MediaType type) {
		synchronized (this) {
			// Walking backwards keeps index removal from skipping the element after a removed one.
			for (int i = items.size() - 1; i >= 0; i--) {
				MediaData data = items.get(i);
				if (data.getType() == type) {
					items.remove(i);
				}
			}
		}
	}

	/**
	 * add item to queue after removing the most recent queued items of the same type until only one of them is left.
	 * @param data will be added to the queue
	 */
	public void addKeepingLatest(MediaData data) {
		MediaType type = data.getType();
		synchronized (this) {
			int maxCount = 1;
			int currentCount = 0;
			Iterator<MediaData> it = items.iterator();
			while (it.hasNext()) {
				if (it.next().getType() == type)
					currentCount++;
			}
			// When two or more items of the type are queued, they are removed from the tail until
			// one remains, so the oldest survives. For example, A1 B A2 A3 becomes A1 B, and then
			// data is appended.
			if (maxCount < currentCount) {
				for (int i = items.size() - 1; i >= 0; i--) {
					MediaData item = items.get(i);
					if (item.getType() == type) {
						items.remove(i);
						currentCount--;
					}
					if (currentCount == maxCount)
						break;
				}
			}
		}
		// This runs outside the lock and through push, so command 11 still gets its payload.
		push(data);
	}
}
