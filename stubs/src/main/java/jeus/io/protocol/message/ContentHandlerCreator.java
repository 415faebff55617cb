/*
 * Replacement for the JEUS network library's jeus.io.protocol.message.ContentHandlerCreator, which is not
 * part of this module: frames each content as its length followed by its bytes.
 */
package jeus.io.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContentHandlerCreator {

    public void write(DataOutputStream out, byte[] content) throws IOException {
        out.writeInt(content.length);
        out.write(content);
        out.flush();
    }

    public byte[] read(DataInputStream in) throws IOException {
        byte[] content = new byte[in.readInt()];
        in.readFully(content);
        return content;
    }
}
