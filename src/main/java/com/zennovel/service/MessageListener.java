/*
 * Handles incoming XMPP messages. The body is Base64-decoded, uncompressed and parsed as JSON into
 * a MyMessage, then routed by message type to the matching ReceiveHelper method with either a
 * typed DTO or a task id. Each message id is handled once per process, tracked in a static map
 * shared by every listener instance, and receipt is confirmed to the server before dispatch. Every
 * failure is caught and logged, so one bad packet never stops the listener.
 */
package com.zennovel.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.appinterface.ConfirmMessageReceive;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.User;
import com.zennovel.dto.CommodityDTO;
import com.zennovel.dto.TaskDTO;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.Base64;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.ZipUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessageListener implements PacketListener {
	
	private Context mContext;
	
	private User mUser;
	/**
	 * Keys are ids of messages already handled; the value is always 1 and only the key's presence
	 * matters. Entries are never removed, so an id stays known until the process ends.
	 */
	static HashMap<String,Integer> messageReceivedList=new HashMap<String, Integer>();
	
	MessageListener(Context context) {
		this.mContext = context;
		// The user is read once here; the uid, token and XMPP resource used for the receipt
		// confirmation all come from this snapshot.
		mUser=((PregnantApplication)context.getApplicationContext()).getCurrentUser();
	}

	@Override
	public void processPacket(Packet packet) {

		// The cast relies on MessageFilter, the filter this listener is registered with, letting
		// through only Message packets.
		Message msg=(Message) packet;
		String body=msg.getBody();
		System.out.println("msg.toXML()=="+msg.toXML());
		try {	
			body=ZipUtil.uncompress(Base64.decode(body));
			LogFile.SaveLog(body);
			Gson gson = GsonFactory.getGsonInstance();
	        Type type = new TypeToken<MyMessage>() {}.getType();
	        MyMessage myMessage = gson.fromJson(body, type);
	        if (!messageReceivedList.containsKey(myMessage.getMessageId())) {
	        	// The id is recorded before the receipt and the dispatch below, so if either of
	        	// them throws, a resend of the same id is still skipped.
	        	messageReceivedList.put(myMessage.getMessageId(), 1);
	        	System.out.println("bodyXml=="+body);
	        	LogFile.SaveLog("bodyXml=="+body);
	        	// Receipt is confirmed for every new id, including types that match none of the
	        	// branches below and are therefore dispatched nowhere.
	        	new ConfirmMessageReceive(mUser.getUid(), mUser.getToken(), myMessage.getMessageId(),mUser.getXmppUserInfo().getXmppResource()).connect();

	            //成对
	            if (myMessage.getMessageType() == GobalConstants.MessageType.PAIRREQUEST) {
	                Type typePair = new TypeToken<UserDTO>() {}.getType();
	                // The content is written back to JSON and parsed again, so whatever generic
	                // object Gson built for it becomes the concrete DTO; every DTO branch uses the
	                // same round trip.
	                UserDTO userDTO = gson.fromJson(gson.toJson(myMessage.getContentObject()), typePair);
	                ReceiveHelper.receivePair(mContext, userDTO);
	            } else if (myMessage.getMessageType() == GobalConstants.MessageType.ACCEPTPAIR) {
	                //接受成对
	                Type typePair = new TypeToken<UserDTO>() {}.getType();
	                UserDTO userDTO = gson.fromJson(gson.toJson(myMessage.getContentObject()), typePair);
	                ReceiveHelper.receiveAcceptPair(mContext, userDTO);
	            } else if (myMessage.getMessageType() == GobalConstants.MessageType.CANCELPAIR) {
	                //取消成对
	                Type typePair = new TypeToken<UserDTO>() {}.getType();
	                UserDTO userDTO = gson.fromJson(gson.toJson(myMessage.getContentObject()), typePair);
	                ReceiveHelper.receiveCancelPair(mContext, userDTO);
	            } else if (myMessage.getMessageType() == GobalConstants.MessageType.COMMODITY) {
	                //商品
	            	Type typeCommodity = new TypeToken<CommodityDTO>() {}.getType();
	                CommodityDTO commodityDTO = gson.fromJson(gson.toJson(myMessage.getContentObject()), typeCommodity);
	                ReceiveHelper.receiveCommodity(mContext, commodityDTO);
	            } else if (myMessage.getMessageType() == GobalConstants.MessageType.CREATETASK || myMessage.getMessageType() == GobalConstants.MessageType.UPDATETASK) {
	                //创建或更新提醒
	            	Type typeTask = new TypeToken<TaskDTO>() {}.getType();
	            	TaskDTO taskDTO = gson.fromJson(gson.toJson(myMessage.getContentObject()), typeTask);
	                ReceiveHelper.receiveCreateOrUpdateTask(mContext,taskDTO);
	            } else if (myMessage.getMessageType() == GobalConstants.MessageType.DELETETASK) {
	                //删除提醒
	            	String taskId=myMessage.getContentObject().toString();
	                // For the delete and expedite types the content is not a DTO; its toString()
	                // is taken as the task id.
	                ReceiveHelper.receiveDeleteTask(mContext,taskId);
	            } else if (myMessage.getMessageType() == GobalConstants.MessageType.EXPEDITE) {
	                //加快提醒
	            	String taskId=myMessage.getContentObject().toString();
	                ReceiveHelper.receiveExpedite(mContext, taskId);
	            } else if (myMessage.getMessageType() == GobalConstants.MessageType.CHANGEPERINATAL) {
	                //妊娠期改变
	            	Type typeUser = new TypeToken<UserDTO>() {}.getType();
	                UserDTO userDTO = gson.fromJson(gson.toJson(myMessage.getContentObject()), typeUser);
	                ReceiveHelper.receiveChangePerinatal(mContext, userDTO);
	            }
	        }
		} 
		catch (Exception e) {
			// Catches malformed Base64, compression or JSON input, a null parse result and
			// failures of the receipt call alike.
			LogFile.SaveExceptionLog(e);
		}
	}




}
