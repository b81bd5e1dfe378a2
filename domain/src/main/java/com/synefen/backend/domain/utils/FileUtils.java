/*
 * Static file helpers that turn a URL or local file into Base64, write text files atomically and
 * list files by name prefix. The read helpers log errors and return an empty string instead of
 * throwing, so callers must treat an empty result as either a failure or empty content.
 */
package com.synefen.backend.domain.utils;

import cn.hutool.core.codec.Base64;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件工具: base64转换、摆渡目录读写
 */
public class FileUtils {

    private final static Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /**
     * 下载地址内容并转为base64, 失败返回空串
     */
    public static String urlToBase64(String url) {
        // The try-with-resources closes the response on every path.
        try (HttpResponse response = HttpRequest.get(url).execute()) {
            if (response.getStatus() != 200) {
                logger.error("=======>文件下载失败({})：{}", response.getStatus(), url);
                return "";
            }
            byte[] bytes = response.bodyBytes();
            // A 200 reply with no body also gives an empty string.
            return bytes == null || bytes.length == 0 ? "" : Base64.encode(bytes);
        } catch (Exception e) {
            logger.error("=======>文件下载失败：{}，{}", url, e.getMessage());
            return "";
        }
    }

    /**
     * 本地文件转base64, 失败返回空串
     */
    public static String fileToBase64(String path) {
        try {
            // Only IOException is caught here. An empty file gives an empty string, the same as a
            // failed read.
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return bytes.length == 0 ? "" : Base64.encode(bytes);
        } catch (IOException e) {
            logger.error("=======>文件读取失败：{}，{}", path, e.getMessage());
            return "";
        }
    }

    /**
     * 写文件(UTF-8), 目录不存在时创建; 先写临时名再改名, 读取方不会看到半个文件; 失败抛出 UncheckedIOException
     */
    public static void writeFile(String dir, String fileName, String content) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Example: fileName req.json is first written as .req.json.part. The leading dot keeps it
        // out of filenames unless the prefix itself starts with a dot.
        File tmp = new File(folder, "." + fileName + ".part");
        try {
            // Null content writes an empty file.
            Files.write(tmp.toPath(), content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("写文件失败：" + dir + "/" + fileName, e);
        }
    }

    /**
     * 目录下以 prefix 开头的文件(按名称排序)
     */
    public static List<File> filenames(String dir, String prefix) {
        // listFiles returns null when dir is missing or is not a directory, which gives an empty
        // list here.
        File[] files = new File(dir).listFiles(f -> f.isFile() && f.getName().startsWith(prefix));
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        // Plain string order, so a10 sorts before a2.
        list.sort(Comparator.comparing(File::getName));
        return list;
    }
}
