/*
 * Maps paths onto files under one storage root fixed at construction, and saves or reads whole
 * byte arrays there. save and read both go through resolve. resolve accepts an absolute path
 * already inside the root, or otherwise treats the path as relative to the root, and rejects
 * anything that lands outside it. IO failures surface as UncheckedIOException.
 */
package com.synefen.backend.core.components;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 本地文件存储: 相对路径保存在存储根目录(myapps.storage.root)之下
 */
@Component
public class StorageProvider {

    private final Path root;

    public StorageProvider(@Value("${myapps.storage.root}") String root) {
        this.root = Paths.get(root).toAbsolutePath().normalize();
    }

    /**
     * 保存内容, 返回真实路径
     */
    public String save(String path, byte[] content) {
        Path target = resolve(path);
        try {
            // Missing parent folders are created, and an existing file is overwritten.
            Files.createDirectories(target.getParent());
            Files.write(target, content);
        } catch (IOException e) {
            throw new UncheckedIOException("保存文件失败:" + target, e);
        }
        return target.toString();
    }

    /**
     * 读取保存的内容
     */
    public byte[] read(String path) {
        Path target = resolve(path);
        try {
            return Files.readAllBytes(target);
        } catch (IOException e) {
            throw new UncheckedIOException("读取文件失败:" + target, e);
        }
    }

    /**
     * 存储根目录
     */
    public String getDir() {
        return root.toString();
    }

    /**
     * With root /data/store, "/a/b.pdf" is not under the root, so its leading slashes are dropped
     * and it becomes /data/store/a/b.pdf. "../x" normalizes outside the root and throws.
     */
    private Path resolve(String path) {
        Path asGiven = Paths.get(path).toAbsolutePath().normalize();
        if (asGiven.startsWith(root)) {
            // 已是真实路径
            return asGiven;
        }
        String relative = path.replace('\\', '/');
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        Path target = root.resolve(relative).normalize();
        if (!target.startsWith(root)) {
            throw new IllegalArgumentException("路径超出存储目录:" + path);
        }
        return target;
    }
}
