/*
 * Plain holder of a stored document's identifier, content, signature and counter. All are set once
 * in the constructor, and the arrays are returned as passed in, without copies.
 */
package by.peltelin.fiscal.hidapi.token;

class TokenDocument implements ITokenDocument {
    private final byte[] id;
    private final byte[] document;
    private final byte[] sign;
    private final long counter;

    public TokenDocument(byte[] id, byte[] document, byte[] sign, long counter) {
        this.id = id;
        this.document = document;
        this.sign = sign;
        this.counter = counter;
    }

    @Override
    public byte[] getId() {
        return id;
    }

    @Override
    public byte[] getDocument() {
        return document;
    }

    @Override
    public byte[] getSign() {
        return sign;
    }

    @Override
    public long getCounter() {
        return counter;
    }
}
