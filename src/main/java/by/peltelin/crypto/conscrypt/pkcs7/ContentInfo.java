package by.peltelin.crypto.conscrypt.pkcs7;

/**
 * Cryptographic Message Syntax (CMS), otherwise known as Public Key Cryptographic Standard #7 (PKCS #7) is a standard
 * syntax for digital signatures and encryption used to protect messages used in an extensive number of Public Key
 * Infrastructures (PKIs).
 */
public class ContentInfo {
    /**
     * Both fields stay null after the no-argument constructor until set or parsed; the array is
     * stored and returned by reference, never copied.
     */
    private PKCS7ContentType contentType;
    private byte[] content;

    public ContentInfo() {}

    /**
     * Plain data always gets the PKCS7_DATA content type.
     */
    public ContentInfo(byte[] data) {
        this.contentType = PKCS7ContentType.PKCS7_DATA;
        this.content = data;
    }

    public ContentInfo(PKCS7ContentType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public PKCS7ContentType getContentType() {
        return contentType;
    }

    public void setContentType(PKCS7ContentType contentType) {
        this.contentType = contentType;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
