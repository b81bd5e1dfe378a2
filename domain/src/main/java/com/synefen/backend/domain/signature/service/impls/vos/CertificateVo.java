/*
 * Holds one tlk_certificate row awaiting signature; create builds it and trims the id-card number.
 * doCheck runs its checks in a fixed order, records the first failing ProcessStatus, and on
 * success turns the head photo into an absolute URL. Each ProcessStatus carries the update
 * statement for the certificate row, and getInsertSql gives the parameterized queue insert. The
 * id-card date getters rely on a passed check, because they cut the number by position.
 */
package com.synefen.backend.domain.signature.service.impls.vos;

import org.apache.commons.lang3.StringUtils;

/**
 * 待签章的保安员资格证(tlk_certificate 一行), 检查后得到处理状态与签章数据
 */
public class CertificateVo {

    /**
     * 检查结果: 每种结果对 tlk_certificate 的更新语句(调用方拼接 where id in (...)); 通过的还插入签章队列
     */
    public enum ProcessStatus {
        /**
         * Success writes processed status 1 and each failure below writes 3 with its own reason
         * text; every statement stamps NOW() as the processing time.
         */
        SUCCESS("已加入签章队列", "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS='1',ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_RESULT='已加入签章队列'"),
        NO_HEADPHOTO("无头像信息", "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS='3',ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_RESULT='签章失败：无头像信息'"),
        NO_ADDRESS("身份证住址不全", "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS='3',ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_RESULT='签章失败：证书信息不全（身份证住址）'"),
        BAD_IDCARD("身份证号码不正确", "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS='3',ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_RESULT='签章失败：身份证号码不正确'");

        private final String text;
        private final String sql;

        ProcessStatus(String text, String sql) {
            this.text = text;
            this.sql = sql;
        }

        public String getText() {
            return text;
        }

        public String getSql() {
            return sql;
        }

        /**
         * 签章队列插入语句: version, template_url, data, status, business_id, createdTime, last_processed_result, certificatedate
         */
        public String getInsertSql() {
            // The id comes from MySQL's UUID_SHORT(), leaving eight positional parameters in the
            // listed column order; the statement is the same for every constant.
            return "INSERT INTO signature_queues (id,version,template_url,data,status,business_id,createdTime,last_processed_result,certificatedate) VALUES (UUID_SHORT(),?,?,?,?,?,?,?,?)";
        }
    }

    private String id;
    private String item_securityname;
    private String item_documentid;
    private String item_idaddress;
    private String item_certificateno;
    private String item_certificatefrom;
    private String certificatedate;
    private String item_headphoto;
    private String created;
    private String status;
    private String author;
    private String headPhoto;
    private String processJson;
    private ProcessStatus processStatus;

    public static CertificateVo create(String id, String securityname, String documentid, String idaddress, String certificateno,
                                       String certificatefrom, String certificatedate, String headphoto, String created,
                                       String status, String author) {
        CertificateVo vo = new CertificateVo();
        vo.id = id;
        vo.item_securityname = securityname;
        // Trimming here lets a number stored with surrounding spaces still match the 18-character
        // pattern in doCheck.
        vo.item_documentid = documentid == null ? null : documentid.trim();
        vo.item_idaddress = idaddress;
        vo.item_certificateno = certificateno;
        vo.item_certificatefrom = certificatefrom;
        vo.certificatedate = certificatedate;
        vo.item_headphoto = headphoto;
        vo.created = created;
        vo.status = status;
        vo.author = author;
        return vo;
    }

    /**
     * 检查签章所需信息(头像、18位身份证号及出生日期、住址), 设置处理状态; 头像补全为完整地址
     *
     * @return 可以签章
     */
    public boolean doCheck(String urlHead) {
        // Order matters: a row missing both the head photo and a valid id card reports
        // NO_HEADPHOTO, because only the first failing check is recorded.
        if (StringUtils.isBlank(item_headphoto)) {
            processStatus = ProcessStatus.NO_HEADPHOTO;
        } else if (item_documentid == null || !item_documentid.matches("\\d{6}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]")) {
            // Reached when the number is null or fails the pattern: six digits, a birth year from
            // 1900 to 2099, month 01 to 12, day 01 to 31, three digits and a final digit or X.
            processStatus = ProcessStatus.BAD_IDCARD;
        } else if (StringUtils.isEmpty(item_idaddress) || item_idaddress.contains(" ")) {
            // An address containing any space character counts as incomplete, and so does a null
            // or empty one.
            processStatus = ProcessStatus.NO_ADDRESS;
        } else {
            // A relative path such as /img/p.jpg becomes urlHead followed by /img/p.jpg; headPhoto
            // stays null unless every check passes.
            headPhoto = item_headphoto.startsWith("http") ? item_headphoto : urlHead + item_headphoto;
            processStatus = ProcessStatus.SUCCESS;
        }
        // processStatus is overwritten on each call, so a repeated check reflects the current
        // fields.
        return processStatus == ProcessStatus.SUCCESS;
    }

    public int getYearFromIdCard() {
        // Characters 6 to 9 hold the birth year, 10 to 11 the month and 12 to 13 the day; for a
        // birth segment 19900307 the three getters return 1990, 3 and 7. A null or short number
        // throws.
        return Integer.parseInt(item_documentid.substring(6, 10));
    }

    public int getMonthFromIdCard() {
        return Integer.parseInt(item_documentid.substring(10, 12));
    }

    public int getDayFromIdCard() {
        return Integer.parseInt(item_documentid.substring(12, 14));
    }

    /**
     * Stores JSON built by the caller; this class never builds it itself.
     */
    public void assignProcessJson(String json) {
        this.processJson = json;
    }

    public String getId() {
        return id;
    }

    public String getItem_securityname() {
        return item_securityname;
    }

    public String getItem_documentid() {
        return item_documentid;
    }

    public String getItem_idaddress() {
        return item_idaddress;
    }

    public String getItem_certificateno() {
        return item_certificateno;
    }

    public String getItem_certificatefrom() {
        return item_certificatefrom;
    }

    public String getCertificatedate() {
        return certificatedate;
    }

    public String getAuthor() {
        return author;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getProcessJson() {
        return processJson;
    }

    /**
     * Null until doCheck has run.
     */
    public ProcessStatus getProcessStatus() {
        return processStatus;
    }
}
