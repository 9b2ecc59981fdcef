package by.peltelin.fiscal.hidapi.token;

/**
 * Marker interface to put different packet types
 */
interface IPacket {
}
