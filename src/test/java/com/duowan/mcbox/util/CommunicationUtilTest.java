package com.duowan.mcbox.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

public class CommunicationUtilTest {

    private static int osPid() throws Exception {
        return Integer.parseInt(Files.readSymbolicLink(Paths.get("/proc/self")).toString());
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
}
