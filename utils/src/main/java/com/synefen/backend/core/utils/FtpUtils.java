/*
 * Static helpers that move files to and from an FTP server through Apache Commons Net, and each
 * download or upload method opens its own connection and logs out before returning. getFTPClient
 * connects and logs in; both downloadFile variants and both uploadFile variants build on it, and
 * uploadFile relies on changeDir to walk and create the remote directory one segment at a time.
 * The bcx methods go through SynefenFtpClient instead and use existFile and getFileLength to find
 * an already present empty file before making directories and uploading. Failures are logged or
 * printed and turned into null, false or a plain return rather than thrown.
 */
package com.synefen.backend.core.utils;

import cn.hutool.core.util.StrUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.nio.file.Paths;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpUtils {

    protected static Logger logger=LoggerFactory.getLogger(FtpUtils.class);

    /**
     * Connects and logs in, then reads the reply code left by the login. On a non-positive reply
     * it disconnects but still returns the client. On a socket or I/O error it logs and returns
     * the client as it stands. A non-null result therefore does not show that the session is
     * usable.
     */
    public static FTPClient getFTPClient(String ftpHost , String ftpUserName
            , String ftpPassword , int ftpPort){
        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(ftpHost, ftpPort);
            ftpClient.login(ftpUserName, ftpPassword);
            // The reply code read here belongs to the login command, so a rejected user name or
            // password lands in this branch.
            if(!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                logger.info("未连接到FTP，用户名或密码错误。");
                ftpClient.disconnect();
            }else {
                logger.info("FTP连接成功。");
            }
        }catch (SocketException e) {
            logger.error(e.getMessage(),e);
        } catch (IOException e) {
            logger.error(e.getMessage(),e);
        }
        return ftpClient;
    }

    /**
     * Reads one remote file fully into memory. The bytes are copied into a ByteArrayInputStream
     * before the finally block logs out, so the returned stream stays readable after the
     * connection is closed. It returns null when the server opens no data stream or an I/O error
     * occurs.
     */
    public static InputStream downloadFile(String ftpHost , String ftpUserName
            , String ftpPassword , int ftpPort , String ftpPath , String fileName){
        FTPClient ftpClient = null;
        InputStream is=null;
        try {
            ftpClient =FtpUtils.getFTPClient(ftpHost, ftpUserName, ftpPassword, ftpPort);
            // Binary type keeps the bytes unchanged, with no line-ending conversion. Passive mode
            // makes the client open the data connection itself.
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            // The boolean result is not checked, so if ftpPath cannot be entered, fileName is
            // looked up in the login directory.
            ftpClient.changeWorkingDirectory(ftpPath);
            // retrieveFileStream yields null when the server refuses the transfer, for example for
            // a missing file; is then stays null.
            try (InputStream remote = ftpClient.retrieveFileStream(fileName)) {
                is = remote == null ? null : new ByteArrayInputStream(remote.readAllBytes());
            }
        }catch (FileNotFoundException e) {
            logger.error("没有找到" + ftpPath + "文件");
            logger.error(e.getMessage(),e);
        }catch (SocketException e) {
            logger.error("连接FTP失败.");
            logger.error(e.getMessage(),e);
        }catch (IOException e) {
            logger.error("文件读取错误。");
            logger.error(e.getMessage(),e);
        }finally{
            try {
                if (ftpClient != null) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
            }catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }

        return is;
    }


    /**
     * Copies a remote file to localPath + fileName and creates the local directory first. It
     * returns null only when the copy itself fails. An error before the copy, such as while
     * connecting or setting the file type, still returns the File object even though nothing was
     * written.
     */
    public static  File downloadFile(String ftpHost , String ftpUserName
            , String ftpPassword , int ftpPort , String ftpPath ,String localPath, String fileName){
        FTPClient ftpClient = null;
        OutputStream os=null;
        //首先判断路径是否存在，如果不存在创建文件夹
        File dir = new File(localPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The two strings are joined without a separator, so localPath needs a trailing one. For
        // example, "/tmp/ftp/" and "a.txt" give "/tmp/ftp/a.txt", while "/tmp/ftp" gives
        // "/tmp/ftpa.txt", outside the directory created above.
        File localFile = new File(localPath + fileName);
        try {
            ftpClient =FtpUtils.getFTPClient(ftpHost, ftpUserName, ftpPassword, ftpPort);
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            FTPClientConfig conf = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
            ftpClient.configure(conf);
            // With remote verification off, Commons Net accepts a data connection whose host
            // differs from the control connection's peer.
            ftpClient.setRemoteVerificationEnabled(false);
            ftpClient.enterLocalPassiveMode();
            ftpClient.changeWorkingDirectory(ftpPath);

            // If the server gives no data stream, the resource is null and read throws. That lands
            // in the inner catch, like any other copy failure.
            try (
                    InputStream initialStream = ftpClient.retrieveFileStream(
                            new String(fileName.getBytes("UTF-8"),"UTF-8")
                    );
                    OutputStream outStream = new FileOutputStream(localFile)
            ) {

                // read returns -1 at the end, and only bytesRead bytes are written, so the last,
                // shorter chunk is copied exactly.
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = initialStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, bytesRead);
                }
            }catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
                // Deleting the partial file and nulling the reference is how the caller learns
                // that the copy failed.
                localFile.delete();
                localFile = null;
            }

        }catch (FileNotFoundException e) {
            logger.error("没有找到" + ftpPath + "文件");
            logger.error(e.getMessage(),e);
        }catch (SocketException e) {
            logger.error("连接FTP失败.");
            logger.error(e.getMessage(),e);
        }catch (IOException e) {
            logger.error("文件读取错误。");
            logger.error(e.getMessage(),e);
        }finally{
            try {
                if(os!=null){
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage(),e);
            }
            try {
                // isConnected skips logout when getFTPClient has already disconnected after a
                // refused login.
                if (ftpClient != null && ftpClient.isConnected()) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
            }catch (Exception e) {
                logger.error(e.getMessage(),e);
            }

        }

        return localFile;
    }


    /**
     * Enters ftpPath, creating missing directories through changeDir, and stores input under
     * fileName. If that fails, it tries once more with the name re-encoded. It returns nothing, so
     * callers cannot tell whether either attempt succeeded. A non-null input is closed in every
     * case.
     */
    public static void uploadFile(String ftpHost , String ftpUserName, String ftpPassword
            , int ftpPort , String ftpPath , String fileName, InputStream input){
        FTPClient ftp =null;
        try {
            //先连接ftp服务器
            ftp =FtpUtils.getFTPClient(ftpHost, ftpUserName, ftpPassword, ftpPort);
            changeDir(ftp,ftpPath);
            logger.error("当前目录："+ftp.printWorkingDirectory());
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            if(ftp.storeFile(fileName,input)){
                logger.error(fileName+"上传到"+ftpPath+"成功");
            }else{
                logger.error(fileName+"上传到"+ftpPath+"失败");
                //转换文件名编码
                fileName=new String(fileName.getBytes("GBK"),"iso-8859-1");
                // The name was turned into GBK bytes and decoded as ISO-8859-1, which maps each
                // byte to one char. The server therefore receives the GBK byte sequence itself;
                // for example, a two-character Chinese name becomes four Latin-1 chars.
                if(ftp.storeFile(fileName,input)){
                    logger.error(fileName+"上传到"+ftpPath+"成功");
                }else{
                    logger.error(fileName+"上传到"+ftpPath+"失败");
                }
            }
        }catch (Exception e) {
            logger.error(e.getMessage(),e);
        }finally{
            try {
                if (input != null) {
                    input.close();
                }
            }catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
            try {
                if (ftp != null) {
                    ftp.logout();
                    ftp.disconnect();
                }
            }catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    /**
     *  ftp上传文件需要文件所在的目录存在，否则上传失败 ，上传需要支持相对路径和绝对路径的上传
     * */
    public static boolean uploadFile(String ftpHost , String ftpUserName, String ftpPassword
            , int ftpPort , String pathFile , InputStream input){
        // Tries first to store under the full pathFile, taken relative to the login directory, and
        // returns true at once on success. The finally block still runs after that return, closing
        // input and the connection. Otherwise it creates and enters the directory, then stores the
        // bare name, plain and then re-encoded.
        boolean result=false;
        FTPClient ftp =null;
        try {
            // Splits at the last '/'. For "a/b/c.txt", lastIndexOf gives 3, so the directory is
            // "a/b" and the name is "c.txt". With no '/', Math.max turns -1 into 0, giving
            // directory "" and the whole string as the name.
            String ftpPath=pathFile.substring(0,Math.max(pathFile.lastIndexOf("/"),0));
            String fileName=pathFile.substring(pathFile.lastIndexOf("/")+1);

            //先连接ftp服务器
            ftp =FtpUtils.getFTPClient(ftpHost, ftpUserName, ftpPassword, ftpPort);
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            logger.error("当前FTP目录："+ftp.printWorkingDirectory());
            // 尝试绝对路径方式上传
            if(ftp.storeFile(pathFile,input)){
                logger.error(pathFile+"上传成功");
                // 流已读完，不再用空流覆盖刚上传的文件
                return true;
            }

            // Reached only when the direct store failed. Here changeDir moves the session into the
            // target directory so the bare name can be stored.
            changeDir(ftp,ftpPath);
            logger.error("当前FTP目录："+ftp.printWorkingDirectory());
            if(ftp.storeFile(fileName,input)){
                result=true;
                logger.error(fileName+"上传成功");
            }else{
                logger.error(fileName+"上传失败");
                //转换文件名编码
                fileName=new String(fileName.getBytes("GBK"),"iso-8859-1");
                // Same GBK-to-ISO-8859-1 retry as in the other uploadFile.
                if(ftp.storeFile(fileName,input)){
                    logger.error(fileName+"上传成功");
                    result=true;
                }else{
                    logger.error(fileName+"上传失败");
                }
            }
        }catch (Exception e) {
            logger.error(e.getMessage(),e);
        }finally{
            try {
                if (input != null) {
                    input.close();
                }
            }catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
            try {
                if (ftp != null) {
                    ftp.logout();
                    ftp.disconnect();
                }
            }catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }

        return result;
    }

    /**
     * 如果ftp服务器指定的目录不存在，则级联创建
     * */
    public static  void  changeDir(FTPClient ftpClient, String dirPath) {
        // Enters each segment of dirPath in turn, and creates a segment before entering it when
        // entering fails. Exceptions are only printed, so the caller cannot tell how far the walk
        // got.
        try {
            // Empty parts from a leading or doubled '/' are skipped: "/a//b" splits to "", "a",
            // "", "b" and visits a, then b. Each segment is entered relative to the current
            // directory, so a leading '/' does not mean the walk starts at the root.
            String[] dirs=dirPath.split("/");
            for (String s:dirs) {
                if(!StrUtil.isEmpty(s)){
                    // 尝试切入目录
                    if(!ftpClient.changeWorkingDirectory(s)){
                        // If both creating and entering fail, the loop goes on, and later segments
                        // are created under whichever directory is current.
                        logger.error("进入目录失败："+s);
                        // 尝试创建目录
                        if(!ftpClient.makeDirectory(s)){
                            logger.error("创建目录失败："+s);
                        }else{
                            logger.error("创建目录成功："+s);
                        }

                        //切入刚刚创建的目录
                        if(!ftpClient.changeWorkingDirectory(s)){
                            logger.error("进入目录失败："+s);
                        }else{
                            logger.error("进入目录成功："+s);
                        }
                    }else{
                        logger.error("进入目录成功："+s);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传文件到ftp，若目录不存在会自动创建目录并上传文件
     * @param ftpHost       ftp地址
     * @param ftpUserName   ftp用户名
     * @param ftpPassword   ftp密码
     * @param ftpPort       ftp端口
     * @param pathFile      上传的文件所在目录,带文件名称,ftp服务会自动解析文件所在目录;特殊字符“\”存在兼容现象,建议斜杠"/"
     * @param input         文件流
     */
    public static boolean bcxUploadFile(String ftpHost, String ftpUserName, String ftpPassword
            , int ftpPort, String pathFile, InputStream input){
        // Connects through SynefenFtpClient and converts the directory and file name to GBK bytes
        // carried as ISO-8859-1. It deletes an existing empty file, makes sure the directory
        // exists, then uploads. It returns SynefenFtpClient.uploadFile's result, or false after
        // any exception. Only the connection is closed here, not input.
        SynefenFtpClient ftpClient=null;
        try {
            ftpClient = new SynefenFtpClient();
            ftpClient.connect(ftpHost,ftpUserName,ftpPassword,ftpPort);

            //转换文件名编码
            String ftpPath=pathFile.substring(0,pathFile.lastIndexOf("/")+1);
            // The directory keeps its trailing '/': "/a/b/c.txt" gives "/a/b/" and "c.txt", so the
            // two can be joined directly.
            ftpPath =new String(ftpPath.getBytes("GBK"),"iso-8859-1");

            String fileName=pathFile.substring(pathFile.lastIndexOf("/")+1);
            fileName=new String(fileName.getBytes("GBK"),"iso-8859-1");

            // A file that exists and reports a size of 0 or less is deleted first, using the
            // original, unconverted pathFile.
            if(existFile(ftpPath+fileName,ftpClient) && getFileLength(ftpPath+fileName,ftpClient) <= 0l){
                ftpClient.deleteFile(pathFile);
            }

            //判断文件路径是否存在，不存在则创建
            boolean isDir=ftpClient.isARemoteDirectory(ftpPath);
            // Only the result is logged; a failed creation does not stop the upload attempt.
            if(!isDir){
                boolean createDirectoryFlag=ftpClient.createDirectory(ftpPath);
                if(!createDirectoryFlag){
                    logger.error("目录创建失败：[{}]",ftpPath);
                }else{
                    logger.debug("目录创建成功：[{}]",ftpPath);
                }
            }

            String filePath=ftpPath+fileName;

            //判断文件的父路径是否存在，不存在则创建
            String fileDir= Paths.get(filePath).getParent().toString().replace("\\","/");
            // For "/a/b/c.txt", the parent is "/a/b", the same directory without the trailing
            // slash; backslashes from the local path syntax become '/'. A pathFile with no '/' has
            // no parent, so getParent returns null, and the resulting exception ends in the catch
            // with false.
            if(!ftpClient.isARemoteDirectory(fileDir)){
                boolean createDirectoryFlag=ftpClient.createDirectory(fileDir);
                if(!createDirectoryFlag){
                    logger.error("目录创建失败：[{}]",ftpPath);
                }else{
                    logger.debug("目录创建成功：[{}]",ftpPath);
                }
            }

            //处理文件名带有特殊字符问题
            filePath =filePath.replace("\\", "/");
            // Backslashes are turned into '/' before the path is handed to the client's upload.
            return ftpClient.uploadFile(input, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(ftpClient!=null){
                try {
                    ftpClient.disconnect();
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }
        return false;
    }


    /**
     * Follows the same steps as bcxUploadFile, with the same result and failure handling. It also
     * writes numbered progress markers and the intermediate paths to standard error, so a log
     * shows which step was reached last.
     */
    public static boolean bcxUploadFileBatch(String ftpHost, String ftpUserName, String ftpPassword
            , int ftpPort, String pathFile, InputStream input){
        System.err.println("====> FtpUtils.bcxUploadFile 开始................");
        SynefenFtpClient ftpClient=null;
        try {
            ftpClient = new SynefenFtpClient();
            System.err.println("====> FtpUtils.bcxUploadFile 1................");
            ftpClient.connect(ftpHost,ftpUserName,ftpPassword,ftpPort);
            System.err.println("====> FtpUtils.bcxUploadFile 2................");

            //转换文件名编码
            String ftpPath=pathFile.substring(0,pathFile.lastIndexOf("/")+1);
            System.err.println("====> FtpUtils.bcxUploadFile 3:"+ftpPath+"................");
            ftpPath =new String(ftpPath.getBytes("GBK"),"iso-8859-1");
            System.err.println("====> FtpUtils.bcxUploadFile 4:"+ftpPath+"................");

            String fileName=pathFile.substring(pathFile.lastIndexOf("/")+1);
            System.err.println("====> FtpUtils.bcxUploadFile 5:"+fileName+"................");
            fileName=new String(fileName.getBytes("GBK"),"iso-8859-1");
            System.err.println("====> FtpUtils.bcxUploadFile 6:"+fileName+"................");

            if(existFile(ftpPath+fileName,ftpClient) && getFileLength(ftpPath+fileName,ftpClient) <= 0l){
                System.err.println("====> FtpUtils.bcxUploadFile 7................");
                ftpClient.deleteFile(pathFile);
            }

            //判断文件路径是否存在，不存在则创建
            boolean isDir=ftpClient.isARemoteDirectory(ftpPath);
            System.err.println("====> FtpUtils.bcxUploadFile 8................");
            if(!isDir){
                System.err.println("====> FtpUtils.bcxUploadFile 9................");
                boolean createDirectoryFlag=ftpClient.createDirectory(ftpPath);
                if(!createDirectoryFlag){
                    System.err.println("====> FtpUtils.bcxUploadFile 10................");
                    logger.error("目录创建失败：[{}]",ftpPath);
                }else{
                    System.err.println("====> FtpUtils.bcxUploadFile 11................");
                    logger.debug("目录创建成功：[{}]",ftpPath);
                }
            }

            String filePath=ftpPath+fileName;
            System.err.println("====> FtpUtils.bcxUploadFile 12:"+filePath+"................");

            //判断文件的父路径是否存在，不存在则创建
            String fileDir= Paths.get(filePath).getParent().toString().replace("\\","/");
            System.err.println("====> FtpUtils.bcxUploadFile 13:"+fileDir+"................");
            if(!ftpClient.isARemoteDirectory(fileDir)){
                System.err.println("====> FtpUtils.bcxUploadFile 14................");
                boolean createDirectoryFlag=ftpClient.createDirectory(fileDir);
                if(!createDirectoryFlag){
                    System.err.println("====> FtpUtils.bcxUploadFile 15................");
                    logger.error("目录创建失败：[{}]",ftpPath);
                }else{
                    System.err.println("====> FtpUtils.bcxUploadFile 16................");
                    logger.debug("目录创建成功：[{}]",ftpPath);
                }
            }

            //处理文件名带有特殊字符问题
            filePath =filePath.replace("\\", "/");
            System.err.println("====> FtpUtils.bcxUploadFile 17:"+filePath+"................");
            return ftpClient.uploadFile(input, filePath);
        } catch (Exception e) {
            System.err.println("====> FtpUtils.bcxUploadFile 18:"+e.getMessage()+"................");
            e.printStackTrace();
        }finally {
            if(ftpClient!=null){
                try {
                    ftpClient.disconnect();
                } catch (Exception e) {
                    System.err.println("====> FtpUtils.bcxUploadFile 19:"+e.getMessage()+"................");
                    logger.error(e.getMessage());
                }
            }
        }
        System.err.println("====> FtpUtils.bcxUploadFile 20................");
        return false;
    }


    /**
     *  判断指定路径下是否存在文件
     *
     *  @param ftpPath	指定存在路径 例如：/ db/hwsx/sc/dmdj/dm_jc_jbsj_kh0101.txt
     *  @param ftpClient	ftpClient 服务器连接对象
     *  @return 存在返回true 不存在 返回false
     */
    public static boolean existFile(String ftpPath,SynefenFtpClient ftpClient){
        // Treats any entry returned by listing ftpPath as proof that it exists. A listing error is
        // logged at debug level and yields false.
        boolean flag = false;
        try {
            FTPFile[] ftpFileArr = ftpClient.getClient().listFiles(ftpPath);
            if(ftpFileArr.length > 0) {
                flag = true;
            }
        } catch (Exception e) {
            logger.debug("判断ftp服务器文件是否存在出错：[{}]",ftpPath);
        }
        return flag;
    }

    /**
     * 	获取文件大小
     *  @param ftpPath 指定目录
     *  @param ftpClient	ftpClient 服务器连接对象
     *  @return 文件大小 若文件不存在返回0
     */
    public static long getFileLength(String ftpPath,SynefenFtpClient ftpClient){
        // Returns the size of the first listed entry, or 0 when nothing is listed or the listing
        // throws. Callers therefore cannot tell a missing file from an empty one.
        long length = 0;
        try {
            FTPFile[] files = ftpClient.getClient().listFiles(ftpPath);
            if(files != null && files.length>0) {
                length = files[0].getSize();
            }
        } catch (Exception e) {
            logger.debug("获取ftp服务器文件大小出错：[{}]",ftpPath);
        }
        return length;
    }


    /**
     * Manual entry point: uploads a stream fetched over HTTP to a fixed remote path through the
     * six-argument uploadFile.
     */
    public static void main(String[] args) {
        try{
            //上传文件
            FtpUtils.uploadFile("203.0.113.10", "ftp_user", "<ftp-password>", 21, "/uploads/2022/qr_code.png", new URL("http://files.example/hplus/img/qr_code.png").openStream());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
