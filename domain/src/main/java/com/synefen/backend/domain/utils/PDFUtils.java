/*
 * Fills an HTML template fetched over HTTP with form values and renders it to a PDF file, then
 * moves the files of a local output directory either to FTP or into a dated local folder. Template
 * text is cached per URL in a shared map, so the HTTP fetch happens only when the cached entry is
 * missing or empty. Placeholders of the form ${key} are replaced in two passes: first three date
 * fields, then every other key from the form data's JSON view. jsoup then turns the result into a
 * W3C DOM for openhtmltopdf. The upload methods list the directory rootPath plus pdfPath and
 * report the outcome as a JSON string with comma-joined success and fail file names.
 */
package com.synefen.backend.domain.utils;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.domain.configs.FileModeConfig;
import com.synefen.backend.domain.utils.ftp.FtpUtil;
import com.synefen.backend.domain.utils.ftp.UploadResult;
import com.google.common.collect.Maps;
import com.openhtmltopdf.extend.FSSupplier;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;

public class PDFUtils {

    private final static Logger logger = LoggerFactory.getLogger(PDFUtils.class);

    /**
     * Shared by all calls and never cleared, so a template changed at its URL is not fetched again
     * while this class stays loaded.
     */
    private static Map<String, String> tempHtmlMap = Collections.synchronizedMap(Maps.newHashMap());

    /**
     * Created on first use and reused afterwards, so the path passed on that first call is the one
     * every later supply reads.
     */
    private static FSSupplier<InputStream> fSSupplier = null;

    /**
     * formData must serialize to JSON holding zYear, zMonth and zDay as strings, and pdfPath
     * serves both as the output file and as the renderer's base URI.
     */
    public static void generatePdfByOpenhtmltopdf(String tempUrl, String pdfPath, Object formData) throws IOException {

        String htmlContent = tempHtmlMap.get(tempUrl);
        // An empty response is cached as well, so it is fetched again on the next call.
        if (org.apache.commons.lang3.StringUtils.isEmpty(htmlContent))
        {
            htmlContent = HttpUtil.get(tempUrl);
            tempHtmlMap.put(tempUrl, htmlContent);
        }

        String formStr = JSON.toJSONString(formData);
        // A JSON round trip gives a key-value view of any bean or map passed as formData.
        Map<String, String> map = JSONObject.parseObject(formStr, Map.class);

        // Only the first two characters of zDay are kept, so "05日" becomes "05"; a missing zDay or
        // one shorter than two characters throws here.
        String zDay = map.get("zDay").substring(0,2);
        htmlContent = htmlContent.replace("${zYear}", map.get("zYear"))
                .replace("${zMonth}", map.get("zMonth"))
                .replace("${zDay}", zDay);
        // The three date placeholders are already gone, so format only resolves the remaining
        // ${...} keys.
        htmlContent = format(htmlContent, formData);

        //javajsoup解析并格式化html代码
        Document document = Jsoup.parse(htmlContent);
        document.outputSettings().syntax(Document.OutputSettings.Syntax.html);

        // The file at pdfPath is created or overwritten, and try-with-resources closes it after
        // run() has written the PDF.
        try (OutputStream os = new FileOutputStream(pdfPath)) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            String baseUrl = pdfPath;
            builder.withUri(baseUrl);
            builder.toStream(os);
            W3CDom w3cDom = new W3CDom();
            org.w3c.dom.Document htmlDoc = w3cDom.fromJsoup(document);
            builder.withW3cDocument(htmlDoc, "");
            // The bundled font is registered under this family name, which CSS in the template can
            // select for Chinese text.
            builder.useFont(getFSSupplier("STSongti-SC-Regular.TTF"), "STSongti-SC-Regular");
            builder.run();
        }
    }

    /**
     * The lazy .+? stops at the first closing brace, so "${a}x${b}" yields the keys a and b.
     * Missing keys become empty strings, and quoteReplacement keeps a $ or \ in a value from being
     * read as a group reference.
     */
    private static String format(String content, Object formData){
        net.sf.json.JSONObject data = net.sf.json.JSONObject.fromObject(formData);
        String pattern = "\\$\\{(.+?)\\}";// 正则表达式，取${}中的内容
        Pattern p = Pattern.compile(pattern);// 生成正则对象
        Matcher m = p.matcher(content);// 进行正则匹配
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);//$1即正则里的第一个括号中的内容
            Object value = data.get(key);
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static FSSupplier<InputStream> getFSSupplier(String path){
        if(fSSupplier == null){
            fSSupplier = new FSSupplier<InputStream>(){
                @Override
                public InputStream supply() {
                    // On a read failure the stack trace is printed and null is handed to the
                    // renderer.
                    try {
                        Resource resource = new ClassPathResource(path);
                        return resource.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
        }
        return fSSupplier;
    }

    /**
     * 上传ftp文件
     *
     * @param pdfPath  待上传文件
     * @param rootPath 文件根目录
     */
    public static String uploadFtpFile(String pdfPath, String rootPath) {
        // Returns null when the directory rootPath+pdfPath is missing or empty. Otherwise it
        // returns a JSON string, which is "{}" when an exception occurs before any result is
        // recorded.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        String uploadFilePath = null;
        net.sf.json.JSONObject json = new net.sf.json.JSONObject();
        final StringBuilder sb = new StringBuilder();
        try {
            String outFilePath = rootPath + pdfPath;
            File outFile = new File(outFilePath);
            File[] files = outFile.listFiles();

            if (files == null || files.length == 0) {
                logger.error("所在目录({})的文件列表为空", outFile);
                return null;
            }

            List<String> successList = new ArrayList<>();
            List<String> failList = new ArrayList<>();

            // The remote path is the configured file root (or "") plus "/uploads/" plus the text
            // between the first and second "/uploads/" in pdfPath. For example, root "/data" and
            // pdfPath "/x/uploads/a/out" give "/data/uploads/a/out". A pdfPath without "/uploads/"
            // throws at index 1, and the catch below logs it.
            uploadFilePath = (StrUtil.isEmpty(FileModeConfig.getFilePath()) ? "" : FileModeConfig.getFilePath())
                    + "/uploads/" + pdfPath.split("/uploads/")[1];

            List<UploadResult> list = FtpUtil.upload(uploadFilePath, files);
            // A null list leads to one more upload attempt, and sb records both paths for the
            // trace log.
            if (list == null) {
                sb.append(String.format("获取到的uploadFilePath=%s;list=null;", uploadFilePath));
                uploadFilePath = (StrUtil.isEmpty(FileModeConfig.getFilePath()) ? "" : FileModeConfig.getFilePath())
                        + "/uploads/" + pdfPath.split("/uploads/")[1];

                list = FtpUtil.upload(uploadFilePath, files);
                sb.append(String.format("重新获取的uploadFilePath=%s;", uploadFilePath));
            }
            // Only files that FtpUtil actually submitted appear here, so recent files and
            // directories are in neither list.
            if (!CollectionUtils.isEmpty(list)) {
                sb.append(String.format("重新获取的uploadFilePath.list=%s;", list.size()));
                for (UploadResult result : list) {
                    if (result.isResult()) {
                        logger.info("======>文件上传FTP成功({})", result.getFileName());
                        successList.add(result.getFileName());
                    } else {
                        logger.error("======>文件上传FTP失败({})", result.getFileName());
                        failList.add(result.getFileName());
                    }
                }

                String successFile = String.join(",",successList);
                String failFile = String.join(",",failList);
                json.put("success", successFile);
                json.put("fail", failFile);
            } else {
                sb.append("重新获取的uploadFilePath.list=EMPTY;");
            }

        } catch (Exception e) {
            logger.error("======>上传ftp失败:{}", uploadFilePath, e);
        }finally {
            stopWatch.stop();
            // Runs on every exit, including the early null return inside the try, and logs the
            // trace and timing at error level.
            logger.error("执行uploadFtpFile的跟踪信息:{}; 总耗时{}秒", sb, stopWatch.getTotalTimeSeconds());
        }

        return json.toString();
    }

    /**
     * Sends nothing over FTP. It moves files from the out directory into a folder named by
     * replacing each "/out" in the path with today's date (yyyy-MM-dd), and a same-named file
     * already there is replaced.
     */
    public static String uploadDayFile(String pdfPath, String rootPath){
        String outFilePath = rootPath + pdfPath;
        String dayFilePath = outFilePath.replace("/out", "/"+ DateUtil.today());
        File dayFile = new File(dayFilePath);
        // This runs before the source listing is checked, so the dated folder is created even when
        // out is empty.
        if(!dayFile.exists()){
            dayFile.mkdirs();
        }
        File outFile = new File(outFilePath);
        File[] files = outFile.listFiles();
        List<String> successList = new ArrayList<>();
        List<String> failList = new ArrayList<>();
        if (files == null || files.length == 0) {
            System.err.println("=======>上传ftp 文件：out目录没有有效文件<=======");
            return null;
        }
        net.sf.json.JSONObject json = new net.sf.json.JSONObject();
        try {
            for(int i = 0; i < files.length; i++){
                String fileName = files[i].getName();
                String oPath = outFilePath +"/"+ fileName;

                Path filePath = Paths.get(oPath);
                FileTime lastModifiedTime = Files.getLastModifiedTime(filePath);
                Instant lastModifiedInstant = Instant.ofEpochMilli(lastModifiedTime.toMillis());
                Instant now = Instant.now();
                Duration duration = Duration.between(lastModifiedInstant, now);

                // toMinutes truncates, so a file must be at least two full minutes old: one
                // modified 90 seconds ago gives 1 and stays in place.
                if(duration.toMinutes() > 1L) {
                    Files.move(Paths.get(oPath), Paths.get(dayFilePath + "/" + fileName), StandardCopyOption.REPLACE_EXISTING);
                    successList.add(fileName);
                }
            }

            String successFile = String.join(",",successList);
            String failFile = String.join(",",failList);
            json.put("success", successFile);
            json.put("fail", failFile);

        } catch (Exception e) {
            System.err.println("=======>上传ftp失败了："+e.getMessage()+"<=======");
            json.put("success", String.join(",",successList));
        }

        return json.toString();
    }

}
