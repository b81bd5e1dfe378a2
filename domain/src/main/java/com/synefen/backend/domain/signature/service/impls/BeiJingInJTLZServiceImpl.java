/*
 * Builds outgoing request files for issuing and revoking electronic licences and reads back the
 * result files, exchanging them only through two directories: requests go into ferryInside and
 * results are read from ferryOutside. Three producer paths (createJTLZ for individual guard
 * certificates, createJTLZDocument for permits merged from an original and a duplicate PDF,
 * createJTLZFZ for revocations of both) load one page of queued records and hand each record to
 * taskExecutor. Each producer then polls a shared static AtomicInteger until its tasks finish or a
 * budget of 15 seconds per record runs out, and writes a comma-joined summary file of the request
 * names. Two consumer paths (updateJTLZ, updateJTLZFZ) recover the type and record id from each
 * result file name, parse the JSON body and write a code and a message back to the matching queue
 * repository. The counters and synchronized name lists are the state shared between the calling
 * thread and the pool threads.
 */
package com.synefen.backend.domain.signature.service.impls;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.domain.enums.DocumentType;
import com.synefen.backend.domain.models.SignatureQueuesDTO;
import com.synefen.backend.domain.models.SignatureQueuesDocument;
import com.synefen.backend.domain.repositories.SignatureQueuesDocumentRepository;
import com.synefen.backend.domain.repositories.SignatureQueuesRepository;
import com.synefen.backend.domain.signature.service.BeiJingInJTLZSignature;
import com.synefen.backend.domain.utils.FileUtils;
import com.google.common.collect.Maps;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Repositories and the executor arrive through the constructor, while the JdbcTemplate and the
 * four configuration strings are field-injected by Spring. All of them are in place once the bean
 * is created, before any init or use method can be called.
 */
@Service
public class BeiJingInJTLZServiceImpl implements BeiJingInJTLZSignature {

    /**
     * log and logger write to the same category. The public init methods and the static copyFile
     * use logger, and the rest of the class uses log.
     */
    private static final Logger log = LoggerFactory.getLogger(BeiJingInJTLZServiceImpl.class);

    private static final Logger logger = LoggerFactory.getLogger(BeiJingInJTLZServiceImpl.class);

    /**
     * Queue of permit records addressed by a Long id in updateJtCode. Each record carries
     * business_type, business_id and file_url, and type-15 results are written back here.
     */
    private final SignatureQueuesDocumentRepository signatureQueuesDocumentRepository;

    /**
     * Queue of individual certificate records addressed by a String id. It supplies the JSON data
     * parsed into SignatureData and receives the status, message and jt_code updates for type-01
     * files.
     */
    private final SignatureQueuesRepository signatureQueuesRepository;

    /**
     * Prefix for the relative item_attachment path; the joined string is the URL that
     * FileUtils.urlToBase64 downloads in createJTLZ.
     */
    @Value("${myapps.domain.url}")
    String urlHead;

    /**
     * Local storage root that relative attachment and file_url paths are appended to; it also
     * holds the dated temporary folder used for merged PDFs.
     */
    @Value("${myapps.storage.root}")
    String rootPath;

    /**
     * Directory scanned for OUT-JTLZ- and OUT-JTLZFZ- result files; the consumer methods delete
     * these files once they have content.
     */
    @Value("${myapps.signature.ferry_outside}")
    String ferryOutside;
    /**
     * Directory that receives every request file and every summary file; createJTLZDocument also
     * polls it for pending IN-JTLZ-15- files.
     */
    @Value("${myapps.signature.ferry_inside}")
    String ferryInside;

    /**
     * Used for raw SQL against the tlk_ tables; only the record id is bound as a parameter, and
     * the table names are fixed strings or come from DocumentType.
     */
    @Autowired
    @Qualifier("primaryJdbcTemplate")
    protected JdbcTemplate jdbcTemplate;

    /**
     * Embedded in type-01 request names between the type and the record id. Because the consumers
     * read the id from split("-")[4], this code must contain no hyphen. For example,
     * IN-JTLZ-01-<code>-123N456.bcx splits into five parts, with the id part last.
     */
    private static String item_code_bazgz = "10001460100002888X110000"; // 保安员证编码
    /**
     * Fills the same position as item_code_bazgz, but in type-15 request and revocation file
     * names, and carries the same no-hyphen requirement.
     */
    private static String item_code_baxkz = "10001440100002888X110000"; // 保安服务许可证编码
    /**
     * Appended to every outgoing file name and removed from incoming names before they are split
     * on hyphens.
     */
    private static String file_suffix = ".bcx";
    /**
     * Summary file names are a prefix plus a yyyyMMddHHmm stamp plus .bcx. These prefixes have no
     * hyphen after IN, so the IN-JTLZ-15- string polled in createJTLZDocument is not a substring
     * of any summary name.
     */
    private static String write_summary_document_prefix = "INJTLZDOCUMENT-";
    private static String write_summary_prefix = "INJTLZ-";
    private static String write_summary_fz_prefix = "INJTLZFZ-";

    /**
     * Number of createJTLZDocument tasks not yet finished. It is set to the batch size before
     * submission and decremented in each task's finally block, so it reaches zero once every task
     * has ended, whether it succeeded, failed or returned early.
     */
    private static final AtomicInteger count_jtlz_document = new AtomicInteger();
    /**
     * Names of the request files written in the current permit batch. A fresh synchronized list
     * replaces it per batch because pool threads append concurrently, and it becomes the body of
     * the summary file.
     */
    private static List<String> fileNames_jtlz_document = null;
    /**
     * Outstanding-task counter for createJTLZ, used in the same way as count_jtlz_document.
     */
    private static final AtomicInteger count_jtlz = new AtomicInteger();
    /**
     * Request names from the current createJTLZ batch; the list is replaced at the start of each
     * run.
     */
    private static List<String> fileNames_jtlz = null;
    /**
     * Shared by both phases of createJTLZFZ. It is set to the size of the first phase, waited on,
     * and then set again to the size of the second phase.
     */
    private static final AtomicInteger count_jtlz_fz = new AtomicInteger();
    /**
     * Created once per createJTLZFZ run and not reset between its two phases, so the single
     * revocation summary lists the names from both.
     */
    private static List<String> fileNames_jtlz_fz = null;

    /**
     * Runs the per-record work. The calling thread does not keep the futures; it learns of
     * completion only through the static counters.
     */
    private final ThreadPoolTaskExecutor taskExecutor;

    public BeiJingInJTLZServiceImpl(SignatureQueuesDocumentRepository signatureQueuesDocumentRepository, SignatureQueuesRepository signatureQueuesRepository, ThreadPoolTaskExecutor taskExecutor) {
        this.signatureQueuesDocumentRepository = signatureQueuesDocumentRepository;
        this.signatureQueuesRepository = signatureQueuesRepository;
        this.taskExecutor = taskExecutor;
    }

    /**
     * 生成电子证书靓证请求文件
     */
    @Override
    public void initJTLZ() {
        // Any exception thrown on the calling thread, such as a failure of the page query or of
        // the summary write, is logged and swallowed here. Failures inside pool tasks are already
        // caught per record.
        try {
            createJTLZ();
        } catch (Exception e) {
            logger.error("initJTLZ 京通靓证信息", e);
        }
    }

    /**
     * 生成电子证书正副本靓证请求文件
     */
    @Override
    public void initJTLZDocument() {
        // Same wrapping as initJTLZ, applied to the permit path.
        try {
            createJTLZDocument();
        } catch (Exception e) {
            logger.error("initJTLZDocument 京通靓证信息", e);
        }
    }

    /**
     * 生成电子证书废止请求文件
     */
    @Override
    public void initJTLZFZ() {
        // Same wrapping for the revocation path, which covers both of its phases.
        try {
            createJTLZFZ();
        } catch (Exception e) {
            logger.error("initJTLZFZ 京通靓证信息", e);
        }
    }

    /**
     * 解析京通靓证结果
     */
    @Override
    public void useJTLZ() {
        // No catch here. Only the per-file JSON handling in updateJTLZ has its own try block, so
        // exceptions from listing, splitting or reading files reach the caller.
        updateJTLZ();
    }

    /**
     * 解析京通靓证废止结果
     */
    @Override
    public void useJTLZFZ() {
        // Delegates without a catch, with the same exposure as useJTLZ.
        updateJTLZFZ();
    }

    /**
     * 1）分页加载待靓证的 SignatureQueues 记录 2）使用 business_id 去 tlk_certificate 查询对应记录 3）通过 ITEM_ATTACHMENT 找到对应PDF文件
     * 4）把文件内容转换为 base64 写入字段并生成bcx文件 5）添加到清单，写入汇总文件
     */
    private void createJTLZ() {
        // Start time, used only for the whole-second duration logged at the end. Because of
        // integer division, 1999 ms is logged as 1.
        long startMillis = System.currentTimeMillis();
        log.error("========> createJTLZ.SignatureQueuesDTO.批次 star  --------------------- ");
        // 5分钟前查询一批记录
        Page<SignatureQueuesDTO> pageQueues = signatureQueuesRepository.pageQueuesBy5Minute(1, PageRequest.of(0, 70));
        // A batch is the first page of 70 records, so the wait loop below can take up to 15 × 70 =
        // 1050 seconds.
        List<SignatureQueuesDTO> queues = pageQueues.getContent();
        // 创建Snowflake实例，第一个参数是workerId和第二个参数是datacenterId
        Snowflake snowflake = IdUtil.createSnowflake(1, 1);

        // 初始化文件名称集合
        fileNames_jtlz = Collections.synchronizedList(new ArrayList<>());
        // The counter is set before any task is submitted, so every decrement is counted against
        // the full batch. With zero records the wait loop runs no iteration and no summary is
        // written.
        count_jtlz.set(queues.size());

        for (SignatureQueuesDTO dto : queues) {

            // The lambda captures dto. All of its exceptions are caught inside, so one bad record
            // does not affect the others in the batch.
            taskExecutor.execute(() -> {
                try {
                    // Missing data or business_id is treated as a failure. It is only logged, and
                    // the record's status is left unchanged.
                    if (StringUtils.isEmpty(dto.getData()) || StringUtils.isEmpty(dto.getBusiness_id())) {
                        throw new Exception("签章记录数据缺失");
                    }
                    // 使用ID去 tlk_certificate 查询对应记录，通过 ITEM_ATTACHMENT 找到对应PDF文件
                    String sql = "SELECT item_attachment FROM tlk_certificate WHERE id = ?";
                    // Looks up the certificate row whose id equals the queue record's business_id;
                    // only the first returned row is used.
                    List<String> attachment = jdbcTemplate.query(sql, new RowMapper<String>() {
                        @Override
                        public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                            return rs.getString("item_attachment");
                        }
                    }, dto.getBusiness_id());
                    // With no row or an empty attachment, the record is sent back to signing
                    // through updateSignature(0, now, note, id). Nothing is written to the ferry
                    // directory for it.
                    if (attachment.size() == 0 || StringUtils.isEmpty(attachment.get(0))) {
                        signatureQueuesRepository.updateSignature(0, new Date(), "原电子证书文件丢失，重新签章", dto.getId());
                        return;
                    }
                    // 拼接PDF文件路径
                    String pdfUrl = urlHead + attachment.get(0);
                    // The same relative attachment is joined twice: to urlHead for the download,
                    // and to rootPath only to obtain the file name and extension. The local file
                    // itself is not read here.
                    String path = rootPath + attachment.get(0);
                    Path pdfPath = Paths.get(path);
                    // 获取文件名
                    String fileName = pdfPath.getFileName().toString();
                    // 文件扩展名
                    String extension = "";
                    // The extension is whatever follows the last dot, so report.PDF gives PDF and
                    // a name with no dot gives an empty extension.
                    int dotIndex = fileName.lastIndexOf('.');
                    if (dotIndex != -1) {
                        extension = fileName.substring(dotIndex + 1);
                    }

                    log.error("========> createJTLZ.SignatureQueuesDTO.pdfUrl：" + pdfUrl);
                    // 文件转换为base64
                    String base64 = FileUtils.urlToBase64(pdfUrl);
                    // An empty base64 result raises an exception, so the record is only logged and
                    // keeps its current status.
                    if (StringUtils.isEmpty(base64)) {
                        throw new Exception("电子证书转换base64失败：" + pdfUrl);
                    }
                    // 生成bcx文件
                    SignatureData signatureData = JSONObject.parseObject(dto.getData(),
                        SignatureData.class);

                    // Keys are the field codes carried in data_fields. Holder values come from the
                    // record's SignatureData, and the remaining values are fixed strings.
                    JSONObject data_field = new JSONObject();

                    data_field.put("ZZMC", "中华人民共和国保安员证");
                    data_field.put("CYRMC", signatureData.getName());
                    data_field.put("FZJGZZJGDM", "1111000000002888XF");
                    data_field.put("FZJGSSXZQHDM", "110000");
                    data_field.put("CYRSFZJLX", "10");
                    // Upper-cased, so any lowercase letter in the id number, for example a
                    // trailing x, is sent as X.
                    data_field.put("CYRSFZJHM", signatureData.getIdcardno().toUpperCase());
                    // parseDate followed by formatDate rewrites fzDate in the yyyy-MM-dd pattern
                    // of DateUtil.formatDate, whatever form it was stored in.
                    data_field.put("FZRQ", DateUtil.formatDate(DateUtil.parseDate(signatureData.getFzDate())));
                    data_field.put("YXQJSRQ", "");
                    // The birth date is assembled from three separate fields with 年, 月 and 日 and
                    // no zero padding, so the values 1990, 3 and 7 give 1990年3月7日.
                    data_field.put("CSRQ", signatureData.getYear() + "年" + signatureData.getMonth() + "月" + signatureData.getDay() + "日");
                    data_field.put("ZZ", signatureData.getAddress());
                    data_field.put("ZP", "");
                    data_field.put("ZZHM", signatureData.getCertificateno());
                    // When certificatefrom is empty, the issuing authority name falls back to the
                    // fixed default.
                    data_field.put("FZJGMC", StringUtils.isEmpty(signatureData.getCertificatefrom()) ? "北京市公安局" : signatureData.getCertificatefrom());

                    log.info("========> createJTLZ.SignatureQueuesDTO：data_field：" + JSON.toJSONString(data_field));
                    OperatorData operatorData = OperatorData.fixedOperatorData();

                    List<FileData> fileDataList = new ArrayList<>();

                    // Carries a single attachment, the downloaded PDF, under its original file
                    // name and extension.
                    fileDataList.add(new FileData(fileName, extension, base64, "附件为" + signatureData.getName() + "（编号：" + signatureData.getCertificateno() + "）的电子资格证。"));
                    // license_issue returns the serialized JSON body, or an empty string if
                    // building it throws.
                    String bodyContent = license_issue("1111000000002888XF200010910300001", "保安员证核发", "DZYZ00002888XgNbYNa", data_field, operatorData, fileDataList);
                    // Record id 123 and Snowflake id 456 give IN-JTLZ-01-<code>-123N456.bcx.
                    // updateJTLZ cuts the fifth hyphen part at N to get 123 back. The Snowflake
                    // part makes each resend of the same record a new file name, so record ids
                    // must contain neither N nor a hyphen.
                    String fName = "IN-JTLZ-01-" + item_code_bazgz + "-" + dto.getId() + "N" + snowflake.nextId() + file_suffix;
                    // 写入内网摆渡目录
                    fileNames_jtlz.add(fName);
                    // Writes the request into ferryInside. The name has already been added to
                    // fileNames_jtlz on the line above.
                    FileUtils.writeFile(ferryInside, fName, bodyContent);
                    // The record is marked 靓证中 only after its request file has been written, so a
                    // failed write leaves the previous status in place.
                    signatureQueuesRepository.updateResult(new Date(), "靓证中", dto.getId());
                } catch (Exception e) {
                    // Logs the record id with the message only. The record keeps whatever status
                    // it had.
                    log.error("========> createJTLZ.SignatureQueuesDTO.server.error: 【ID:" + dto.getId() + "】" + e.getMessage() + "    ----");
                } finally {
                    // Decrements in finally, so successful, failed and early-returning tasks all
                    // count toward completion.
                    count_jtlz.decrementAndGet();
                }
            });

        }
        // 等待任务执行 超时时间(每条记录15秒)
        for (int i = 0; count_jtlz.get() > 0 && i != 15 * queues.size(); i++) {
            // Sleeps one second per round until the counter reaches zero or 15 × batch-size rounds
            // have passed; for 4 records that is at most 60 seconds. After that the method goes on
            // with whatever names are in the list.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the summary is still written from
                // the names gathered so far.
                Thread.currentThread().interrupt();
                break;
            }
        }
        log.info("========> createJTLZ.SignatureQueuesDTO.批次 end  --------------------- ");
        // A summary is written only when at least one request file name was collected.
        if (fileNames_jtlz.size() > 0) {
            // 编写总清单文件
            String minuteName = DateUtil.format(new Date(), "yyyyMMddHHmm");
            // With the minute-level stamp, a run at 12:30 produces INJTLZ- followed by the twelve
            // digits of that minute and .bcx.
            String writeFtpName = write_summary_prefix + minuteName + file_suffix;
            // Names appear in the order the pool threads added them, which need not match the
            // order of the queue page.
            String body = String.join(",", fileNames_jtlz);
            log.info("========> createJTLZ.file：writeFtpName：" + writeFtpName + " ，文件个数: " + fileNames_jtlz.size() + " ---");
            // Written after the batch's request files, so the listing refers to files that were
            // already placed in ferryInside.
            FileUtils.writeFile(ferryInside, writeFtpName, body);
        }
        // Duration in whole seconds, using integer division as at the start of the method.
        log.info("========> createJTLZ.end ，总耗时：" + (System.currentTimeMillis() - startMillis) / 1000 + "秒----------------------------------------");
    }

    /**
     * 1）分页加载待靓证的 SignatureQueuesDocument 记录 2）按业务类型查询对应的申请记录和许可证信息 3）找到执照正副本
     * 4）合并为一个PDF，并转换为 base64 然后写入字段 5）生成bcx文件 6）添加到清单，写入汇总文件
     */
    private void createJTLZDocument() {
        long startMillis = System.currentTimeMillis();
        log.error("========> createJTLZDocument.批次 star  --------------------- ");
        // 获取一批数据
        Page<SignatureQueuesDocument> pageDocumentQueues = signatureQueuesDocumentRepository.pageQueuesBy5Minute(1, PageRequest.of(0, 30));

        // Up to 30 permit records per batch, so the first wait loop lasts at most 450 seconds.
        List<SignatureQueuesDocument> documentQueues = pageDocumentQueues.getContent();
        // 创建Snowflake实例，第一个参数是workerId和第二个参数是datacenterId
        Snowflake snowflake = IdUtil.createSnowflake(1, 1);
        log.error("========> createJTLZDocument.size: " + documentQueues.size());

        // 初始化文件名称集合
        fileNames_jtlz_document = Collections.synchronizedList(new ArrayList<>());
        // Set before the loop submits anything. An empty page leaves it at zero and skips both
        // waits and the summary.
        count_jtlz_document.set(documentQueues.size());
        for (SignatureQueuesDocument dto : documentQueues) {
            // One task per permit record. It builds the merged PDF and the request file, and all
            // exceptions are caught within the task.
            taskExecutor.execute(() -> {
                try {
                    // The SQL and the companion duplicate record depend on business_type: 15, 25,
                    // 45, 55 and 65 are paired with 16, 26, 46, 56 and 66. Any other type,
                    // including the duplicate types themselves, returns without producing a file.
                    String sql = "";
                    SignatureQueuesDocument documentQueueF;
                    if ("15".equals(dto.getBusiness_type())) {
                        // Joins the application table to the certificate whose ITEM_SOURCE_ID is
                        // the application id. Both z and f file columns must be non-empty, or no
                        // row comes back. Both dates are formatted by SQL into strings.
                        sql = "SELECT b.item_comname,a.item_legalCardnumber,b.item_comaddress,b.item_legalname," + "b.item_fwfw,DATE_FORMAT(b.item_clrq, '%Y-%m-%d') AS item_clrq,DATE_FORMAT(b.item_fzrq, '%Y-%m-%d') AS item_fzrq," + "b.item_pzwh,b.item_certificatenum,b.item_organname,b.item_registeredcapital,a.item_security_z_file,a.item_security_f_file " + "FROM tlk_securitysevicek a,tlk_companycertificate b " + "WHERE a.id = b.ITEM_SOURCE_ID AND LENGTH(a.item_security_z_file)>0 AND LENGTH(a.item_security_f_file)>0 " + "AND a.id = ?";
                        // 对应的副本签章记录
                        documentQueueF = signatureQueuesDocumentRepository.getSignatureQueuesDocument(dto.getBusiness_id(), "16");

                    } else if ("25".equals(dto.getBusiness_type())) {
                        // Same columns as type 15. The legal-person id column has another name in
                        // this table and is aliased to item_legalCardnumber, so one row mapper
                        // serves all types.
                        sql = "SELECT b.item_comname,a.ITEM_LEGAL_CARD_NUM item_legalCardnumber,b.item_comaddress,b.item_legalname," + "b.item_fwfw,DATE_FORMAT(b.item_clrq, '%Y-%m-%d') AS item_clrq,DATE_FORMAT(b.item_fzrq, '%Y-%m-%d') AS item_fzrq," + "b.item_pzwh,b.item_certificatenum,b.item_organname,b.item_registeredcapital,a.item_security_z_file,a.item_security_f_file " + "FROM tlk_scope_namechanges a,tlk_companycertificate b " + "WHERE a.id = b.ITEM_SOURCE_ID AND LENGTH(a.item_security_z_file)>0 AND LENGTH(a.item_security_f_file)>0 " + "AND a.id = ?";
                        // 对应的副本签章记录
                        documentQueueF = signatureQueuesDocumentRepository.getSignatureQueuesDocument(dto.getBusiness_id(), "26");
                    } else if ("45".equals(dto.getBusiness_type())) {
                        // Here the id number comes from ITEM_APPOINTMENTLEGALCARDNUMBER; the legal
                        // name is still read from the certificate table.
                        sql = "SELECT b.item_comname,a.ITEM_APPOINTMENTLEGALCARDNUMBER item_legalCardnumber,b.item_comaddress,b.item_legalname item_legalname," + "b.item_fwfw,DATE_FORMAT(b.item_clrq, '%Y-%m-%d') AS item_clrq,DATE_FORMAT(b.item_fzrq, '%Y-%m-%d') AS item_fzrq," + "b.item_pzwh,b.item_certificatenum,b.item_organname,b.item_registeredcapital,a.item_security_z_file,a.item_security_f_file " + "FROM tlk_legalchangek a,tlk_companycertificate b " + "WHERE a.id = b.ITEM_SOURCE_ID AND LENGTH(a.item_security_z_file)>0 AND LENGTH(a.item_security_f_file)>0 " + "AND a.id = ?";
                        // 对应的副本签章记录
                        documentQueueF = signatureQueuesDocumentRepository.getSignatureQueuesDocument(dto.getBusiness_id(), "46");

                    } else if ("55".equals(dto.getBusiness_type())) {
                        // The address-change variant; its only difference is the source table.
                        sql = "SELECT b.item_comname,a.ITEM_LEGAL_CARD_NUM item_legalCardnumber,b.item_comaddress,b.item_legalname," + "b.item_fwfw,DATE_FORMAT(b.item_clrq, '%Y-%m-%d') AS item_clrq,DATE_FORMAT(b.item_fzrq, '%Y-%m-%d') AS item_fzrq," + "b.item_pzwh,b.item_certificatenum,b.item_organname,b.item_registeredcapital,a.item_security_z_file,a.item_security_f_file " + "FROM tlk_scope_addresschangek a,tlk_companycertificate b " + "WHERE a.id = b.ITEM_SOURCE_ID AND LENGTH(a.item_security_z_file)>0 AND LENGTH(a.item_security_f_file)>0 " + "AND a.id = ?";
                        // 对应的副本签章记录
                        documentQueueF = signatureQueuesDocumentRepository.getSignatureQueuesDocument(dto.getBusiness_id(), "56");
                    } else if ("65".equals(dto.getBusiness_type())) {
                        // The licence-change variant, which reads the id number from
                        // ITEM_LEGALIDCARDNUMBER.
                        sql = "SELECT b.item_comname,a.ITEM_LEGALIDCARDNUMBER item_legalCardnumber,b.item_comaddress,b.item_legalname," + "b.item_fwfw,DATE_FORMAT(b.item_clrq, '%Y-%m-%d') AS item_clrq,DATE_FORMAT(b.item_fzrq, '%Y-%m-%d') AS item_fzrq," + "b.item_pzwh,b.item_certificatenum,b.item_organname,b.item_registeredcapital,a.item_security_z_file,a.item_security_f_file " + "FROM tlk_securityservicelicensechange a,tlk_companycertificate b " + "WHERE a.id = b.ITEM_SOURCE_ID AND LENGTH(a.item_security_z_file)>0 AND LENGTH(a.item_security_f_file)>0 " + "AND a.id = ?";
                        // 对应的副本签章记录
                        documentQueueF = signatureQueuesDocumentRepository.getSignatureQueuesDocument(dto.getBusiness_id(), "66");
                    } else {
                        // Unsupported types end the task here; the finally block still decrements
                        // the counter.
                        return;
                    }
                    // 查询对应PDF文件相对路径 和 其它信息
                    log.error("========> createJTLZDocument.SignatureQueuesDocument.sql: " + sql);
                    // Each row becomes a map of strings keyed by the column aliases. Only the
                    // first row is used afterwards.
                    List<Map<String, String>> attachment = jdbcTemplate.query(sql, new RowMapper<Map<String, String>>() {
                        @Override
                        public Map<String, String> mapRow(ResultSet rs, int rowNum) throws SQLException {
                            Map<String, String> map = Maps.newHashMap();
                            map.put("item_comname", rs.getString("item_comname"));
                            // Trimmed, so an id number made only of spaces becomes empty and is
                            // rejected by the check further down. A null value stays null.
                            map.put("item_legalCardnumber", StringUtils.trim(rs.getString("item_legalCardnumber")));
                            map.put("item_comaddress", rs.getString("item_comaddress"));
                            map.put("item_legalname", rs.getString("item_legalname"));
                            // The raw service-scope codes are turned into readable text here,
                            // before the value reaches data_fields.
                            map.put("item_fwfw", formatManagement(rs.getString("item_fwfw")));
                            map.put("item_clrq", rs.getString("item_clrq"));
                            map.put("item_fzrq", rs.getString("item_fzrq"));
                            map.put("item_pzwh", rs.getString("item_pzwh"));
                            map.put("item_certificatenum", rs.getString("item_certificatenum"));
                            map.put("item_organname", rs.getString("item_organname"));
                            map.put("item_registeredcapital", rs.getString("item_registeredcapital"));
                            map.put("item_security_z_file", rs.getString("item_security_z_file"));
                            map.put("item_security_f_file", rs.getString("item_security_f_file"));
                            return map;
                        }
                    }, dto.getBusiness_id());

                    // No matching row, including the case where either file column is empty, fails
                    // the record with a logged message.
                    if (attachment.size() == 0 || attachment.get(0) == null) {
                        throw new Exception("证书记录不存在");
                    }
                    Map<String, String> attachmentMap = attachment.get(0);

                    // 正本取自当前记录，副本取自对应的副本记录，合并为一个PDF
                    String item_security_z_file = dto.getFile_url();
                    // The PDF paths come from file_url on this queue record and on its companion
                    // duplicate record, not from the file columns selected above.
                    String item_security_f_file = documentQueueF.getFile_url();

                    // Both the original and the duplicate path are required, because the merged
                    // attachment must contain both pages.
                    if (StringUtils.isEmpty(item_security_z_file) || StringUtils.isEmpty(item_security_f_file)) {
                        throw new Exception("电子证书地址不存在");
                    }
                    // The id number is mandatory, since it becomes CYRSFZJHM in the request.
                    if (StringUtils.isEmpty(attachmentMap.get("item_legalCardnumber"))) {
                        throw new Exception("法人身份证号不存在");
                    }
                    // Relative file_url values are joined to rootPath to give local paths for
                    // iText to read.
                    String pathZ = rootPath + item_security_z_file;
                    String pathF = rootPath + item_security_f_file;
                    // This one string serves as the temporary file name, the attachment name
                    // before .pdf is added, and the attachment description.
                    String fileName = attachmentMap.get("item_comname") + "（编号：" + attachmentMap.get("item_pzwh") + "）的电子保安服务许可证";
                    // The temporary PDF goes under a folder named by DateUtil.today(), which is
                    // yyyy-MM-dd. mergePdf creates that folder when it touches the file.
                    String outpdf = rootPath + "/uploads/pdf/documenttemp/" + DateUtil.today() + "/" + fileName + ".pdf";
                    // The result has two pages: page one of the original followed by page one of
                    // the duplicate.
                    mergePdf(pathZ, pathF, outpdf);
                    // 文件转换为base64后删除临时文件
                    String base64 = FileUtils.fileToBase64(outpdf);
                    // Deleted right after it is read into base64; the boolean result of delete is
                    // not checked.
                    new File(outpdf).delete();

                    // An empty encoding fails the record. The temporary file has already been
                    // removed by this point.
                    if (StringUtils.isEmpty(base64)) {
                        throw new Exception("电子证书正副本合并后转换base64失败：" + outpdf);
                    }

                    String certificatenum = attachmentMap.get("item_certificatenum");

                    // Normalises the certificate number. A123 becomes 京公保服A123号, 京公保服A123 only
                    // gains 号, and a value that already has both parts is unchanged. An empty
                    // value is left as it is.
                    if (StringUtils.isNotEmpty(certificatenum)) {
                        if (!certificatenum.contains("京公保服")) {
                            certificatenum = "京公保服" + certificatenum;
                        }

                        if (!certificatenum.contains("号")) {
                            certificatenum = certificatenum + "号";
                        }
                    }

                    // 生成bcx文件
                    JSONObject data_field = new JSONObject();
                    // 证照名称
                    data_field.put("ZZMC", "保安服务许可证");
                    // 发证机关组织机构代码
                    data_field.put("FZJGZZJGDM", "1111000000002888XF");
                    // 发证机关所属行政区划代码
                    data_field.put("FZJGSSXZQHDM", "110000");
                    // 有效期结束日期
                    data_field.put("YXQJSRQ", "");
                    // 证照号码
                    data_field.put("ZZHM", certificatenum);
                    // 持有人名称
                    data_field.put("CYRMC", attachmentMap.get("item_comname"));
                    // 持有人证件类型
                    data_field.put("CYRSFZJLX", "80");
                    // 持有人证件号码
                    data_field.put("CYRSFZJHM", attachmentMap.get("item_legalCardnumber"));
                    // 许可证字_号
                    data_field.put("XKZZJH", certificatenum);
                    // 法人
                    data_field.put("FR", attachmentMap.get("item_legalname"));

                    // 发证机关名称 证书落款单位
                    data_field.put("FZJGMC", attachmentMap.get("item_organname"));
                    // 发证日期
                    data_field.put("FZRQ", attachmentMap.get("item_fzrq"));
                    // 住所
                    data_field.put("ZS", attachmentMap.get("item_comaddress"));
                    // 服务范围
                    data_field.put("FWFW", attachmentMap.get("item_fwfw"));
                    // 批准文号
                    data_field.put("PZWH", attachmentMap.get("item_pzwh"));
                    // 注册资本
                    data_field.put("ZCZB", StringUtils.isEmpty(attachmentMap.get("item_registeredcapital")) ? "0.00" : attachmentMap.get("item_registeredcapital"));
                    // ZZHM and XKZZJH both carry the normalised number, and ZCZB falls back to
                    // 0.00 when the registered capital is empty. The remaining values are copied
                    // unchanged from the query row.
                    log.error("========> createJTLZDocument.SignatureQueuesDocument.data_field: " + data_field.toJSONString());

                    // The same fixed operator block as the individual certificate path.
                    OperatorData operatorData = OperatorData.fixedOperatorData();

                    List<FileData> fileDataList = new ArrayList<>();

                    // A single attachment: the merged PDF, named after the company and approval
                    // number with type pdf.
                    fileDataList.add(new FileData(fileName + ".pdf", "pdf", base64, fileName));
                    // Uses a different service item and seal code from createJTLZ, with the same
                    // body layout.
                    String bodyContent = license_issue("1111000000002888XF200010910200101", "保安服务公司设立许可", "DZYZ00002888XfxlBdz", data_field, operatorData, fileDataList);
                    // Same naming scheme as createJTLZ with type 15, so the result file maps back
                    // to this document record's id.
                    String fName = "IN-JTLZ-15-" + item_code_baxkz + "-" + dto.getId() + "N" + snowflake.nextId() + file_suffix;
                    fileNames_jtlz_document.add(fName);
                    // 写入内网摆渡目录
                    FileUtils.writeFile(ferryInside, fName, bodyContent);
                    // Logged only after the write succeeded.
                    log.info("========> createJTLZDocument.server15.filename: " + fName + "    end----");
                } catch (Exception e) {
                    // Unlike createJTLZ, the message does not include the record id.
                    log.error("========> createJTLZDocument.server.error: " + e.getMessage() + "    ----");
                } finally {
                    // Decremented in finally, so a task that returned early for an unsupported
                    // type is also counted as finished.
                    count_jtlz_document.decrementAndGet();
                }
            });

        }
        // 等待任务执行 超时时间(每条记录15秒)
        for (int i = 0; count_jtlz_document.get() > 0 && i != 15 * documentQueues.size(); i++) {
            // Same one-second polling as createJTLZ, with a limit of 15 seconds per permit record.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        log.error("========> createJTLZDocument.批次 end  --------------------- ");
        // The summary is skipped when no file was produced in this batch.
        if (fileNames_jtlz_document.size() > 0) {

            // 等待摆渡目录中的 IN-JTLZ-15- 文件被取走，最多30秒
            final int waitTime = 30;
            // A second wait of up to 30 one-second rounds that ends early once FileUtils.filenames
            // no longer finds IN-JTLZ-15- files in ferryInside. Only after that, or after 30
            // seconds, is the summary written.
            int remainingSeconds = waitTime;
            while (remainingSeconds > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }

                // The check comes after the sleep, so at least one second passes even when the
                // directory is already free of such files.
                List<File> files = FileUtils.filenames(ferryInside, "IN-JTLZ-15-");
                if (0 == files.size()) {
                    // Logs how many of the 30 seconds were left when the directory no longer held
                    // IN-JTLZ-15- files.
                    log.error("========> createJTLZDocument.批次 消耗至：" + remainingSeconds + "！  --------------------- ");
                    break;
                }

                // Counts down only while matching files remain, which bounds the wait at 30
                // rounds.
                remainingSeconds--;

            }
            // 编写总清单文件
            String minuteName = DateUtil.format(new Date(), "yyyyMMddHHmm");
            // Uses the INJTLZDOCUMENT- prefix and the minute stamp, in the same format as the
            // certificate summary.
            String writeFtpName = write_summary_document_prefix + minuteName + file_suffix;
            // Comma-joined list of the permit request names from this batch.
            String body = String.join(",", fileNames_jtlz_document);

            log.error("========> createJTLZDocument.file：writeFtpName：" + writeFtpName + " ，文件个数: " + fileNames_jtlz_document.size() + " ---");
            // Written into the same directory as the request files it lists.
            FileUtils.writeFile(ferryInside, writeFtpName, body);

        }
        // Whole-second duration of the batch, including both waits.
        log.info("========> createJTLZDocument.end ，总耗时：" + (System.currentTimeMillis() - startMillis) / 1000 + "秒----------------------------------------");
    }

    /**
     * 合并pdf（各取第一页）
     *
     * @param inpdf1 正本地址
     * @param inpdf2 副本地址
     * @param outpdf 合并后输出地址
     * @throws Exception 异常
     */
    private static void mergePdf(String inpdf1, String inpdf2, String outpdf) throws Exception {
        // Only the first input is required. An empty inpdf1 raises FileNotFoundException before
        // any file is created, while an empty inpdf2 gives a one-page result.
        if (StringUtils.isEmpty(inpdf1)) {
            throw new FileNotFoundException("Font file not found: " + inpdf1);
        }
        // touch creates an empty file along with any missing parent folders, so the
        // FileOutputStream below can open a path inside a new dated folder.
        File file = new File(outpdf);
        if (!file.exists()) {
            FileUtil.touch(file);
        }
        Document document = new Document();
        // PdfCopy copies whole pages unchanged into the output stream tied to the document.
        PdfCopy copy = new PdfCopy(document, new FileOutputStream(outpdf));
        // The document must be open before the first page is added.
        document.open();
        // 导入第一个PDF的第一页
        PdfReader reader1 = new PdfReader(inpdf1);
        // iText page numbers start at 1, so only the first page of each input is copied and any
        // later pages are left out.
        PdfImportedPage page1 = copy.getImportedPage(reader1, 1);
        copy.addPage(page1);
        // The duplicate's first page is appended only when a second path was given.
        if (StringUtils.isNotEmpty(inpdf2)) {
            document.newPage();
            // 导入第二个PDF的第一页
            PdfReader reader2 = new PdfReader(inpdf2);
            PdfImportedPage page2 = copy.getImportedPage(reader2, 1);
            copy.addPage(page2);
        }
        // Closing the document finishes the PDF structure and writes it to outpdf; until then the
        // file is incomplete.
        document.close();
    }

    /**
     * Turns semicolon-separated scope codes into names joined by 、, ordered by the orders array
     * rather than the input. For example, 05;01;02 gives 门卫、巡逻、随身护卫. Codes that are unknown or
     * padded with spaces contribute nothing.
     */
    private String formatManagement(String fwfw) {
        // Null or empty input returns an empty string, so FWFW is sent as empty.
        if (StringUtils.isEmpty(fwfw)) {
            return "";
        }
        StringBuffer management = new StringBuffer();
        // Fixes the output order from 01 to 09. Each order value scans all input codes, so a
        // repeated code such as 01;01 appends its name twice.
        String[] orders = {"01", "02", "03", "04", "05", "06", "07", "08", "09"};
        // Split without trimming, so the piece " 02" will not match 02.
        String[] codes = fwfw.split(";");
        for (int j = 0; j < orders.length; j++) {
            for (int i = 0; i < codes.length; i++) {
                if (orders[j].equals(codes[i])) {
                    // Maps one code to its name followed by 、. A 07 code matches but adds no text.
                    if ("01".equals(codes[i])) {
                        management.append("门卫、");
                    } else if ("02".equals(codes[i])) {
                        management.append("巡逻、");
                    } else if ("03".equals(codes[i])) {
                        management.append("守护、");
                    } else if ("05".equals(codes[i])) {
                        management.append("随身护卫、");
                    } else if ("04".equals(codes[i])) {
                        management.append("武装押运、");
                    } else if ("07".equals(codes[i])) {
                    } else if ("06".equals(codes[i])) {
                        management.append("安全检查、");
                    } else if ("08".equals(codes[i])) {
                        management.append("安全风险评估、");
                    } else if ("09".equals(codes[i])) {
                        management.append("安全技术防范、");
                    } else if ("10".equals(codes[i])) {
                    }
                }
            }
        }
        // When nothing matched, returns an empty string instead of trying to cut a trailing 、 from
        // an empty buffer.
        if (management.length() == 0) {
            return "";
        }
        // 去掉末尾的顿号
        return management.toString().substring(0, management.toString().length() - 1);
    }

    /**
     * Builds the issue request as {"data":{...}}, holding the service item, a group label, a
     * random biz_num, the operator, the data_fields, the seal code, sign_attach false and one
     * entry per FileData. Any exception is logged and an empty string is returned.
     */
    private String license_issue(String serviceCode, String serviceName, String sealCode, JSONObject data_field, OperatorData operatorData, List<FileData> fileDataList) {
        try {

            // The outer object only wraps the request under the key data.
            JSONObject data = new JSONObject();
            JSONObject json = new JSONObject();

            json.put("service_item_code", serviceCode);
            json.put("service_item_name", serviceName);

            json.put("license_group", "组别1");
            // A fresh random UUID per call, so two requests for the same record carry different
            // biz_num values.
            json.put("biz_num", UUID.randomUUID().toString());

            // The operator block is copied field by field from OperatorData under the key names
            // used in the request.
            JSONObject operator = new JSONObject();
            operator.put("account", operatorData.getAccount());
            operator.put("name", operatorData.getName());
            operator.put("identity_num", operatorData.getIdcardno());
            operator.put("role", operatorData.getRoleName());
            operator.put("service_org", operatorData.getOrgName());
            operator.put("division", operatorData.getRegionName());
            operator.put("division_code", operatorData.getRegionCode());

            json.put("operator", operator);

            json.put("data_fields", data_field);

            json.put("seal_code", sealCode);
            // sign_attach is sent as a JSON boolean, while the attachment flags below are the
            // strings "true".
            json.put("sign_attach", false);

            JSONArray attachments = new JSONArray();
            // Each FileData becomes one attachments entry; file_data holds the full base64
            // content.
            for (FileData fileData : fileDataList) {
                JSONObject attachment = new JSONObject();
                attachment.put("is_show_template", "true");
                attachment.put("is_license_image", "true");
                attachment.put("file_type", fileData.getFiletype());
                attachment.put("name", fileData.getFilename());
                attachment.put("description", fileData.getDescription());
                attachment.put("file_data", fileData.getFilebase64());
                attachments.add(attachment);
            }

            json.put("attachments", attachments);
            data.put("data", json);
            // The fastjson serialization is the string that callers write into the .bcx file.
            return data.toJSONString();

        } catch (Exception e) {
            // Errors return an empty body rather than throwing, so callers go on to write whatever
            // string they receive.
            log.error("====> 京通靓证信息推送定时任务.license_issue.error:", e);
            return "";
        }
    }

    /**
     * 生成废止请求文件
     */
    private void createJTLZFZ() {
        // First phase: up to 30 individual certificate records due for revocation, selected
        // through pageQueuesByCodeFZ.
        Page<SignatureQueuesDTO> pageQueues = signatureQueuesRepository.pageQueuesByCodeFZ(1, PageRequest.of(0, 30));
        List<SignatureQueuesDTO> queues = pageQueues.getContent();
        // 初始化文件名称集合
        fileNames_jtlz_fz = Collections.synchronizedList(new ArrayList<>());
        // Counter for the first phase only; the second phase sets it again before its own tasks
        // start.
        count_jtlz_fz.set(queues.size());

        for (SignatureQueuesDTO dto : queues) {

            // Each task writes one revocation request. It does not change the record's status,
            // which changes only when updateJTLZFZ reads the result.
            taskExecutor.execute(() -> {
                try {
                    // Same guard as createJTLZ: missing data or business_id fails only this
                    // record.
                    if (StringUtils.isEmpty(dto.getData()) || StringUtils.isEmpty(dto.getBusiness_id())) {
                        throw new Exception("签章记录数据缺失");
                    }
                    // 生成bcx文件
                    SignatureData signatureData = JSONObject.parseObject(dto.getData(),
                        SignatureData.class);

                    // A revocation identifies the licence by the certificate number taken from the
                    // record data, sent as id_code.
                    String bodyContent = license_issue_fz("1111000000002888XF200010910300001", "保安员证核发", signatureData.getCertificateno());
                    // No Snowflake suffix, so id 123 gives IN-JTLZFZ-01-<code>-123.bcx, and
                    // updateJTLZFZ uses the fifth hyphen part as the id without cutting at N.
                    String fName = "IN-JTLZFZ-01-" + item_code_bazgz + "-" + dto.getId() + file_suffix;
                    // 写入内网摆渡目录
                    fileNames_jtlz_fz.add(fName);
                    // Written into the same inside directory as the issue requests.
                    FileUtils.writeFile(ferryInside, fName, bodyContent);
                    log.error("========> createJTLZFZ.server01.filename: " + fName + "    end----");
                } catch (Exception e) {
                    log.error("========> createJTLZFZ.SignatureQueues.server.error: " + e.getMessage() + "    ----");
                } finally {
                    // Decremented in finally, as in the issue paths.
                    count_jtlz_fz.decrementAndGet();
                }
            });
        }
        // 等待任务执行 超时时间(每条记录15秒)
        for (int i = 0; count_jtlz_fz.get() > 0 && i != 15 * queues.size(); i++) {
            // The first phase must finish, or its time run out, before the counter is reused for
            // the document phase.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // 获取一批数据
        Page<SignatureQueuesDocument> pageDocumentQueues = signatureQueuesDocumentRepository.pageQueuesByCodeFZ(1, PageRequest.of(0, 30));

        // Second phase: up to 30 permit records due for revocation.
        List<SignatureQueuesDocument> documentQueues = pageDocumentQueues.getContent();
        log.error("========> createJTLZFZ.documentQueues.size: " + documentQueues.size());

        // Setting the counter again discards any count left from a first phase that timed out, so
        // the second wait sees only the second phase's tasks.
        count_jtlz_fz.set(documentQueues.size());

        for (SignatureQueuesDocument dto : documentQueues) {

            // One revocation request per permit record, built from the certificate number stored
            // for its business id.
            taskExecutor.execute(() -> {
                try {
                    // business_type is parsed as an integer and mapped to a DocumentType, whose
                    // table name is used in the SQL below. A non-numeric type throws inside the
                    // task and is logged.
                    DocumentType dt = DocumentType.getByValue(Integer.parseInt(dto.getBusiness_type()));
                    // Only the table name comes from the enum; the record id is bound as a
                    // parameter.
                    String sql = "SELECT b.item_certificatenum FROM " + dt.getTableName() + " a,tlk_companycertificate b WHERE a.id = b.ITEM_SOURCE_ID AND a.id = ?";
                    List<String> certificatenums = jdbcTemplate.query(sql, new RowMapper<String>() {
                        @Override
                        public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                            return rs.getString("item_certificatenum");
                        }
                    }, dto.getBusiness_id());
                    // No row or a null number fails the record; it is logged and no file is
                    // written.
                    if (certificatenums.size() == 0 || certificatenums.get(0) == null) {
                        throw new Exception("无有效证书编号");
                    }
                    String certificatenum = certificatenums.get(0);
                    log.error("========> createJTLZFZ.documentQueues.certificatenum: " + certificatenum);
                    // 生成bcx文件
                    String bodyContent = license_issue_fz("1111000000002888XF200010910200101", "保安服务公司设立许可", certificatenum);
                    // Revocation names for permits use type 15 and the queue record id, again
                    // without a Snowflake suffix.
                    String fName = "IN-JTLZFZ-15-" + item_code_baxkz + "-" + dto.getId() + file_suffix;
                    // 写入内网摆渡目录
                    fileNames_jtlz_fz.add(fName);
                    FileUtils.writeFile(ferryInside, fName, bodyContent);
                    log.error("========> createJTLZFZ.server15.filename: " + fName + "    end----");
                } catch (Exception e) {
                    // The exception is the last argument after the two placeholders, so SLF4J logs
                    // its stack trace along with the business id and file_url.
                    log.error("========> createJTLZFZ.SignatureQueuesDocument.server.error: businessId={}; url={}----", dto.getBusiness_id(), dto.getFile_url(), e);
                } finally {
                    count_jtlz_fz.decrementAndGet();
                }
            });
        }
        // 等待任务执行 超时时间(每条记录15秒)
        for (int i = 0; count_jtlz_fz.get() > 0 && i != 15 * documentQueues.size(); i++) {
            // Waits on the second phase with 15 seconds per permit record.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        // A single summary covers both phases, since the name list was not reset between them.
        if (fileNames_jtlz_fz.size() > 0) {
            // 编写总清单文件
            String minuteName = DateUtil.format(new Date(), "yyyyMMddHHmm");
            // Revocation summaries use the INJTLZFZ- prefix with the minute stamp.
            String writeFtpName = write_summary_fz_prefix + minuteName + file_suffix;
            // Certificate and permit revocation names share this one comma-joined body.
            String body = String.join(",", fileNames_jtlz_fz);

            log.error("========> createJTLZ.file:writeFtpName:" + writeFtpName + " ,body: " + body + " ---");
            // Written only after both phases, so the listing covers every revocation request from
            // this run.
            FileUtils.writeFile(ferryInside, writeFtpName, body);
        }
        log.error("========> createJTLZ.end ----------------------------------------");
    }

    /**
     * Builds a revocation body {"data":{id_code, service_item_code, service_item_name, biz_num,
     * operator}}, without data_fields or attachments. Errors return an empty string.
     */
    private String license_issue_fz(String serviceCode, String serviceName, String idCode) {
        log.error("====> 京通靓证信息废止定时任务.license_issue_fz.star---------");
        try {

            OperatorData operatorData = OperatorData.fixedOperatorData();
            JSONObject data = new JSONObject();
            JSONObject json = new JSONObject();

            // id_code carries the certificate number of the licence to revoke.
            json.put("id_code", idCode);
            json.put("service_item_code", serviceCode);
            json.put("service_item_name", serviceName);
            json.put("biz_num", UUID.randomUUID().toString());

            JSONObject operator = new JSONObject();
            operator.put("account", operatorData.getAccount());
            operator.put("name", operatorData.getName());
            operator.put("identity_num", operatorData.getIdcardno());
            operator.put("role", operatorData.getRoleName());
            operator.put("service_org", operatorData.getOrgName());
            operator.put("division", operatorData.getRegionName());
            operator.put("division_code", operatorData.getRegionCode());

            json.put("operator", operator);

            data.put("data", json);
            String body = data.toJSONString();
            log.error("====> 京通靓证信息废止定时任务.license_issue_fz.请求报文：" + body);
            return body;

        } catch (Exception e) {
            log.error("====> 京通靓证信息废止定时任务.license_issue_fz.error:" + e.getMessage());
            return "";
        }
    }

    /**
     * Returns a random UUID with the original extension when the last dot is neither first nor
     * last. For example, a.pdf gives <uuid>.pdf, while .bashrc and a. both give an empty string.
     */
    public static String fileUUIDName(String filePath) {
        Path path = Paths.get(filePath);

        // 获取文件名
        String fileName = path.getFileName().toString();

        // 查找最后一个点的位置，提取文件扩展名
        int lastDotIndex = fileName.lastIndexOf('.');
        // lastDotIndex > 0 rejects names that begin with the dot, and the upper bound rejects
        // names that end with it.
        if (lastDotIndex > 0 && lastDotIndex < (fileName.length() - 1)) {
            return UUID.randomUUID().toString() + "." + fileName.substring(lastDotIndex + 1);
        } else {
            return "";
        }

    }

    /**
     * @param originalFilePath 原始文件相对路径
     * @param rootPath         存储根目录
     * @return 复制后新文件的相对路径，失败返回空字符串
     * @Description: 将原始文件复制一份并生成随机文件名（UUID + 原始扩展名）
     */
    private static String copyFile(String originalFilePath, String rootPath) {
        // Copies a file within its own directory under a random name and returns the new path
        // relative to rootPath. With rootPath /data and original /uploads/a.pdf, the result is
        // /uploads/<uuid>.pdf. Any failure is logged and an empty string is returned.
        try {
            // 拼接原始文件的绝对路径
            Path sourcePath = Paths.get(rootPath + originalFilePath);
            // 获取文件名
            String fileName = sourcePath.getFileName().toString();
            // A name without an extension gives an empty string here, so the copy is named <uuid>
            // followed by a lone dot.
            String fileExtension = getFileExtension(fileName);
            // 生成新文件名（UUID + 扩展名）
            String newFileName = UUID.randomUUID().toString() + "." + fileExtension;
            // 目标路径为原路径的同一目录，但文件名为新的随机名称
            Path targetPath = sourcePath.getParent().resolve(newFileName);
            // 复制文件
            Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            // Removing the rootPath text turns the absolute target path back into a path relative
            // to the storage root.
            String newPath = targetPath.toString().replace(rootPath, "");
            System.out.println("文件复制成功！新文件路径: " + newPath);
            return newPath;
        } catch (Exception e) {
            logger.error("文件复制失败", e);
            return "";
        }
    }

    /**
     * @param fileName 要获取扩展名的文件名
     * @return 文件扩展名，如果没有扩展名则返回空字符串
     * @Description: 获取文件扩展名
     */
    private static String getFileExtension(String fileName) {
        // Takes the text after the last dot: a.tar.gz gives gz and .env gives env, unlike
        // fileUUIDName, which rejects a leading dot.
        int lastIndexOfDot = fileName.lastIndexOf('.');
        if (lastIndexOfDot == -1) {
            // 没有扩展名
            return "";
        }
        return fileName.substring(lastIndexOfDot + 1);
    }

    /**
     * 处理靓证结果
     */
    private void updateJTLZ() {
        // Gets the issue result files through FileUtils.filenames. The filter string OUT-JTLZ- is
        // not a substring of OUT-JTLZFZ- names.
        List<File> files = FileUtils.filenames(ferryOutside, "OUT-JTLZ-");
        log.error("====> 解析靓证结果定时任务.updateJTLZ.files：" + files.size());
        for (File file : files) {
            String filename = file.getName();
            // OUT-JTLZ-01-<code>-123N456.bcx becomes [OUT, JTLZ, 01, <code>, 123N456]. A name with
            // fewer than five parts throws here, outside the per-file try, and that ends the run.
            String[] arr = filename.replace(file_suffix, "").split("-");
            String type = arr[2];
            String id = arr[4];

            // Keeps only the record id from the Snowflake-suffixed part, so 123N456 becomes 123.
            if (id.contains("N")) {
                id = id.split("N")[0];
            }

            log.error("====> 解析靓证结果定时任务.updateJTLZ.filename：" + filename);
            // Only types 01 and 15 are handled; other files are logged and left where they are.
            if (!("01".equals(type)) && !("15".equals(type))) {
                log.error("====> 解析靓证结果定时任务.updateJTLZ.filename：文件类型不存在");
                continue;
            }

            // 读取内容
            String content = FileUtil.readString(file, StandardCharsets.UTF_8);
            // An empty result sets jt_code to empty with a note asking for a manual retry. The
            // file is deleted only further down, so it is listed and read again on the next run.
            if (StringUtils.isEmpty(content)) {
                log.error("====> 解析靓证结果定时任务.updateJTLZ.fail：type=" + type + ",id=" + id + " end");
                if ("01".equals(type)) {
                    signatureQueuesRepository.updateJtCode("",
                                                           new Date(),
                                                           "靓证失败，请手动设置最后修改时间为当前进行重试",
                                                           id);
                } else if ("15".equals(type)) {
                    signatureQueuesDocumentRepository.updateJtCode("",
                                                                   new Date(),
                                                                   "靓证失败，请手动设置最后修改时间为当前进行重试",
                                                                   Long.parseLong(id));
                }
                continue;
            }
            log.error("====> 解析靓证结果定时任务.updateJTLZ.result：" + content);
            // Deleted before parsing. If the JSON handling below fails, only a log line remains
            // and the file is gone.
            FileUtil.del(file);
            log.error("====> 解析靓证结果定时任务.updateJTLZ.删除文件：" + filename);

            try {
                JSONObject json = JSONObject.parseObject(content);

                // The FAILURE branch writes an outcome for the record and then moves on to the
                // next file.
                if ("FAILURE".equals(json.getString("ack_code"))) {
                    String errJson = json.getString("errors");
                    if ("01".equals(type)) {
                        // For a type-01 duplicate error, the new record is given the jt_code
                        // already held by other records with the same certificate number, with no
                        // second request.
                        if (errJson.contains("存在重复的电子证照")) {
                            String finalId = id;
                            // The lookup runs on a new thread, and the loop goes on to the next
                            // file without waiting for it.
                            new Thread(() -> {
                                // 查询 SignatureQueues 原记录，使用证书编号查找重复电子证照的记录，把 jt_code 为空的记录更新为已有的值
                                String queueData = signatureQueuesRepository.getData(finalId);
                                SignatureData signatureData = JSONObject.parseObject(queueData, SignatureData.class);
                                // LIKE search on the stored data JSON with %number%, so any record
                                // whose data contains the certificate number as a substring is
                                // included.
                                List<SignatureQueuesDTO> list = signatureQueuesRepository.findByDataLike("%" + signatureData.getCertificateno() + "%");

                                // 获取 JTCode 非空值
                                String jtCode = finalId + "YES";
                                // jtCode starts as the placeholder <id>YES. Any record holding a
                                // non-empty code without YES replaces it, and the last such record
                                // wins. With codes "", ABC and 12YES, jtCode becomes ABC.
                                for (SignatureQueuesDTO dto : list) {
                                    if (StringUtils.isNotEmpty(dto.getJt_code()) && !dto.getJt_code().contains("YES")) {
                                        jtCode = dto.getJt_code();
                                    }
                                }
                                log.error("====> 解析靓证结果定时任务.updateJTLZ.重复的电子证照.jtCode：" + jtCode);
                                // Only records whose code is empty or a YES placeholder are
                                // updated; records that already hold real codes keep them. With
                                // the example above, the "" and 12YES records both receive ABC.
                                for (SignatureQueuesDTO dto : list) {
                                    if (StringUtils.isEmpty(dto.getJt_code()) || dto.getJt_code().contains("YES")) {
                                        signatureQueuesRepository.updateJtCode(jtCode, new Date(), "完成靓证:存在重复的电子证照（无需重新靓证）", dto.getId());
                                    }
                                }
                            }).start();

                        } else {
                            // "errors": "[]",
                            if ("[]".equals(errJson)) {
                                // An empty errors array still counts as a failure. jt_code is
                                // cleared and a fixed message is stored.
                                signatureQueuesRepository.updateJtCode("",
                                                                       new Date(),
                                                                       "靓证失败:异常信息为空",
                                                                       id);
                                continue;
                            }

                            // Only the first element's message is stored; a non-JSON errors value
                            // throws and ends in the catch below.
                            JSONArray jsonArray = JSONArray.parseArray(errJson);
                            JSONObject errObj = (JSONObject) jsonArray.get(0);

                            signatureQueuesRepository.updateJtCode("",
                                                                   new Date(),
                                                                   "靓证失败:" + errObj.getString("message"),
                                                                   id);
                        }
                    } else if ("15".equals(type)) {
                        // For permits, the duplicate case stores the <id>YES placeholder on a new
                        // thread without looking up other records.
                        if (errJson.contains("存在重复的电子证照")) {
                            String finalId = id;
                            new Thread(() -> {
                                String jtCode = finalId + "YES";
                                signatureQueuesDocumentRepository.updateJtCode(jtCode, new Date(), "完成靓证:存在重复的电子证照（无需重新靓证）", Long.parseLong(finalId));
                            }).start();
                        } else {
                            // "errors": "[]",
                            if ("[]".equals(errJson)) {
                                // Same empty-errors handling as type 01, addressed by the Long id.
                                signatureQueuesDocumentRepository.updateJtCode("", new Date(), "靓证失败:异常信息为空", Long.parseLong(id));
                                continue;
                            }
                            // As for type 01, only the first error message is kept.
                            JSONArray jsonArray = JSONArray.parseArray(errJson);
                            JSONObject errObj = (JSONObject) jsonArray.get(0);

                            signatureQueuesDocumentRepository.updateJtCode("", new Date(), "靓证失败:" + errObj.getString("message"), Long.parseLong(id));
                        }
                    }
                    // Every FAILURE outcome ends here, so the success handling below runs only
                    // when ack_code is not FAILURE.
                    continue;
                }

                // On success, the code is read from data.auth_code. A missing data object throws
                // and is logged by the catch.
                JSONObject data = json.getObject("data", JSONObject.class);

                String jtcode = data.getString("auth_code");

                // A success body without auth_code is recorded as a failure with a lost-code note,
                // so the record does not appear finished.
                if (StringUtils.isEmpty(jtcode)) {
                    log.error("====> 解析靓证结果定时任务.updateJTLZ.fail：license_code=null,type=" + type + ",id=" + id + " end");
                    if ("01".equals(type)) {
                        signatureQueuesRepository.updateJtCode("",
                                                               new Date(),
                                                               "靓证失败:靓证编号丢失",
                                                               id);
                    } else if ("15".equals(type)) {
                        signatureQueuesDocumentRepository.updateJtCode("", new Date(), "靓证失败:靓证编号丢失", Long.parseLong(id));
                    }
                    continue;
                }

                // 靓证码
                if ("01".equals(type)) {
                    // Stores auth_code as jt_code with the 完成靓证 note, which marks the individual
                    // certificate as done.
                    signatureQueuesRepository.updateJtCode(jtcode, new Date(), "完成靓证", id);
                } else if ("15".equals(type)) {
                    signatureQueuesDocumentRepository.updateJtCode(jtcode, new Date(), "完成靓证", Long.parseLong(id));
                }

                // Logged after the status update for this file.
                log.error("====> 解析靓证结果定时任务.updateJTLZ.success：end");
            } catch (Exception e) {
                // 解析失败
                log.error("====> 解析靓证结果定时任务.updateJTLZ.fail：" + e.getMessage());
            }
        }
    }

    /**
     * 处理靓证废止结果
     */
    private void updateJTLZFZ() {
        // Processes revocation result files; they carry no Snowflake part in their names.
        List<File> files = FileUtils.filenames(ferryOutside, "OUT-JTLZFZ-");
        log.error("====> 解析靓证废止结果定时任务.updateJTLZFZ.files：" + files.size());
        for (File file : files) {
            String filename = file.getName();
            // The fifth hyphen part is used directly as the id, because revocation request names
            // have no N suffix to cut.
            String[] arr = filename.replace(file_suffix, "").split("-");
            String type = arr[2];
            String id = arr[4];

            log.error("====> 解析靓证废止结果定时任务.updateJTLZFZ.filename：" + filename);
            if (!("01".equals(type)) && !("15".equals(type))) {
                log.error("====> 解析靓证废止结果定时任务.updateJTLZFZ.filename：文件类型不存在");
                continue;
            }

            // 读取内容
            String content = FileUtil.readString(file, StandardCharsets.UTF_8);
            // An empty result keeps jt_code at 废止 with a no-response note. The file is not
            // deleted, so it is read again on the next run.
            if (StringUtils.isEmpty(content)) {
                log.error("====> 解析靓证废止结果定时任务.updateJTLZFZ.fail：type=" + type + ",id=" + id + " end");
                if ("01".equals(type)) {
                    signatureQueuesRepository.updateJtCode("废止",
                                                           new Date(),
                                                           "靓证废止失败，无有效返回",
                                                           id);
                } else if ("15".equals(type)) {
                    signatureQueuesDocumentRepository.updateJtCode("废止", new Date(), "靓证废止失败，无有效返回", Long.parseLong(id));
                }
                continue;
            }
            log.error("====> 解析靓证废止结果定时任务.updateJTLZFZ.result：" + content);
            // Removed before parsing, as in updateJTLZ.
            FileUtil.del(file);
            log.error("====> 解析靓证废止结果定时任务.updateJTLZFZ.删除文件：" + filename);

            try {
                JSONObject json = JSONObject.parseObject(content);
                // On failure, an errors value that is missing, not an array or empty gives the
                // fixed empty-message text; otherwise the first message is used.
                if ("FAILURE".equals(json.getString("ack_code"))) {
                    String errJson = json.getString("errors");
                    JSONArray jsonArray = JSONArray.parseArray(errJson);
                    String msg = jsonArray == null || jsonArray.isEmpty() ? "异常信息为空" : ((JSONObject) jsonArray.get(0)).getString("message");
                    if ("01".equals(type)) {
                        // 证照不存在时清空靓证编号，以便重新靓证
                        if (StringUtils.isNotEmpty(msg) && (msg.contains("该电子证照不存在") || msg.contains("文件不存在或内容为空"))) {
                            signatureQueuesRepository.updateJtCode("",
                                                                   new Date(),
                                                                   "靓证废止失败:" + msg,
                                                                   id);
                            continue;
                        }
                        // jt_code stays at 废止 and the failure message is stored.
                        signatureQueuesRepository.updateJtCode("废止", new Date(), "靓证废止失败:" + msg, id);
                    } else if ("15".equals(type)) {
                        // The same rule as type 01, applied to the permit queue by Long id.
                        if (StringUtils.isNotEmpty(msg) && (msg.contains("该电子证照不存在") || msg.contains("文件不存在或内容为空"))) {
                            signatureQueuesDocumentRepository.updateJtCode("", new Date(), "靓证废止失败:" + msg, Long.parseLong(id));
                            continue;
                        }
                        // Other permit revocation failures keep jt_code at 废止.
                        signatureQueuesDocumentRepository.updateJtCode("废止", new Date(), "靓证废止失败:" + msg, Long.parseLong(id));
                    }
                    continue;
                }

                // A successful revocation clears jt_code and notes that the licence is to be
                // issued again.
                if ("01".equals(type)) {
                    // 废止成功后清空靓证编号，重新靓证
                    signatureQueuesRepository.updateJtCode("", new Date(), "靓证废止成功:重新靓证", id);
                } else if ("15".equals(type)) {
                    // Same success handling for permit records.
                    signatureQueuesDocumentRepository.updateJtCode("", new Date(), "靓证废止成功:重新靓证", Long.parseLong(id));
                }

                // Logged after the update for this file.
                log.error("====> 解析靓证废止结果定时任务.updateJTLZFZ.success：end");
            } catch (Exception e) {
                // 解析失败
                log.error("====> 解析靓证废止结果定时任务.updateJTLZFZ.fail：" + e.getMessage());
            }
        }
    }

    /**
     * base64转文件
     */
    public static boolean base64ToFile(String base64String, String filePath) {
        // Decodes the base64 text and writes the bytes to filePath, returning true. An
        // IOException, for example when the parent folder does not exist, returns false.
        try {
            // 解码 Base64 字符串为字节数组
            byte[] bytes = Base64.decode(base64String);
            // 创建 File 对象
            File file = FileUtil.file(filePath);
            // 将字节数组写入文件
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // The true argument makes IoUtil close the stream after writing; the
                // try-with-resources block closes it again on exit.
                IoUtil.write(fos, true, bytes);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Data
    public static class SignatureData {

        private String name;
        private String address;
        private String headphoto;
        private String idcardno;
        /**
         * year, month and day are concatenated into the CSRQ field of the issue request.
         */
        private String year;
        private String month;
        private String day;
        /**
         * Used as ZZHM, in the attachment description, as the revocation id_code and in the
         * duplicate LIKE search.
         */
        private String certificateno;
        /**
         * When empty, createJTLZ falls back to the default issuing authority name.
         */
        private String certificatefrom;
        private String isSignature;
        /**
         * Parsed by DateUtil.parseDate before being sent as FZRQ.
         */
        private String fzDate;
        private String zYear;
        private String zMonth;
        private String zDay;
        private String signatureImg;
        private String unSignaturePDF;
        private String signaturePDF;

    }

    /**
     * Holds the operator details copied into the operator block of both issue and revocation
     * requests.
     */
    public static class OperatorData {

        private String account;
        private String name;
        private String idcardno;
        private String orgName;
        private String roleName;
        private String regionName;
        private String regionCode;

        /**
         * Each call builds a new instance with the same constant values, so every request file
         * carries an identical operator block.
         */
        public static OperatorData fixedOperatorData() {
            OperatorData operatorData = new OperatorData();
            operatorData.setAccount("000000");
            operatorData.setName("张三");
            operatorData.setIdcardno("000000000000000000");
            operatorData.setOrgName("北京市治安管理总队");
            operatorData.setRoleName("二级警长");
            operatorData.setRegionName("西城区");
            operatorData.setRegionCode("110102");
            return operatorData;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public String getIdcardno() {
            return idcardno;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public void setAccount(final String account) {
            this.account = account;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setIdcardno(final String idcardno) {
            this.idcardno = idcardno;
        }

        public void setOrgName(final String orgName) {
            this.orgName = orgName;
        }

        public void setRoleName(final String roleName) {
            this.roleName = roleName;
        }

        public void setRegionName(final String regionName) {
            this.regionName = regionName;
        }

        public void setRegionCode(final String regionCode) {
            this.regionCode = regionCode;
        }

        /**
         * Compares all seven fields in turn, treating two nulls as equal. canEqual keeps the
         * comparison symmetric when subclasses are involved.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof OperatorData)) return false;
            final OperatorData other = (OperatorData) o;
            if (!other.canEqual(this)) return false;
            final Object thisAccount = this.getAccount();
            final Object otherAccount = other.getAccount();
            if (thisAccount == null ? otherAccount != null : !thisAccount.equals(otherAccount)) return false;
            final Object thisName = this.getName();
            final Object otherName = other.getName();
            if (thisName == null ? otherName != null : !thisName.equals(otherName)) return false;
            final Object thisIdcardno = this.getIdcardno();
            final Object otherIdcardno = other.getIdcardno();
            if (thisIdcardno == null ? otherIdcardno != null : !thisIdcardno.equals(otherIdcardno)) return false;
            final Object thisOrgName = this.getOrgName();
            final Object otherOrgName = other.getOrgName();
            if (thisOrgName == null ? otherOrgName != null : !thisOrgName.equals(otherOrgName)) return false;
            final Object thisRoleName = this.getRoleName();
            final Object otherRoleName = other.getRoleName();
            if (thisRoleName == null ? otherRoleName != null : !thisRoleName.equals(otherRoleName)) return false;
            final Object thisRegionName = this.getRegionName();
            final Object otherRegionName = other.getRegionName();
            if (thisRegionName == null ? otherRegionName != null : !thisRegionName.equals(otherRegionName)) return false;
            final Object thisRegionCode = this.getRegionCode();
            final Object otherRegionCode = other.getRegionCode();
            if (thisRegionCode == null ? otherRegionCode != null : !thisRegionCode.equals(otherRegionCode)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof OperatorData;
        }

        @Override
        public int hashCode() {
            // Combines the fields in declaration order as result × 59 + hash, with 43 standing in
            // for a null field. Objects equal under equals therefore hash the same.
            final int PRIME = 59;
            int result = 1;
            final Object accountValue = this.getAccount();
            result = result * PRIME + (accountValue == null ? 43 : accountValue.hashCode());
            final Object nameValue = this.getName();
            result = result * PRIME + (nameValue == null ? 43 : nameValue.hashCode());
            final Object idcardnoValue = this.getIdcardno();
            result = result * PRIME + (idcardnoValue == null ? 43 : idcardnoValue.hashCode());
            final Object orgNameValue = this.getOrgName();
            result = result * PRIME + (orgNameValue == null ? 43 : orgNameValue.hashCode());
            final Object roleNameValue = this.getRoleName();
            result = result * PRIME + (roleNameValue == null ? 43 : roleNameValue.hashCode());
            final Object regionNameValue = this.getRegionName();
            result = result * PRIME + (regionNameValue == null ? 43 : regionNameValue.hashCode());
            final Object regionCodeValue = this.getRegionCode();
            result = result * PRIME + (regionCodeValue == null ? 43 : regionCodeValue.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "BeiJingInJTLZServiceImpl.OperatorData(" + "account=" + this.getAccount() + ", name=" + this.getName() + ", idcardno=" + this.getIdcardno() + ", orgName=" + this.getOrgName() + ", roleName=" + this.getRoleName() + ", regionName=" + this.getRegionName() + ", regionCode=" + this.getRegionCode() + ")";
        }
    }

    /**
     * One attachment entry of an issue request; filebase64 holds the entire encoded file.
     */
    public static class FileData {

        private String filename;
        private String filetype;
        private String filebase64;
        private String description;

        /**
         * Argument order is name, type, base64, description. In createJTLZ the type is the
         * extension taken from the attachment name.
         */
        public FileData(String filename, String filetype, String filebase64, String description) {
            this.filename = filename;
            this.filetype = filetype;
            this.filebase64 = filebase64;
            this.description = description;
        }

        public String getFilename() {
            return filename;
        }

        public String getFiletype() {
            return filetype;
        }

        public String getFilebase64() {
            return filebase64;
        }

        public String getDescription() {
            return description;
        }

        public void setFilename(final String filename) {
            this.filename = filename;
        }

        public void setFiletype(final String filetype) {
            this.filetype = filetype;
        }

        public void setFilebase64(final String filebase64) {
            this.filebase64 = filebase64;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof FileData)) return false;
            final FileData other = (FileData) o;
            if (!other.canEqual(this)) return false;
            final Object thisFilename = this.getFilename();
            final Object otherFilename = other.getFilename();
            if (thisFilename == null ? otherFilename != null : !thisFilename.equals(otherFilename)) return false;
            final Object thisFiletype = this.getFiletype();
            final Object otherFiletype = other.getFiletype();
            if (thisFiletype == null ? otherFiletype != null : !thisFiletype.equals(otherFiletype)) return false;
            final Object thisFilebase64 = this.getFilebase64();
            final Object otherFilebase64 = other.getFilebase64();
            if (thisFilebase64 == null ? otherFilebase64 != null : !thisFilebase64.equals(otherFilebase64)) return false;
            final Object thisDescription = this.getDescription();
            final Object otherDescription = other.getDescription();
            if (thisDescription == null ? otherDescription != null : !thisDescription.equals(otherDescription)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof FileData;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object filenameValue = this.getFilename();
            result = result * PRIME + (filenameValue == null ? 43 : filenameValue.hashCode());
            final Object filetypeValue = this.getFiletype();
            result = result * PRIME + (filetypeValue == null ? 43 : filetypeValue.hashCode());
            final Object filebase64Value = this.getFilebase64();
            result = result * PRIME + (filebase64Value == null ? 43 : filebase64Value.hashCode());
            final Object descriptionValue = this.getDescription();
            result = result * PRIME + (descriptionValue == null ? 43 : descriptionValue.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // The string includes the whole base64 content, which can make a logged FileData as
            // large as the encoded file.
            return "BeiJingInJTLZServiceImpl.FileData(" + "filename=" + this.getFilename() + ", filetype=" + this.getFiletype() + ", filebase64=" + this.getFilebase64() + ", description=" + this.getDescription() + ")";
        }
    }
}
