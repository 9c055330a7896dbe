/*
 * Exercises CommunicationUtil's package builder, process-id lookup, server-type query and main
 * method against the real process id and local sockets. Each query test picks a free port and
 * stores it in the mcbox.port system property before calling the utility. It then starts a
 * ServerStub on that port, leaves the port empty, or answers by hand.
 */
package com.duowan.mcbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.duowan.mcbox.stub.ServerStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import org.junit.Test;

public class CommunicationUtilTest {

    /**
     * On Linux /proc/self links to a directory named by this process's id, so parsing the link
     * target yields the pid.
     */
    private static int osPid() throws Exception {
        return Integer.parseInt(Files.readSymbolicLink(Paths.get("/proc/self")).toString());
    }

    /**
     * Binding port 0 lets the OS pick a free port, which is stored in mcbox.port and released when
     * the try block closes the probe, so the caller can rebind it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            System.setProperty("mcbox.port", String.valueOf(probe.getLocalPort()));
            return probe.getLocalPort();
        }
    }

    @Test
    public void getSendDateWritesBothTypesAndPid() throws Exception {
        JsonObject pkg = JsonParser.parseString(CommunicationUtil.getSendDate(2, 1)).getAsJsonObject();
        assertEquals(2, pkg.get("messageType").getAsInt());
        assertEquals(1, pkg.get("moduleType").getAsInt());
        assertEquals(osPid(), pkg.getAsJsonObject("data").get("pid").getAsInt());
    }

    @Test
    public void getCurrentPidIsTheProcessId() throws Exception {
        assertEquals(Integer.valueOf(osPid()), CommunicationUtil.getCurrentPid());
    }

    @Test
    public void serverTypeQueryReturnsTheServersTypeOrNull() throws Exception {
        // A stub started with type 7 answers the server-type request with succeed true and
        // serverType 7.
        ServerStub.main(new String[] {String.valueOf(freePort()), "7"});
        assertEquals(Integer.valueOf(7), CommunicationUtil.mcboxServerType());

        ServerStub.main(new String[] {String.valueOf(freePort())});
        assertNull("succeed false", CommunicationUtil.mcboxServerType());

        // The probe port is closed and nothing rebinds it, so the connection should fail and the
        // query should yield null.
        freePort();
        assertNull("nothing listens", CommunicationUtil.mcboxServerType());
    }

    @Test
    public void serverTypeQueryStopsAfterAnotherHelloType() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("mcbox.port", String.valueOf(server.getLocalPort()));
            FutureTask<Integer> afterReply = new FutureTask<>(() -> {
                try (Socket s = server.accept()) {
                    // Consume the client's request before replying with messageType 3, which is
                    // neither hello nor server-type.
                    s.getInputStream().read(new byte[512]);
                    s.getOutputStream().write("{\"messageType\":3,\"moduleType\":1,\"data\":\"\"}".getBytes());
                    // The timeout makes the test fail instead of hang if the client keeps the
                    // socket open; a read of -1 means it closed.
                    s.setSoTimeout(5000);
                    return s.getInputStream().read();
                }
            });
            new Thread(afterReply).start();
            assertNull(CommunicationUtil.mcboxServerType());
            assertEquals("client closed the socket", -1, (int) afterReply.get());
        }
    }

    @Test
    public void mainQueriesThenPrintsOne() throws Exception {
        ServerStub.main(new String[] {String.valueOf(freePort()), "5"});
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            CommunicationUtil.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // Output must be exactly ing, a line break, 1 and a line break; \R accepts any line-break
        // form.
        assertTrue(printed.toString(), printed.toString().matches("(?s)ing\\R1\\R"));
    }
}
