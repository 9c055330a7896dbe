/*
 * Asks a socket server (by default a fixed one) which server type it runs, by exchanging JSON packages.
 * mcboxServerType opens the socket and sends a hello package built by getSendDate. Only if the
 * reply's messageType is 1 does it send a server-type request and read serverType from the reply's
 * data object. getSendDate wraps the message and module types, plus the current process id from
 * getCurrentPid, into an McPackage serialized by Gson. Each reply is read as a single 512-byte
 * block and trimmed before parsing.
 */
package com.duowan.mcbox.util;

import com.duowan.mcbox.enums.MessageTypeEnum;
import com.duowan.mcbox.enums.MouduleTypeEnum;
import com.duowan.mcbox.model.McPackage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

public class CommunicationUtil {

    private static Gson gson = new Gson();

    /**
     * Returns the server type, or null on an unknown-host or I/O error or an unreadable reply,
     * when the hello reply's messageType is not 1, or when data.succeed is false.
     */
    public static Integer mcboxServerType() {
        try (Socket s = new Socket(System.getProperty("mcbox.host", "172.17.1.157"), Integer.getInteger("mcbox.port", 31522))) {
            if (!s.isConnected()) {
                System.out.println("mei lian shang");
            }
            // Send a hello message first; only after a hello reply ask for the server type
            OutputStream out = s.getOutputStream();
            String mcPackageStr = getSendDate(MessageTypeEnum.HelloMessage.getMessageType(), MouduleTypeEnum.SkinMod.getModuleType());
            out.write(mcPackageStr.getBytes());
            System.out.println("ing");
            InputStream in = s.getInputStream();
            byte[] bt = new byte[512];
            in.read(bt);
            // Trimming drops the trailing zero bytes left in the buffer when the reply is shorter
            // than 512 bytes, so the parser sees only the JSON text.
            String hello = new String(bt).trim();
            LogManager.getLogger("CommunicationUtil").info("第一次返回的数据为hello：" + hello);
            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(hello);
            JsonObject helloObj = jsonEl.getAsJsonObject();
            int messageType = helloObj.get("messageType").getAsInt();
            // A hello reply must carry messageType 1; any other value skips the second request and
            // ends in null.
            if (messageType == MessageTypeEnum.HelloMessage.getMessageType()) {
                mcPackageStr = getSendDate(MessageTypeEnum.ServerTypeMessage.getMessageType(), MouduleTypeEnum.SkinMod.getModuleType());
                out.write(mcPackageStr.getBytes());
                byte[] bt1 = new byte[512];
                in.read(bt1);
                String serverTypeReply = new String(bt1).trim();
                LogManager.getLogger("CommunicationUtil").info("第二次返回的数据为 hello：" + serverTypeReply);
                jsonEl = parser.parse(serverTypeReply);
                JsonObject replyObj = jsonEl.getAsJsonObject();
                JsonElement je = replyObj.get("data");
                // The second reply's data field must be a JSON object holding succeed and, when
                // succeed is true, serverType.
                JsonObject dataObj = je.getAsJsonObject();
                Boolean succeed = dataObj.get("succeed").getAsBoolean();
                if (succeed) {
                    return dataObj.get("serverType").getAsInt();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the JSON text for one request: both types plus a data map whose only entry is pid,
     * which is null if the pid could not be read.
     */
    public static String getSendDate(Integer messageType, Integer moduleType) {
        McPackage mcPackage = new McPackage();
        mcPackage.setMessageType(messageType);
        mcPackage.setModuleType(moduleType);
        Map<String, Object> sendMap = new HashMap<>();
        sendMap.put("pid", getCurrentPid());
        mcPackage.setData(sendMap);
        return gson.toJson(mcPackage);
    }

    public static Integer getCurrentPid() {
        RuntimeMXBean runTime = ManagementFactory.getRuntimeMXBean();
        String name = runTime.getName();
        // The runtime name usually has the form pid@host, so for "1234@box" the part before "@"
        // parses to 1234.
        String[] nameArr = name.split("@");
        Integer pid = null;
        try {
            pid = Integer.valueOf(nameArr[0]);
        } catch (Exception e) {
            LogManager.getLogger("ModApi").info("获取进程Id 异常");
            // Any parse failure leaves pid null instead of throwing, and the null is sent as is.
            pid = null;
        }
        LogManager.getLogger("CommunicationUtil").info("获取的进程号：" + pid);
        return pid;
    }

    public static void main(String[] args) {
        mcboxServerType();

        // Sample hello reply: parsing it prints 1, the value that lets mcboxServerType send its
        // second request.
        String str = "{\"data\" : \"\",  \"messageType\" : 1,\"moduleType\" : 1} ";
        JsonParser parser = new JsonParser();
        JsonElement jsonEl = parser.parse(str);
        JsonObject helloObj = jsonEl.getAsJsonObject();
        int messageType = helloObj.get("messageType").getAsInt();
        System.out.println(messageType);
    }
}
