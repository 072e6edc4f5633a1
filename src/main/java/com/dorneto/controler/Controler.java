/*
 * Base for message handlers registered with Engine: each parses every incoming JSON object and can
 * notify its Android handlers by message code.
 */
package com.dorneto.controler;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Controler {
	public int[] targetType;
	protected ArrayList<Handler> handlers = new ArrayList<Handler>();
	protected String controlerName = "";

	abstract public void parser(JSONObject json);

	/**
	 * Sends the same code to every registered handler, each on its own thread's queue.
	 */
	public void handlerMessage(int what) {
		for (Handler handler : handlers) {
			handler.sendEmptyMessage(what);
		}
	}

	public String getName() {
		return controlerName;
	}

	/**
	 * Linear scan of targetType for an exact match.
	 */
	public boolean isTargetType(int type) {
		for (int i : targetType) {
			if (i == type) {
				return true;
			}
		}
		return false;
	}

}
