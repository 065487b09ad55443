/*
 * Turns the page's JSON array of bridge messages into BridgeMessage objects whose fields hold
 * handler name, callback and response ids, response data and payload.
 */
package b.a.a.c.g;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: h5桥接类
 */
public class BridgeMessage {

    public String handlerName;
    public String callbackId;
    public String responseId;
    public String responseData;
    public String data;


    /**
     * Never returns null. On a JSONException, such as input that is not an array or an element
     * that is not an object, the messages parsed before it are kept and the rest are dropped. For
     * example, [{"handlerName":"close","data":"x"}] gives one message with handlerName "close" and
     * data "x", and the other three fields null.
     */
    public static List<BridgeMessage> parseMessages(String message) {

        List<BridgeMessage> bridgeMessages = new ArrayList<>();
        try {
            JSONArray messageJson = new JSONArray(message);
            for (int i = 0; i < messageJson.length(); i++) {
                BridgeMessage bridgeMessage = new BridgeMessage();
                JSONObject object = messageJson.getJSONObject(i);
                // Each key is optional; an absent key leaves its field null instead of throwing.
                bridgeMessage.handlerName = object.has("handlerName") ?
                        object.getString("handlerName") : null;
                bridgeMessage.callbackId =
                        object.has("callbackId") ? object.getString("callbackId") : null;
                bridgeMessage.responseData =
                        object.has("responseData") ? object.getString("responseData") : null;
                bridgeMessage.responseId =
                        object.has("responseId") ? object.getString("responseId") : null;
                bridgeMessage.data = object.has("data") ? object.getString("data") : null;
                bridgeMessages.add(bridgeMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bridgeMessages;
    }

}
