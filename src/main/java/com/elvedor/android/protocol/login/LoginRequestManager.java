/*
 * Sends the SDK's login and pay requests. Each request method passes send an action id, a content
 * object, the class to decode the answer into, and a handler kind; send then works on a new
 * thread. send turns the content into JSON with toJson and posts it through httpPost. It then
 * decodes the reply with fromJson, or takes only its Config string, and maps failures to an HTTP
 * status, -1 or null. Each outcome goes to the shared ResponseHandler held by
 * LoginResponseManager, keyed by kind, so the handler has to tell entity, String, Integer and null
 * answers apart. The class keeps no state besides its singleton.
 */
package com.elvedor.android.protocol.login;

import android.content.Context;

import com.elvedor.android.protocol.ProtocolData;
import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.widget.ILoginListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The pay server's client: each request is a JSON POST {"ActionID":n,"Content":{...}} to
 * PayConst.URL_SERVER + "/api", sent on a background thread. The JSON answer is turned into the
 * entity the callers expect and handed to the listener through the ResponseHandler.
 */
public class LoginRequestManager {

    private static LoginRequestManager sInstance;

    /**
     * Created lazily; synchronized so that two threads asking at the same time cannot make two
     * instances.
     */
    public static synchronized LoginRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginRequestManager();
        }
        return sInstance;
    }

    public void requestSmallPay(SmallPayRequestInfo info, Context context) {
        send(info.RequestHeader.mActionID, info.Content, ProtocolData.BaseProtocalData.class, ResponseHandler.SMALL_PAY);
    }

    /** The answer is the config XML as a String. */
    public void requestGetDynamicKey(Context context, long merchantId) {
        try {
            // toJson passes this JSONObject through unchanged, and String.class makes send deliver
            // the reply's Config value instead of an entity.
            send(PayConst.ACTION_DYNAMIC_KEY, new JSONObject().put("MerchantID", merchantId), String.class,
                    ResponseHandler.DYNAMIC_KEY);
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException, so it is wrapped and callers need
            // not catch it.
            throw new IllegalStateException(e);
        }
    }

    public void requestLogin(LoginRequestInfo info, Context context) {
        send(info.RequestHeader.mActionID, info.Content, ProtocolData.UserAccountEntity.class, ResponseHandler.LOGIN);
    }

    public void requestTokenLogin(TokenLoginRequestInfo info, Context context) {
        send(info.RequestHeader.mActionID, info.Content, ProtocolData.UserAccountEntity.class,
                ResponseHandler.TOKEN_LOGIN);
    }

    public void requestGetPhoneVerifyCode(GetCerifyCodeRequestInfo info, ILoginListener listener) {
        send(info.RequestHeader.mActionID, info.Content, ProtocolData.BaseProtocalData.class,
                ResponseHandler.GET_VERIFY_CODE);
    }

    public void requestCheckVerifyCode(CheckVerifyCodeRequestInfo info, Context context) {
        send(info.RequestHeader.mActionID, info.Content, ProtocolData.BaseProtocalData.class, ResponseHandler.RESPONSE);
    }

    public void requestPhoneRegister(MobilePhoneRegisterRequestInfo info, Context context) {
        send(info.RequestHeader.mActionID, info.Content, ProtocolData.BaseProtocalData.class,
                ResponseHandler.PHONE_REGISTER);
    }

    public void requestCheckPasswordValid(CheckPasswordValidRequestInfo info, Context context) {
        send(info.RequestHeader.mActionID, info.Content, CheckPasswordValidResponseInfo.class,
                ResponseHandler.PASSWORD_CHECK);
    }

    /**
     * Sends one request. A refused order (result false) arrives as BaseProtocalData; an HTTP error as
     * its Integer status; no answer at all as null where the caller handles null (config, logins),
     * else as Integer -1.
     */
    public void send(final int actionId, final Object content, final Class<?> answerType, final int kind) {
        // Each call starts its own thread, so several requests can be in flight at once and their
        // answers can arrive in any order; deliver runs on this worker thread.
        new Thread(new Runnable() {
            public void run() {
                Object answer;
                try {
                    JSONObject request = new JSONObject().put("ActionID", actionId).put("Content", toJson(content));
                    // A reply that is not a JSON object makes this constructor throw; the generic
                    // catch then turns it into null or -1.
                    JSONObject json = new JSONObject(httpPost(PayConst.URL_SERVER + "/api",
                            request.toString().getBytes("UTF-8")));
                    // For the config request the answer is only the Config string; a reply without
                    // it throws JSONException and becomes null, because DYNAMIC_KEY is one of the
                    // kinds that handle null.
                    if (answerType == String.class) {
                        answer = json.getString("Config");
                    } else if (answerType == ProtocolData.PayEntity.class && !json.optBoolean("result")) {
                        answer = fromJson(json, ProtocolData.BaseProtocalData.class);
                    } else {
                        answer = fromJson(json, answerType);
                    }
                } catch (HttpError e) {
                    // Delivered as an autoboxed Integer, e.g. 500 when the server fails.
                    answer = e.status;
                } catch (Exception e) {
                    boolean handlesNull = kind == ResponseHandler.DYNAMIC_KEY || kind == ResponseHandler.LOGIN
                            || kind == ResponseHandler.TOKEN_LOGIN;
                    answer = handlesNull ? null : Integer.valueOf(-1);
                }
                LoginResponseManager.getInstance().getResponseHandler().deliver(kind, answer);
            }
        }).start();
    }

    /**
     * Carries the HTTP status out of httpPost so that send can deliver it instead of -1; it
     * extends IOException to fit httpPost's throws clause.
     */
    static class HttpError extends IOException {
        final int status;

        HttpError(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    /** POSTs body to url and returns the answer's text; an answer other than 200 throws. */
    public static String httpPost(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits for connecting and for reading; a timeout throws an IOException, which
        // send maps to -1 or null.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Must be set before getOutputStream, which writes the POST body.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        // Waits for the server's reply to the body written above.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new HttpError(status);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The bytes are collected first and decoded once, so a multi-byte UTF-8 character split
        // across two reads is still decoded correctly.
        return bytes.toString("UTF-8");
    }

    /** The public fields of a request content as JSON. */
    static JSONObject toJson(Object content) throws Exception {
        // A content that is already a JSONObject, as from requestGetDynamicKey, is sent unchanged.
        if (content instanceof JSONObject) {
            return (JSONObject) content;
        }
        JSONObject json = new JSONObject();
        // getFields includes inherited public fields. Statics are skipped, and JSONObject.put with
        // a null value removes the key, so null fields are left out of the JSON.
        for (Field field : content.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                json.put(field.getName(), field.get(content));
            }
        }
        return json;
    }

    /** An entity whose public fields take the same-named values of the JSON. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromJson(JSONObject json, Class<?> type) throws Exception {
        // type needs a public no-argument constructor; if newInstance throws, send treats it as no
        // answer.
        Object entity = type.newInstance();
        for (Field field : type.getFields()) {
            String name = field.getName();
            // A missing key or a JSON null leaves the field at its initial value.
            if (Modifier.isStatic(field.getModifiers()) || !json.has(name) || json.isNull(name)) {
                continue;
            }
            Class<?> fieldType = field.getType();
            // Each getter coerces where it can, e.g. "12" to 12 for an int field, and throws when
            // it cannot, which fails the whole decode.
            if (fieldType == int.class) {
                field.setInt(entity, json.getInt(name));
            } else if (fieldType == long.class) {
                field.setLong(entity, json.getLong(name));
            } else if (fieldType == double.class) {
                field.setDouble(entity, json.getDouble(name));
            } else if (fieldType == boolean.class) {
                field.setBoolean(entity, json.getBoolean(name));
            } else if (fieldType == String.class) {
                field.set(entity, json.getString(name));
            } else if (List.class.isAssignableFrom(fieldType)) {
                // The element class comes from the field's declared generic type, e.g.
                // List<OrderEntity> gives OrderEntity, so the field must be declared with a type
                // argument.
                Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                // Items are appended to the list the entity already holds, so the entity must
                // initialize that field itself.
                List list = (List) field.get(entity);
                JSONArray array = json.getJSONArray(name);
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be a JSON object and is decoded recursively into itemType.
                    list.add(fromJson(array.getJSONObject(i), itemType));
                }
            }
        }
        return entity;
    }
}
