/*
 * One request-response exchange: send a packet of type W and get the reply bytes.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;

import java.io.IOException;

public interface IPacketSender<W extends IPacket> {
    byte[] send(W data) throws IOException, DeviceNotConnectedException, FiscalTokenException;
}
