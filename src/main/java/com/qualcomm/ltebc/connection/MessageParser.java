/*
 * Splits ASCII text from one connection into JSON objects, each expected to begin with an opening
 * brace, a newline, three spaces and a quoted key starting with message. Each call clears msgList
 * and fills it with the pieces that parse as JSON. A final piece that does not parse is kept in
 * leftOverMessage and put in front of the next call's input, so an object split across two reads
 * is joined. A middle piece that does not parse is dropped.
 */
package com.qualcomm.ltebc.connection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MessageParser {

    JSONObject jObject;
    List<String> msgList = null;
    String leftOverMessage;
    String leftOverMessageFront;

    public MessageParser() {
        msgList = new ArrayList<String>();
        LtebcLog.d("SOCKET", "MessageParser Initialized");
    }

    void processMessage(String mspString) {
        int start_index = 0;
        msgList.clear();
        // An empty input skips the loop, so a stored leftover waits for the next non-empty call.
        while (start_index != mspString.length() && start_index >= 0) {
            String msg;
            int prev_start_index = start_index;
            if (leftOverMessage != null && leftOverMessage.length() > 0) {
                mspString = leftOverMessage + mspString;
                LtebcLog.d("SOCKET", "Appended Message: " + mspString);
                leftOverMessage = "";
            }

            // The search starts one past the current start, so it finds the next object, not the
            // current one.
            start_index = mspString.indexOf("{\n   \"message", start_index + 1);
            if (start_index != -1 || prev_start_index < 0) {
                LtebcLog.d("SOCKET", "start index : " + start_index + " prev_index : " +
                        prev_start_index);
                if (start_index > 0 && prev_start_index >= 0) {
                    msg = mspString.substring(prev_start_index, start_index);
                    try {
                        jObject = new JSONObject(msg);
                        msgList.add(msg);
                        LtebcLog.d("SOCKET", " Valid msg " + msg);
                    } catch (JSONException e) {
                        LtebcLog.d("SOCKET", "Incomplete front msg : " + msg);
                    }
                    LtebcLog.d("SOCKET", " Message : " + msg);
                }
            } else {
                // Last piece: when it does not parse yet, for example when the read ended inside
                // an object, it becomes the leftover.
                msg = mspString.substring(prev_start_index, mspString.length());
                try {
                    jObject = new JSONObject(msg);
                    msgList.add(msg);
                    LtebcLog.d("SOCKET", "Valid Message" + msg);
                } catch (JSONException e) {
                    LtebcLog.d("SOCKET", "left over message" + msg);
                    leftOverMessage = msg;
                    e.printStackTrace();
                }
                LtebcLog.d("SOCKET", "left over Message : " + msg);
                break;
            }
        }
    }
}
