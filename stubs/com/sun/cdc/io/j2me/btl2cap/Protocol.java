/*
 * Stand-in shim, not the game's code: MicroEmulator opens btl2cap: URLs through this class, which
 * stands before BlueCove's class of the same name on the classpath and hands every URL on to
 * BlueCove. In BlueCove's emulated stack, a server URL that names no TransmitMTU gives accepted
 * connections a transmit MTU of -1, so their first send fails; this adds TransmitMTU=672 to such
 * URLs. MicroEmulator's interface declares no IOException, so BlueCove's is passed on unchanged
 * through an unchecked throw, as BlueCove's own class does.
 */
package com.sun.cdc.io.j2me.btl2cap;

import java.io.IOException;

import javax.microedition.io.Connection;

import com.intel.bluetooth.MicroeditionConnector;
import com.sun.cdc.io.ConnectionBaseInterface;

public class Protocol implements ConnectionBaseInterface {

    public Connection openPrim(String name, int mode, boolean timeouts) {
        if (name.startsWith("//localhost:") && name.indexOf("TransmitMTU=") < 0) {
            name += ";TransmitMTU=672";
        }
        try {
            return MicroeditionConnector.open("btl2cap:" + name, mode, timeouts);
        } catch (IOException e) {
            throw Protocol.<RuntimeException>passOn(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T passOn(Throwable e) throws T {
        throw (T) e;
    }
}
