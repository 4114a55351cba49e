/*
 * Keeps one shared, lazily created store: a first-in, first-out queue of DBPurchaseData plus an
 * idle or busy flag. release drops the shared instance, so the next getInstance call returns a
 * fresh, empty, idle store.
 */
package com.lordevik.shake.sjshake.shop;

import java.util.LinkedList;
import java.util.Queue;

public class DBPurchaseStorage {

	private Queue<DBPurchaseData> _purchaseQue;
	private DBPurchaseState _state;
	private static DBPurchaseStorage instance = null;
	
	public DBPurchaseStorage()
	{
		_purchaseQue = new LinkedList<DBPurchaseData>();
		_state = DBPurchaseState.idle;
	}

    public static DBPurchaseStorage getInstance(){
        if(instance == null){
            instance = new DBPurchaseStorage();
        }
        return instance;
    }
	
	public Queue<DBPurchaseData> get_purchaseQue() {
		return _purchaseQue;
	}
	
	public void add_purchaseQue(DBPurchaseData data) {
		_purchaseQue.add(data);
	}
	
	public DBPurchaseData poll_purchaseQue() {
		return _purchaseQue.poll();
	}
	
	/**
	 * Returns true when the queue is empty, not when it has entries.
	 */
	public boolean checkQueue() {
		return _purchaseQue.peek() == null;
	}
	
	public int countQueue() {
		return _purchaseQue.size();
	}
	
	public DBPurchaseState get_state() {
		return _state;
	}
	
	public void set_state(DBPurchaseState state) {
		_state = state;
	}

	public static void release(){
		instance = null;
	}
}
