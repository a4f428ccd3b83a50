/*
 * Keeps pending AlarmHandler objects in one static FIFO list behind a singleton created when the
 * class loads. QueueManager adds to the tail and reads or removes the head. Every head read
 * returns null when the list is empty.
 */
package com.zennovel.queue;

import android.content.Context;

import com.zennovel.data.Task;

import java.util.LinkedList;

public class AlarmHanderQueue {
	private static LinkedList<AlarmHandler> handerQueue;
	private static AlarmHanderQueue instance = new AlarmHanderQueue();
	private AlarmHanderQueue(){
		handerQueue = new LinkedList<AlarmHandler>();
	}
	protected static AlarmHanderQueue getInstance(){
		return instance;
	}
	protected void addAlarm(Context context,Task task){
		AlarmHandler alarmHander = new AlarmHandler(context, task);
		handerQueue.add(alarmHander);
	}
	protected void clear(){
		handerQueue.clear();
	}
	protected AlarmHandler getAndRemoveFirst(){
		return handerQueue.poll();
	}
	protected AlarmHandler getFirst(){
		return handerQueue.peek();
	}
	protected AlarmHandler removeFirst(){
		return handerQueue.poll();
	}
	
	protected int getSize(){
		return  handerQueue.size();
	}

	/**
	 * Returns the live list itself, so callers see and can change the queue directly.
	 */
	public static LinkedList<AlarmHandler>  getSendQueue(){
		return handerQueue;
	}
}
