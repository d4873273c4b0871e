/*
 * Wire message that groups a header, device info and child Encodables. writeTo emits the leading
 * int 4, the device tag, header, device info, child count and then each child in insertion order.
 * encodedSize adds up the same fields, so the two methods must change together. toBytes serializes
 * the whole message through an Output over an in-memory buffer.
 */
package cn.bribenor.clicksdk.message;

import cn.bribenor.clicksdk.support.DeviceInfo;
import cn.bribenor.clicksdk.support.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompositeMessage implements Encodable {
	private Header header;
	private DeviceInfo deviceInfo;
	private List<Encodable> children;
	private String deviceTag;

	public CompositeMessage(Header header, DeviceInfo deviceInfo) {
		// deviceInfo must be non-null; its deviceTag also heads the message, after the marker.
		this.deviceTag = deviceInfo.deviceTag;
		this.header = header;
		this.deviceInfo = deviceInfo;
		this.children = new ArrayList<Encodable>();
	}

	public void addChild(Encodable msg) {
		children.add(msg);
	}

	@Override
	public void writeTo(Output output) throws IOException {
		// The leading int 4 is the marker; readers expect it before the device tag.
		output.writeInt(4);
		output.write(deviceTag);
		output.write(header);
		output.write(deviceInfo);
		output.writeInt(children.size());
		for (Encodable msg : children) {
			output.write(msg);
		}
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = null;
		try {
			bytes = new ByteArrayOutputStream();
			Output output = new Output(bytes);
			// Serializes through the Encodable interface, so the bytes follow writeTo's field
			// order.
			output.write(this);
			bytes.flush();
			return bytes.toByteArray();
		} finally {
			if (bytes != null) {
				try {
					bytes.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public List<Encodable> getChildren() {
		// Returns the live list, so changes made by callers alter what writeTo later emits.
		return children;
	}

	public boolean isEmpty() {
		return children.isEmpty();
	}

	@Override
	public int encodedSize() {
		int s = 0;
		// Each term mirrors one write in writeTo, in the same order; a field added there must also
		// be counted here.
		s += Output.sizeOf(4);
		s += Output.sizeOf(deviceTag);
		s += header.encodedSize();
		s += deviceInfo.encodedSize();
		s += Output.sizeOf(children.size());
		for (Encodable msg : children) {
			s += msg.encodedSize();
		}
		return s;
	}

}
