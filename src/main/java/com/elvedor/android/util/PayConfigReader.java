/*
 * Turns the pay config XML into the local key, the password-free limit and the channel list that
 * the SDK reads through this singleton. parseConfigXml parses either the given text or, when that
 * text is empty, the saved copy. Only when the parse yields a LocalKey does it overwrite the file
 * and swap in all three values together. A bad reply therefore leaves the previous config in
 * place, and name lookups read the last accepted channel list.
 */
package com.elvedor.android.util;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the config XML of the dynamic-key request and keeps it in a file, which an empty text
 * reads back:
 * {@code <PayConfig LocalKey="hex"><AvoidPassword UpperLimit="200"/><Channel Name="" PayId="1" PayType="1"/></PayConfig>}
 */
public class PayConfigReader {

    /** The password-free payment's limit. */
    public static class AvoidPassword {
        public double UpperLimit;
    }

    private static PayConfigReader sInstance;

    /**
     * Public and replaced by a new object on each accepted parse; anyone holding the old object
     * keeps the old limit.
     */
    public AvoidPassword mAvoidPasswrod = new AvoidPassword();

    private PayConfigs mPayConfigs = new PayConfigs();

    private List<PayConfigs.Channel> mChannels = new ArrayList<PayConfigs.Channel>();

    public static synchronized PayConfigReader getInstance() {
        if (sInstance == null) {
            sInstance = new PayConfigReader();
        }
        return sInstance;
    }

    /**
     * Uses ContextUtil's context, so ContextUtil.setContext must have run before this is called.
     */
    static File configFile() {
        return new File(ContextUtil.getContext().getFilesDir(), "i91pay_config.xml");
    }

    public boolean parseConfigXml(String xml) {
        try {
            File file = configFile();
            if (TextUtils.isEmpty(xml)) {
                byte[] bytes = new byte[(int) file.length()];
                // When the file is missing, FileInputStream throws FileNotFoundException and the
                // method returns false.
                FileInputStream in = new FileInputStream(file);
                in.read(bytes);
                in.close();
                xml = new String(bytes, "UTF-8");
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Parsed into fresh objects so that the current config stays untouched until the whole
            // document has been read and accepted.
            PayConfigs configs = new PayConfigs();
            AvoidPassword avoidPassword = new AvoidPassword();
            List<PayConfigs.Channel> channels = new ArrayList<PayConfigs.Channel>();
            // Only start tags are handled. A missing UpperLimit, PayId or PayType attribute passes
            // null to parseDouble or parseInt, which throws and fails the whole parse.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("PayConfig".equals(parser.getName())) {
                    configs.LocalKey = parser.getAttributeValue(null, "LocalKey");
                } else if ("AvoidPassword".equals(parser.getName())) {
                    avoidPassword.UpperLimit = Double.parseDouble(parser.getAttributeValue(null, "UpperLimit"));
                } else if ("Channel".equals(parser.getName())) {
                    PayConfigs.Channel channel = new PayConfigs.Channel();
                    channel.Name = parser.getAttributeValue(null, "Name");
                    channel.PayId = Integer.parseInt(parser.getAttributeValue(null, "PayId"));
                    channel.PayType = Integer.parseInt(parser.getAttributeValue(null, "PayType"));
                    channels.add(channel);
                }
            }
            // Without a LocalKey the result is rejected, and neither the file nor the fields
            // change.
            if (TextUtils.isEmpty(configs.LocalKey)) {
                return false;
            }
            // The file is rewritten even when the text was just read from it.
            FileOutputStream out = new FileOutputStream(file);
            out.write(xml.getBytes("UTF-8"));
            out.close();
            mPayConfigs = configs;
            mAvoidPasswrod = avoidPassword;
            mChannels = channels;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public PayConfigs getPayConfigs() {
        return mPayConfigs;
    }

    /**
     * Linear search that returns null when nothing matches; TextUtils.equals treats two nulls as
     * equal, so a null name matches a channel without a Name attribute.
     */
    public PayConfigs.Channel getPayChannelItemByName(String name) {
        for (PayConfigs.Channel channel : mChannels) {
            if (TextUtils.equals(channel.Name, name)) {
                return channel;
            }
        }
        return null;
    }
}
