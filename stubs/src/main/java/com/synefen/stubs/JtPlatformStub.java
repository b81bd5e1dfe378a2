/*
 * Polls an inside folder on one scheduled thread; poll is synchronized, so runs do not overlap.
 * For each file starting "IN-JTLZ-" or "IN-JTLZFZ-", it builds an issue or revoke answer. The
 * answer is written to a hidden ".part" file and then atomically renamed to "OUT-" plus the name
 * without "IN-", so a reader never sees a half-written answer. Other "IN" files are only deleted
 * and recorded. A file that throws is logged and left in place for the next poll. The issued
 * auth_code is "JTLZ" plus hex of the first ten SHA-256 bytes of item code, ZZHM, CYRSFZJHM and
 * biz_num, so a repeated request gets the same code.
 */
package com.synefen.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the JT licence platform (京通靓证) on the far side of the ferry (摆渡).
 * Every poll it takes the files of the inside ferry folder: each request {@code IN-JTLZ-…} / {@code IN-JTLZFZ-…}
 * is checked and answered by a file {@code OUT-…} (same name otherwise) in the outside folder; the summary
 * files ({@code INJTLZ…-<minute>.bcx}) are taken as the list of a batch. A licence request with its data fields,
 * the licence number and a PDF attachment gets {@code ack_code} SUCCESS and an {@code auth_code} made from that
 * request; a revocation with its {@code id_code} gets SUCCESS; anything lacking gets FAILURE with the reason.
 */
public class JtPlatformStub implements AutoCloseable {

    private static final String[] LICENCE_FIELDS = {"ZZMC", "ZZHM", "CYRMC", "CYRSFZJHM", "FZRQ"};

    private final File inside;
    private final File outside;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final List<String> taken = Collections.synchronizedList(new ArrayList<>());

    private JtPlatformStub(File inside, File outside) {
        this.inside = inside;
        this.outside = outside;
    }

    /**
     * Polls the inside folder every {@code pollMillis}.
     */
    public static JtPlatformStub start(File inside, File outside, long pollMillis) {
        JtPlatformStub stub = new JtPlatformStub(inside, outside);
        stub.timer.scheduleWithFixedDelay(stub::poll, 0, pollMillis, TimeUnit.MILLISECONDS);
        return stub;
    }

    /**
     * Names of the files taken from the inside folder so far (requests and summaries).
     */
    public List<String> taken() {
        return new ArrayList<>(taken);
    }

    @Override
    public void close() {
        timer.shutdownNow();
    }

    synchronized void poll() {
        File[] files = inside.listFiles(f -> f.isFile() && f.getName().startsWith("IN"));
        if (files == null) {
            return;
        }
        outside.mkdirs();
        for (File file : files) {
            try {
                String name = file.getName();
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (name.startsWith("IN-JTLZ-") || name.startsWith("IN-JTLZFZ-")) {
                    JSONObject answer = name.startsWith("IN-JTLZFZ-") ? revoke(content) : issue(content);
                    File part = new File(outside, "." + name + ".part");
                    Files.write(part.toPath(), answer.toJSONString().getBytes(StandardCharsets.UTF_8));
                    Files.move(part.toPath(), new File(outside, "OUT-" + name.substring(3)).toPath(),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                }
                Files.delete(file.toPath());
                taken.add(name);
            } catch (Exception e) {
                System.err.println("JT stand-in: " + file.getName() + ": " + e);
            }
        }
    }

    static JSONObject issue(String content) throws Exception {
        JSONObject data = data(content);
        if (data == null) {
            return failure("请求报文格式错误");
        }
        if (isEmpty(data.getString("service_item_code"))) {
            return failure("缺少事项编码service_item_code");
        }
        JSONObject fields = data.getJSONObject("data_fields");
        if (fields == null) {
            return failure("缺少证照数据data_fields");
        }
        for (String field : LICENCE_FIELDS) {
            if (isEmpty(fields.getString(field))) {
                return failure("证照数据缺少" + field);
            }
        }
        JSONArray attachments = data.getJSONArray("attachments");
        if (attachments == null || attachments.isEmpty()) {
            return failure("缺少证照文件attachments");
        }
        for (Object o : attachments) {
            String fileData = ((JSONObject) o).getString("file_data");
            byte[] bytes = isEmpty(fileData) ? new byte[0] : Base64.getDecoder().decode(fileData);
            if (bytes.length < 5 || !new String(bytes, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-")) {
                return failure("证照文件不是PDF或内容为空");
            }
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest((data.getString("service_item_code") + "|" + fields.getString("ZZHM") + "|"
                + fields.getString("CYRSFZJHM") + "|" + data.getString("biz_num")).getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder("JTLZ");
        for (int i = 0; i < 10; i++) {
            code.append(String.format("%02X", digest[i]));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("ack_code", "SUCCESS");
        answer.put("errors", new JSONArray());
        answer.put("data", new JSONObject(true).fluentPut("auth_code", code.toString())
                .fluentPut("license_code", fields.getString("ZZHM")));
        return answer;
    }

    static JSONObject revoke(String content) {
        JSONObject data = data(content);
        if (data == null) {
            return failure("请求报文格式错误");
        }
        if (isEmpty(data.getString("id_code"))) {
            return failure("该电子证照不存在：缺少证照编号id_code");
        }
        if (isEmpty(data.getString("service_item_code"))) {
            return failure("缺少事项编码service_item_code");
        }
        JSONObject answer = new JSONObject(true);
        answer.put("ack_code", "SUCCESS");
        answer.put("errors", new JSONArray());
        answer.put("data", new JSONObject(true).fluentPut("id_code", data.getString("id_code")));
        return answer;
    }

    private static JSONObject data(String content) {
        try {
            JSONObject json = JSON.parseObject(content);
            return json == null ? null : json.getJSONObject("data");
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject failure(String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("ack_code", "FAILURE");
        JSONArray errors = new JSONArray();
        errors.add(new JSONObject(true).fluentPut("code", "400").fluentPut("message", message));
        answer.put("errors", errors);
        return answer;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
