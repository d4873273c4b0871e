/*
 * Contract for messages that write themselves into an Output and report how many bytes that
 * encoding takes.
 */
package cn.bribenor.clicksdk.message;

import java.io.IOException;

public interface Encodable {
	public void writeTo(Output output) throws IOException;

	public int encodedSize();
}
