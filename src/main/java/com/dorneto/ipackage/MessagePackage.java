/*
 * Holds an address and a content string, and encodes them as the text of a JSON object.
 */
package com.dorneto.ipackage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePackage extends BasePackage {
    String address;
    String content;

    public MessagePackage(String address, String content) {
        this.address = address;
        this.content = content;
    }
    @Override
    public byte[] toBytes() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("address", this.address);
            obj.put("content", this.content);
        } catch (JSONException e) {
            // If a put fails, the trace is printed and whatever the object holds so far is still
            // encoded.
            e.printStackTrace();
        }

        // getBytes without an argument uses the platform default charset.
        return obj.toString().getBytes();
    }
}
