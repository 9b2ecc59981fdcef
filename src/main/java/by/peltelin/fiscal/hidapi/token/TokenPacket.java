/*
 * Describes one token command as version, command code and content bytes, assembled through the
 * nested Builder.
 */
package by.peltelin.fiscal.hidapi.token;

import java.io.ByteArrayOutputStream;

public class TokenPacket implements IPacket {
    /**
     * Version used unless Builder.setVersion overrides it.
     */
    private static final int DEFAULT_VERSION = 0x1;
    private int version = DEFAULT_VERSION;
    private int command;
    private byte[] content;

    public TokenPacket() {
    }

    /**
     * Each Builder fills its own packet. Content parts are appended in call order and placed into
     * the packet only when build is called.
     */
    public static class Builder {
        private final TokenPacket tokenPacket = new TokenPacket();
        private final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        public Builder setVersion(int version) {
            tokenPacket.version = version;
            return this;
        }

        public Builder setCommand(int command) {
            tokenPacket.command = command;
            return this;
        }

        public Builder addContent(byte[] content) {
            baos.write(content, 0, content.length);
            return this;
        }

        /**
         * Prefixes content with its length in two bytes, low byte first; for example, 300 bytes
         * gives the prefix 0x2C 0x01.
         */
        public Builder addContentAsBlob(byte[] content) {
            byte[] lenArray = new byte[2];
            lenArray[0] = (byte) content.length;
            lenArray[1] = (byte) (content.length >> 8);

            byte[] result = new byte[lenArray.length + content.length];
            System.arraycopy(lenArray, 0, result, 0, lenArray.length);
            System.arraycopy(content,0,result,lenArray.length,content.length);

            baos.write(result, 0, result.length);
            return this;
        }

        public TokenPacket build() {
            tokenPacket.content = baos.toByteArray();
            return tokenPacket;
        }
    }

    public int getVersion() {
        return version;
    }

    public int getCommand() {
        return command;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * False when no content was added, in which case TokenSession.execute sends only version,
     * command and session id.
     */
    public boolean hasContent() {
        return content != null && content.length > 0;
    }
}
