/*
 * Serves one event both as a database row and as part of an upload. writeTo and encodedSize must
 * walk the fields in the same order. getMapBytes and parseMap form the pair that stores and
 * restores the parameter map: parseMap reads back the count, key and value layout that writeMap
 * produces.
 */
package cn.bribenor.clicksdk.support;

import cn.bribenor.clicksdk.message.Encodable;
import cn.bribenor.clicksdk.message.Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条统计事件：本地库行号 id（不上报）、事件名、发生时间（毫秒）和参数表。
 * 编码为：事件名、时间（long）、参数个数（int）、依次的键和值（字符串）。
 * 参数表存库时用同样的编码（getMapBytes / parseMap）。
 */
public class EventData implements Encodable {

    /**
     * The row id comes from the database; writeTo leaves it out, and SunriseClickSdk uses it to
     * delete rows after they are sent.
     */
    public long id;
    public String eventId;
    public long eventTime;
    public Map<String, String> eventMap = new LinkedHashMap<String, String>();

    public byte[] getMapBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeMap(new Output(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    public static Map<String, String> parseMap(byte[] data) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Null or zero-length data gives an empty map instead of an error.
        if (data == null || data.length == 0) {
            return map;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = readString(in);
                map.put(key, readString(in));
            }
        } catch (IOException e) {
            // On truncated data, the entries read before the failure are kept, so the caller gets
            // a partial map.
            e.printStackTrace();
        }
        return map;
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        // A negative length is the null marker that Output.write emits, so null keys and values
        // survive a round trip.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }

    private void writeMap(Output output) throws IOException {
        // A null map is written with count 0, so it reads back as an empty map, not as null.
        int count = eventMap == null ? 0 : eventMap.size();
        output.writeInt(count);
        if (count > 0) {
            for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                output.write(entry.getKey());
                output.write(entry.getValue());
            }
        }
    }

    @Override
    public void writeTo(Output output) throws IOException {
        output.write(eventId);
        output.writeLong(eventTime);
        writeMap(output);
    }

    @Override
    public int encodedSize() {
        int count = eventMap == null ? 0 : eventMap.size();
        // Example: eventId "login" with one entry userId="u1" gives (4+5) + 8 + 4 + (4+6) + (4+2)
        // = 37 bytes.
        int s = Output.sizeOf(eventId) + Output.sizeOf(eventTime) + Output.sizeOf(count);
        if (count > 0) {
            for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                s += Output.sizeOf(entry.getKey()) + Output.sizeOf(entry.getValue());
            }
        }
        return s;
    }
}
