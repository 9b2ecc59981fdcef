/*
 * Lets callers finish any cheque type through one write call that returns a String or fails with
 * I/O or token errors.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque;

import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException;

import java.io.IOException;

public interface ChequeWriter {

    String write() throws IOException, UnpluggedTokenException, TokenException;

}
