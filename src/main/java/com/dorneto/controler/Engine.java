/*
 * Singleton parser that TcpSocket feeds: each payload is decoded to text, parsed as JSON and
 * offered to every registered controller in the order they were added.
 */
package com.dorneto.controler;

import android.util.Log;

import com.dorneto.connection.Logger;
import com.dorneto.connection.PackageParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Engine implements PackageParser {
	Logger log = new Logger("Engine");
	public static Engine Instance = new Engine();
	ArrayList<Controler> controlers = new ArrayList<Controler>();

	@Override
	public void parser(byte[] bs, int length) {
		// Decodes with the platform default charset; a payload that is not valid JSON is printed
		// and dropped.
		String jsonString = new String(bs, 0, length);
		try {
			JSONObject json = new JSONObject(jsonString);
			for (Controler controler : controlers) {
				controler.parser(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void parser(JSONObject json) {
		for (Controler controler : controlers) {
			controler.parser(json);
		}

	}

	/**
	 * Names must be unique: a controller whose name is already registered is logged and not added.
	 */
	public void addControler(Controler c) {
		boolean exists = false;
		for (Controler controler : controlers) {
			if (controler.getName().equals(c.getName())) {
				Log.e("Engine", "controler has existd");
				exists = true;
				break;
			}
		}
		if (!exists) {
			controlers.add(c);
		}
	}

}
