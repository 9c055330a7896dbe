/*
 * Stand-in for the server that CommunicationUtil asks, which this machine lacks; not the real
 * server. Usage: ServerStub <port> [serverType]. Each JSON request is answered with its own
 * messageType and moduleType; a server-type request (2) gets data
 * {"succeed":true,"serverType":N}, or {"succeed":false} when no server type was given.
 */
package com.duowan.mcbox.stub;

import com.duowan.mcbox.enums.MessageTypeEnum;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ServerStub {

    /** Binds the port, then serves in a background thread, one more thread per connection. */
    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        Integer serverType = args.length > 1 ? Integer.valueOf(args[1]) : null;
        new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> answer(s, serverType)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }).start();
    }

    private static void answer(Socket s, Integer serverType) {
        try (Socket socket = s) {
            JsonStreamParser requests = new JsonStreamParser(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            while (requests.hasNext()) {
                JsonObject reply = requests.next().getAsJsonObject();
                JsonObject data = new JsonObject();
                if (MessageTypeEnum.ServerTypeMessage.getMessageType().equals(reply.get("messageType").getAsInt())) {
                    data.addProperty("succeed", serverType != null);
                    if (serverType != null) {
                        data.addProperty("serverType", serverType);
                    }
                }
                reply.add("data", data);
                s.getOutputStream().write(reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
