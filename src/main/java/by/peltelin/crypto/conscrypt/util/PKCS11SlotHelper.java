/*
 * Wraps native PKCS#11 slot queries as static calls. Each method gets the engine from
 * AvProvider.getPKCS11Engine() and passes its context, the provider name and, where given, the
 * slot number to a NativeCrypto control call. The native result is returned unchanged, except in
 * checkSlotPassword, which maps the native status code to a normal return or an exception.
 */
package by.peltelin.crypto.conscrypt.util;

import by.peltelin.crypto.conscrypt.AvProvider;
import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.OpenSSLEngine;

public class PKCS11SlotHelper {

    public static PKCS11SlotInfo[] getSlotList(String prov) {

        OpenSSLEngine engineRef = AvProvider.getPKCS11Engine();
        return NativeCrypto.ENGINE_stb_load_slot_list_ctrl(engineRef.getContext(), prov);
    }

    public static PKCS11SlotInfo getSlotInfo(String prov, int slot){

        OpenSSLEngine engineRef = AvProvider.getPKCS11Engine();
        return  NativeCrypto.ENGINE_stb_load_slot_info_ctrl(engineRef.getContext(), prov, slot);
    }

    public static String[] getCertsList(String prov, int slot) {

        OpenSSLEngine engineRef = AvProvider.getPKCS11Engine();
        return NativeCrypto.ENGINE_stb_load_certs_list_ctrl(engineRef.getContext(), prov, slot);
    }

    /**
     * Status 1 returns normally, -5 throws WrongPasswordExtension, and -6 throws
     * ValidationException for an already authorized slot. Any other code, for example -2, throws
     * ValidationException("Internal error code -2").
     */
    public static void checkSlotPassword(String prov, int slot, char[] password) throws ValidationException, WrongPasswordExtension {

        OpenSSLEngine engineRef = AvProvider.getPKCS11Engine();
        int ret = NativeCrypto.ENGINE_stb_check_slot_password(engineRef.getContext(), prov, slot, password);
        if (ret == 1) {
            return;
        } else if (ret == -5) {
            throw new WrongPasswordExtension("Wrong password for provider "+prov+" in slot "+ slot);
        } else if (ret == -6) {
            throw new ValidationException("Slot is already authorized");
        } else {
            throw new ValidationException("Internal error code " + ret);
        }
    }
}
