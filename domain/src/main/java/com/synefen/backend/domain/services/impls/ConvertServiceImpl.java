/*
 * Moves certificate PDFs through the signing directories. execConvertHtmltopdfForTemp renders a
 * template with form data into a file, existsPdfCopy copies pending .temp files into in as .pdf,
 * and existsScanSignature uploads or moves the signed files found in out. delInPDF and
 * delSetFtpFile remove in files and .temp files whose work is finished. Every directory listing
 * goes through one helper that skips hidden files and sorts by name, so each pass visits files in
 * the same order.
 */
package com.synefen.backend.domain.services.impls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.domain.configs.FileModeConfig;
import com.synefen.backend.domain.syncs.dtos.SharedConvertDto;
import com.synefen.backend.domain.utils.PDFUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 资格证PDF转换与签章目录处理.
 * 目录(存储根目录下): tempPDF 放生成的待签章文件(xxxqueueId_ID.temp), in 为签章设备的输入目录, out 为签章设备的输出目录.
 */
@Service
public class ConvertServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(ConvertServiceImpl.class);

    /** 签章设备输入目录(相对存储根目录) */
    public static final String IN_PATH = "/uploads/pdf/dianziqianzhang/in";
    /** 签章设备输出目录(相对存储根目录) */
    public static final String OUT_PATH = "/uploads/pdf/dianziqianzhang/out";

    private static final String TEMP_SUFFIX = ".temp";
    private static final String PDF_SUFFIX = ".pdf";

    @Value("${myapps.storage.root}")
    String rootPath;

    @Value("${myapps.domain.url}")
    String urlHead;

    /**
     * 按模板和数据生成待签章PDF, 输出到 formData.unSignaturePDF
     *
     * @return 生成的文件路径, 失败返回空串
     */
    public String execConvertHtmltopdfForTemp(SharedConvertDto dto) throws IOException {
        // Round-trips formData through JSON so either a map or a bean can be read by key; a
        // missing unSignaturePDF key yields null, and the method then returns an empty string.
        String pdfPath = JSON.parseObject(JSON.toJSONString(dto.getFormData())).getString("unSignaturePDF");
        if (StringUtils.isEmpty(pdfPath) || StringUtils.isEmpty(dto.getTempUrl())) {
            return "";
        }
        // A relative template path such as /tpl/cert.html becomes urlHead followed by
        // /tpl/cert.html; anything starting with http is used unchanged.
        String tempUrl = dto.getTempUrl().startsWith("http") ? dto.getTempUrl() : urlHead + dto.getTempUrl();
        File pdf = new File(pdfPath);
        if (pdf.getParentFile() != null && !pdf.getParentFile().exists()) {
            pdf.getParentFile().mkdirs();
        }
        try {
            PDFUtils.generatePdfByOpenhtmltopdf(tempUrl, pdfPath, dto.getFormData());
        } catch (IOException | RuntimeException e) {
            // Removes any partly written file so a later pass does not treat a truncated PDF as
            // ready.
            pdf.delete();
            throw new IOException("PDF生成失败：" + e.getMessage(), e);
        }
        // A missing or zero-length output counts as failure and yields an empty string rather than
        // an exception.
        return pdf.isFile() && pdf.length() > 0 ? pdfPath : "";
    }

    /**
     * 签章前后比对: in 中已在 out 里有签章结果的文件删除
     */
    public void delInPDF(SharedConvertDto dto) {
        // The dto argument is not used; a file a.pdf in in is deleted only when out already holds
        // a.pdf.
        File out = new File(rootPath + OUT_PATH);
        for (File file : listFiles(rootPath + IN_PATH, PDF_SUFFIX)) {
            if (new File(out, file.getName()).exists() && file.delete()) {
                log.info("====> 电子签章.delInPDF.已签章删除in文件：" + file.getName());
            }
        }
    }

    /**
     * in 中已没有对应待签章文件(tempPDF 下的 .temp)的文件删除
     */
    public void delInPDF(String tempPDF) {
        for (File file : listFiles(rootPath + IN_PATH, PDF_SUFFIX)) {
            // Strips .pdf to get the base name: for q1_7.pdf it looks for q1_7.temp in tempPDF and
            // deletes the in file when that temp file is gone.
            String base = file.getName().substring(0, file.getName().length() - PDF_SUFFIX.length());
            if (!new File(tempPDF, base + TEMP_SUFFIX).exists() && file.delete()) {
                log.info("====> 电子签章.delInPDF.无待签章文件删除in文件：" + file.getName());
            }
        }
    }

    /**
     * 待签章文件(.temp)复制到 in 为 .pdf, 已在 in 或 out 中的跳过; formData 为本次最多复制的个数
     */
    public void existsPdfCopy(SharedConvertDto dto) throws IOException {
        // formData here carries the copy limit: "20" allows at most 20 copies this pass, null
        // means no limit, and a non-numeric value throws NumberFormatException.
        int max = dto.getFormData() == null ? Integer.MAX_VALUE : Integer.parseInt(String.valueOf(dto.getFormData()));
        File in = new File(rootPath + IN_PATH);
        File out = new File(rootPath + OUT_PATH);
        in.mkdirs();
        out.mkdirs();
        int copied = 0;
        // tempUrl here is the directory holding the .temp files; because of the name sort, the
        // lowest names are copied first when the limit ends the pass early.
        for (File temp : listFiles(dto.getTempUrl(), TEMP_SUFFIX)) {
            if (copied >= max) {
                break;
            }
            String pdfName = temp.getName().substring(0, temp.getName().length() - TEMP_SUFFIX.length()) + PDF_SUFFIX;
            // Skips names already in in, still waiting, or in out, already signed, so repeated
            // passes do not resubmit the same file.
            if (new File(in, pdfName).exists() || new File(out, pdfName).exists()) {
                continue;
            }
            // 先写隐藏文件再改名, 签章设备不会读到半个文件
            File part = new File(in, "." + pdfName + ".part");
            Files.copy(temp.toPath(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The .part name starts with a dot, so listFiles never picks it up; ATOMIC_MOVE within
            // the same directory makes the final name appear in one step, and throws if the file
            // system cannot move atomically.
            Files.move(part.toPath(), new File(in, pdfName).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            copied++;
        }
        log.info("====> 电子签章.existsPdfCopy.复制到in文件数：" + copied);
    }

    /**
     * 扫描 out 中已签章文件: 启用FTP时上传FTP(成功的删除本地), 否则移动到当天目录
     *
     * @return {"success":"a.pdf,b.pdf","fail":"..."}; out 为空时返回null
     */
    public String existsScanSignature(SharedConvertDto dto) {
        // tempUrl here is the out directory path relative to rootPath, as the deletion below
        // shows.
        String pdfPath = dto.getTempUrl();
        // Boolean.TRUE.equals treats a null FTP flag as disabled.
        if (!Boolean.TRUE.equals(FileModeConfig.getUseFtp())) {
            return PDFUtils.uploadDayFile(pdfPath, rootPath);
        }
        String result = PDFUtils.uploadFtpFile(pdfPath, rootPath);
        if (StringUtils.isNotEmpty(result)) {
            String success = JSONObject.parseObject(result).getString("success");
            if (StringUtils.isNotEmpty(success)) {
                // success is a comma-separated list such as "a.pdf,b.pdf"; each name is deleted
                // from the out directory, while failed names stay there for the next scan.
                for (String name : success.split(",")) {
                    new File(rootPath + pdfPath, name).delete();
                }
            }
        }
        return result;
    }

    /**
     * 删除已处理(上传/移动)文件对应的待签章文件
     */
    public void delSetFtpFile(String tempPDF, String fileNames) {
        if (StringUtils.isEmpty(fileNames)) {
            return;
        }
        for (File temp : listFiles(tempPDF, TEMP_SUFFIX)) {
            String base = temp.getName().substring(0, temp.getName().length() - TEMP_SUFFIX.length());
            // A temp file q1_7.temp is deleted when fileNames, such as a success list from
            // existsScanSignature, contains q1_7.pdf.
            if (fileNames.contains(base + PDF_SUFFIX) && temp.delete()) {
                log.info("====> 电子签章.delSetFtpFile.删除待签章文件：" + temp.getName());
            }
        }
    }

    private static File[] listFiles(String dir, String suffix) {
        // listFiles returns null for a missing or unreadable directory, so returning an empty
        // array lets callers loop without a null check.
        File[] files = new File(dir).listFiles(f -> f.isFile() && !f.getName().startsWith(".") && f.getName().endsWith(suffix));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }
}
