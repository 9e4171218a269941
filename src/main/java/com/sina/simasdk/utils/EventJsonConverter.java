/*
 * Converts events to and from a JSON string with short keys, for example et for the event type and
 * ek for the event name. The channel and src keys are crossed: toJson writes getSource() under
 * channel and getChannel() under src, and fromJson reads them back crossed the same way, so a
 * round trip keeps each value where it was.
 */
package com.sina.simasdk.utils;

import com.sina.simasdk.event.BasicEvent;
import com.sina.simasdk.event.BaseEvent;
import com.sina.simasdk.event.Trackable;

import java.util.Iterator;

import org.json.JSONObject;

public class EventJsonConverter {

	
	
	
	
	public static String toJson( Trackable trackable ) {
		
		
		// Only BaseEvent instances are converted; any other Trackable, or null, gives null.
		if ( trackable instanceof BaseEvent ) {
			
			BaseEvent event = (BaseEvent) trackable;
			JSONObject json = new JSONObject();
			
			try {
				
				json.put("et", event.getEventType());
				json.put("ek", event.getEventName());
				json.put("method", event.getMethod());
				json.put("channel", event.getSource());
				json.put("src", event.getChannel());
				json.put("ref", event.getSdkTag());
				json.put("timestamp", event.getTimestamp());
				json.put("suid", event.getUid());
				json.put("ss_id", event.getSsId());
				json.put("snet", event.getSnet());
				json.put("slbs", event.getSlbs());
				// fromJson reads this value back with getString and parses it again, so it must
				// come back as a string holding a JSON object.
				json.put("attribute", event.toJson());
				return json.toString();
				
			} catch ( Exception e ) {
				return null;
			}
		}
		
		return null;
	}
	
	
	
	
	public static Trackable fromJson( String jsonString ) {
		
		try {
			
			// Every key read with getString or getLong is required: one missing key, or a bad
			// timestamp, throws and makes the whole result null.
			JSONObject json = new JSONObject( jsonString );
			
			BasicEvent event = new BasicEvent( json.getString("ek"), json.getString("et") );
			event.setMethod(json.getString("method"));
			event.setChannel(json.getString("src"));
			event.setSource(json.getString("channel"));
			event.setSdkTag(json.getString("ref"));
			event.setTimestamp(json.getLong("timestamp"));
			event.setUid(json.getString("suid"));
			event.setSsId(json.getString("ss_id"));
			event.setSnet(json.getString("snet"));
			event.setSlbs(json.getString("slbs"));
			
			JSONObject attrJson = new JSONObject(json.getString("attribute"));	
			Iterator<String> iterator = attrJson.keys();
			
			// Attribute values are copied with the JSON types they were parsed as.
			while (iterator.hasNext()){
				String key = iterator.next();
				event.putAttribute(key, attrJson.get(key));
			}
			
			return event;
			
		} catch ( Exception e ) {
			return null;
		}
	}
	
	
}
