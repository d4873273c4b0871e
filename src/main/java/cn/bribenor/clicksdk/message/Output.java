/*
 * Writes values in the upload's binary format on top of a DataOutputStream. Each sizeOf matches
 * the byte count of the corresponding write, so callers can compute an encoded length before
 * writing.
 */
package cn.bribenor.clicksdk.message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 二进制编码：int 为 4 字节、long 为 8 字节（大端）；字符串为 UTF-8 字节数（int，null 记为 -1）加字节；
 * Encodable 直接写入自身内容，不加长度前缀。sizeOf 给出对应写法的字节数。
 */
public class Output {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final DataOutputStream out;

    public Output(OutputStream stream) {
        this.out = new DataOutputStream(stream);
    }

    public void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    public void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    public void write(String value) throws IOException {
        // A null string costs only its 4-byte length marker, which lets a reader tell it apart
        // from an empty string written with length 0.
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public void write(Encodable value) throws IOException {
        value.writeTo(this);
    }

    public static int sizeOf(int value) {
        return 4;
    }

    public static int sizeOf(long value) {
        return 8;
    }

    /**
     * The length counts UTF-8 bytes, not chars: "勇者" is 2 chars but 6 bytes, so sizeOf returns 4 +
     * 6 = 10.
     */
    public static int sizeOf(String value) {
        return 4 + (value == null ? 0 : value.getBytes(UTF_8).length);
    }
}
